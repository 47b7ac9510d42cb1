/*
 * Serializable money amount held as a mutable double. OrderItem carries it as its price.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class Price implements Serializable {
    private double amount;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
