package velbeto.fandine.basis.model.menu;

import java.io.Serializable;

/**
 * One option of a menu item's Component, with its extra cost over the item. count is how many
 * times it is picked for the item being ordered; a fake value is a placeholder that is never
 * ordered.
 */
public class Choice implements Serializable {

    private static final long serialVersionUID = 7730480211437962071L;

    private String name;
    private double extraCost;
    private String menuItemId;
    private int count;
    private boolean fakeValue;

    public String getName() {
        return name;
    }

    public double getExtraCost() {
        return extraCost;
    }

    public String getMenuItemId() {
        return menuItemId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isFakeValue() {
        return fakeValue;
    }
}
