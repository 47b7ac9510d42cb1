/*
 * Holds one guest entry, flagged as a reservation or not, read from a database cursor. The date is
 * kept as an API-formatted string and converted to and from epoch longs through TimeUtils. The
 * restaurant id is taken from the chat service's checked-in restaurant at read time, and table
 * readiness is derived from the metaData string.
 */
package velbeto.fandine.model;

import velbeto.fandine.network.ChatService;
import velbeto.fandine.utils.TimeUtils;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

public class Reservation implements Serializable {

	String _id;
	String userId;
	String name;
	String metaData;
	String how_many;
	String date;
    String restaurantId;
    boolean isReservation;

    public static Reservation fromCursor(Cursor data) {
        Reservation reservation = new Reservation();
        reservation._id = data.getString(data.getColumnIndex("id"));
        reservation.userId = data.getString(data.getColumnIndex("userId"));
        reservation.name = data.getString(data.getColumnIndex("userName"));
        reservation.how_many = data.getString(data.getColumnIndex("guestNo"));
        // The column is read as a long and formatted to a string here; getDate parses it back, so
        // both directions go through TimeUtils.
        reservation.date = TimeUtils.formatApiDate(data.getLong(data.getColumnIndex("date")));
        reservation.restaurantId = ChatService.getInstance().checkedInRestaurantId();
        reservation.metaData = data.getString(data.getColumnIndex("metaData"));
        // Only the integer 1 counts as a reservation; 0 or any other value gives false.
        reservation.isReservation = data.getInt(data.getColumnIndex("isReservation")) == 1;
        return reservation;
    }

	public String getId() {
		return _id;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String meta) {
		this.metaData = meta;
	}

	public String getGuestsNo() {
		return how_many;
	}

	public void setGuestsNo(String howMany) {
		this.how_many = howMany;
	}

	public long getDate() {
            return TimeUtils.apiDateToLong(date);
	}
	
	public void setDate(long date) {
		this.date = TimeUtils.formatApiDate(date);
	}

	public boolean isReservation() {
		return isReservation;
	}

	public void setReservation(boolean isReservation) {
		this.isReservation = isReservation;
	}

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * metaData must parse as a decimal integer whose low four bits are all set: "15" or "31" give
     * true, and "7" gives false. Null, empty or non-numeric text gives false because the parse
     * error is swallowed.
     */
    public boolean isTableReady() {
        boolean isTableReady = false;

        if (!TextUtils.isEmpty(metaData)) {
            try {
                int metaDataValue = Integer.valueOf(metaData);
                isTableReady = (metaDataValue & 0xF) == 0xF;
            } catch (NumberFormatException nfe) {
                // do nothing
            }
        }

        return isTableReady;
    }
}
