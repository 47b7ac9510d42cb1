package velbeto.fandine.model;

import java.io.Serializable;

/**
 * Invoice asked for by the customer; type "COMPANY" carries a tax number.
 */
public class Invoice implements Serializable {
    private String type;
    private String name;
    private String tax_number;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTax_number() {
        return tax_number;
    }
}
