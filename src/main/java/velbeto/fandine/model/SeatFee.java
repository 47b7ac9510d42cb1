/*
 * Serializable record of a seat charge: the head count, the per-seat fee and the total amount.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class SeatFee implements Serializable {

    private int customer_numbers;
    private double seat_fee;
    /**
     * Stored as given, not computed here; nothing ties it to customer_numbers times seat_fee, so
     * callers must keep the three values consistent.
     */
    private double total_seat_fee_amount;

    public int getCustomer_numbers() {
        return customer_numbers;
    }

    public void setCustomer_numbers(int customer_numbers) {
        this.customer_numbers = customer_numbers;
    }

    public double getSeat_fee() {
        return seat_fee;
    }

    public void setSeat_fee(double seat_fee) {
        this.seat_fee = seat_fee;
    }

    public double getTotal_seat_fee_amount() {
        return total_seat_fee_amount;
    }

    public void setTotal_seat_fee_amount(double total_seat_fee_amount) {
        this.total_seat_fee_amount = total_seat_fee_amount;
    }
}
