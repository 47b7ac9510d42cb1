/*
 * Read-only holder of a currency code; with no setter, the field stays null unless filled
 * reflectively.
 */
package velbeto.fandine.basis.model.menu;

import java.io.Serializable;

public class Currency implements Serializable {

    private static final long serialVersionUID = 1832409975337120436L;

    private String currencyCode;

    public String getCurrencyCode() {
        return currencyCode;
    }
}
