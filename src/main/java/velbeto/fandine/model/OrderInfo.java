/*
 * Holds one row of the local corder table. fromCursor reads the row the cursor is on, looking each
 * column up by name (id, tableId, createTime, userId, userName), and the getters expose it.
 */
package velbeto.fandine.model;

import android.database.Cursor;

/**
 * An order row of the local corder table.
 */
public class OrderInfo {

    String orderId;
    String tableId;
    long time;
    String userId;
    String userName;

    /**
     * The cursor must already point at a row. Because columns are found by name on each call, the
     * query's column order does not matter.
     */
    public static OrderInfo fromCursor(Cursor cursor) {
        OrderInfo info = new OrderInfo();
        info.orderId = cursor.getString(cursor.getColumnIndex("id"));
        info.tableId = cursor.getString(cursor.getColumnIndex("tableId"));
        // createTime is read as a long, unlike the other columns, which are strings.
        info.time = cursor.getLong(cursor.getColumnIndex("createTime"));
        info.userId = cursor.getString(cursor.getColumnIndex("userId"));
        info.userName = cursor.getString(cursor.getColumnIndex("userName"));
        return info;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTableId() {
        return tableId;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
