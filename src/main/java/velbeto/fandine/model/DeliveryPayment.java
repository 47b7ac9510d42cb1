/*
 * Carries three delivery figures for an order as plain doubles (fee, fee saving and distance),
 * each 0.0 until set; Order holds one in delivery_payment, and nothing here derives any of the
 * three from the others.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class DeliveryPayment implements Serializable {
    private double delivery_fee;
    private double delivery_fee_saving;
    private double delivery_distance;

    public double getDelivery_distance() {
        return delivery_distance;
    }

    public void setDelivery_distance(double delivery_distance) {
        this.delivery_distance = delivery_distance;
    }

    public double getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(double delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public double getDelivery_fee_saving() {
        return delivery_fee_saving;
    }

    public void setDelivery_fee_saving(double delivery_fee_saving) {
        this.delivery_fee_saving = delivery_fee_saving;
    }
}
