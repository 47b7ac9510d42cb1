/*
 * Read-only serializable holder of a promotion code's discount value, stored as a double.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class PromotionCodeDiscount implements Serializable {
    private double discount_value;

    public double getDiscount_value() {
        return discount_value;
    }
}
