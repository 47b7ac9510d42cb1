/*
 * Holds a single GST amount as a MoneySchema, with a getter and setter.
 */
package velbeto.fandine.basis.model.menu;

public class TotalTaxes {
    private MoneySchema GST;

    public MoneySchema getGST() {
        return GST;
    }

    public void setGST(MoneySchema GST) {
        this.GST = GST;
    }
}
