/*
 * Holds a list of takeout orders, set through the setter after construction and null until then.
 */
package velbeto.fandine.event;

import velbeto.fandine.model.TakeOutOrder;

import java.util.List;

public class RefreshTakeoutNewestEvent {
    private List<TakeOutOrder> takeOutOrders;

    public List<TakeOutOrder> getTakeOutOrders() {
        return takeOutOrders;
    }

    public void setTakeOutOrders(List<TakeOutOrder> takeOutOrders) {
        this.takeOutOrders = takeOutOrders;
    }
}
