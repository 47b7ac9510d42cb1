/*
 * Carries one waiting-list entry: the waiting user's id and name, the restaurant id, the guest
 * count, a time value and the database row id. Instances are filled from a cursor row by the
 * static factory, or built empty and filled through the setters. The type is Serializable, so
 * whole entries can go through Java serialization.
 */
package velbeto.fandine.model;

import android.database.Cursor;

import java.io.Serializable;

public class WaitingNowModel implements Serializable {

    private String userId;
    private String userName;
    private String restaurantId;
    /**
     * Kept as text: the factory reads this column with getString and never parses it into a
     * number.
     */
    private String guestNo;
    private long time;
    /**
     * Database row id, read from the _id column and separate from userId.
     */
    private long rowId;

    /**
     * Copies six columns from the cursor's current row, so the query must supply columns named
     * userId, userName, time, guestNo, restaurantID and _id.
     */
    public static WaitingNowModel waitingNowModelFromCursor(Cursor cursor) {
        WaitingNowModel waitingNowModel = new WaitingNowModel();
        waitingNowModel.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        waitingNowModel.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        waitingNowModel.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        waitingNowModel.setGuestNo(cursor.getString(cursor.getColumnIndex("guestNo")));
        waitingNowModel.setRestaurantId(cursor.getString(cursor.getColumnIndex("restaurantID")));
        waitingNowModel.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        return waitingNowModel;
    }

    public WaitingNowModel() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGuestNo() {
        return guestNo;
    }

    public void setGuestNo(String guestNo) {
        this.guestNo = guestNo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

}
