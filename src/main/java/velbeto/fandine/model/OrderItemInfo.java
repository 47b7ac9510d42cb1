package velbeto.fandine.model;

/**
 * One line of an order as OrderItemCellView shows it.
 */
public class OrderItemInfo {

    String itemName;
    double price;
    int quantity;

    public String getItemName() {
        return itemName;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }
}
