/*
 * Read-only serializable tax amount held as a double.
 */
package velbeto.fandine.model;

import java.io.Serializable;

public class Tax implements Serializable {
    private double amount;

    public double getAmount() {
        return amount;
    }
}
