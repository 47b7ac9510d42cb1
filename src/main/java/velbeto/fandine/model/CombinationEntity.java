/*
 * Describes one node of a nested combination: its id, type, price, quantity and two int bounds,
 * plus a list of child CombinationEntity objects in items, so a whole tree hangs from one root.
 * The display name is not stored but resolved from longNames through LongNamesHelper on each call,
 * and nothing here checks that minimum_value is at most maximum_value or that quantity lies
 * between them.
 */
package velbeto.fandine.model;

import velbeto.fandine.helpers.LongNamesHelper;

import java.io.Serializable;
import java.util.List;

public class CombinationEntity implements Serializable {
    private String _id;
    private int minimum_value;
    private int maximum_value;
    private List<LongName> longNames;
    /**
     * Children are of this same class, so the structure can nest to any depth; the list is null
     * until set.
     */
    private List<CombinationEntity> items;
    private int quantity;
    private double price;
    private String type;

    public int getMaximum_value() {
        return maximum_value;
    }

    public void setMaximum_value(int maximum_value) {
        this.maximum_value = maximum_value;
    }

    public int getMinimum_value() {
        return minimum_value;
    }

    public void setMinimum_value(int minimum_value) {
        this.minimum_value = minimum_value;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public List<LongName> getLongNames() {
        return longNames;
    }

    public void setLongNames(List<LongName> longNames) {
        this.longNames = longNames;
    }

    public List<CombinationEntity> getItems() {
        return items;
    }

    public void setItems(List<CombinationEntity> items) {
        this.items = items;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Computes the name anew on every call from the current longNames list, so replacing that list
     * changes the result at once.
     */
    public String getLocalizedName() {
        return LongNamesHelper.getLocalizedName(longNames);
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
