package velbeto.fandine.model;

import java.io.Serializable;
import java.util.List;

/**
 * One line of an order. item_name is the dish name as stored, item_name_locale the name in the
 * locale the order was requested with; bills and slips show item_name_locale.
 */
public class OrderItem implements Serializable {
    private String item_id;
    private String item_name;
    private String item_name_locale;
    private Price price;
    private int quantity;
    private List<CombinationEntity> combinations;
    private String catalogue;

    /**
     * Copy used as a summary row, so its quantity can change without touching the source.
     */
    public static OrderItem newInstance(OrderItem item) {
        OrderItem orderItem = new OrderItem();
        orderItem.item_id = item.item_id;
        orderItem.item_name = item.item_name;
        orderItem.item_name_locale = item.item_name_locale;
        orderItem.price = item.price;
        orderItem.quantity = item.quantity;
        orderItem.combinations = item.combinations;
        orderItem.catalogue = item.catalogue;
        return orderItem;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    /**
     * A name set on the device (seat fee row, dish picker) is already in the display language, so
     * it is also the localized name that bills read.
     */
    public void setItem_name(String item_name) {
        this.item_name = item_name;
        this.item_name_locale = item_name;
    }

    public String getItem_name_locale() {
        return item_name_locale;
    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<CombinationEntity> getCombinations() {
        return combinations;
    }

    public String getCatalogue() {
        return catalogue;
    }

    public void setCatalogue(String catalogue) {
        this.catalogue = catalogue;
    }

    /**
     * Items of the same dish are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderItem)) return false;
        return item_id != null ? item_id.equals(((OrderItem) o).item_id) : ((OrderItem) o).item_id == null;
    }

    @Override
    public int hashCode() {
        return item_id != null ? item_id.hashCode() : 0;
    }
}
