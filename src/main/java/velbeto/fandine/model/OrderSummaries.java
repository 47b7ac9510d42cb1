/*
 * Groups a tips total and a restaurant-share amount with a list of per-order OrderSummary rows,
 * all stored as given.
 */
package velbeto.fandine.model;

import java.io.Serializable;
import java.util.List;

public class OrderSummaries implements Serializable {
    private double tips;
    private double split_to_restaurant;
    private List<OrderSummary> order_details;

    public double getTips() {
        return tips;
    }

    public void setTips(double tips) {
        this.tips = tips;
    }

    /**
     * Reads the split_to_restaurant field under the same accessor name Order uses; unlike Order's
     * version, it returns the stored value with no bill-status check.
     */
    public double getSplit_payment_going_to_restaurant() {
        return split_to_restaurant;
    }

    public void setSplit_payment_going_to_restaurant(double split_to_restaurant) {
        this.split_to_restaurant = split_to_restaurant;
    }

    public List<OrderSummary> getOrder_details() {
        return order_details;
    }

    public void setOrder_details(List<OrderSummary> order_details) {
        this.order_details = order_details;
    }
}
