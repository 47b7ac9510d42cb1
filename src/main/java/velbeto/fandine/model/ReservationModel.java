/*
 * Public-field record of a reservation read from a cursor, with the date column kept as raw text;
 * the factory never sets time, so it stays 0.
 */
package velbeto.fandine.model;

import velbeto.fandine.network.ChatService;

import android.database.Cursor;

import java.io.Serializable;

public class ReservationModel implements Serializable {
    public String userId;
    public String userName;
    public String guestNo;
    public String date;
    public long time;
    public String restaurantId;

    public static ReservationModel reservationModelFromCursor(Cursor data) {
        ReservationModel reservation = new ReservationModel();
        reservation.userId = data.getString(data.getColumnIndex("userId"));
        reservation.userName = data.getString(data.getColumnIndex("userName"));
        reservation.guestNo = data.getString(data.getColumnIndex("guestNo"));
        reservation.date = data.getString(data.getColumnIndex("date"));
        // Comes from the chat service at read time rather than from the row, so it reflects
        // whichever restaurant is checked in then.
        reservation.restaurantId = ChatService.getInstance().checkedInRestaurantId();
        return reservation;
    }
}
