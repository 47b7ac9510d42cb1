package velbeto.fandine.basis.model.menu;

import java.io.Serializable;

/**
 * The price of a dish or combo for one sale type.
 */
public class SaleTypePrice implements Serializable {

    private static final long serialVersionUID = 4420893637751104086L;

    private MoneySchema price;

    public MoneySchema getPrice() {
        return price;
    }
}
