package velbeto.fandine.model;

import java.io.Serializable;

/**
 * One order's line in the summary: its number, tips and the restaurant's share.
 */
public class OrderSummary implements Serializable {
    private long order_no;
    private double tips;
    private double split_payment_going_to_restaurant;

    public long getOrder_no() {
        return order_no;
    }

    public double getTips() {
        return tips;
    }

    public double getSplit_payment_going_to_restaurant() {
        return split_payment_going_to_restaurant;
    }
}
