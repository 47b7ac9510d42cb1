/*
 * Holds a list of takeout orders; the list stays null until setTakeOutOrders is called.
 */
package velbeto.fandine.event;

import velbeto.fandine.model.TakeOutOrder;

import java.util.List;

public class RefreshTakeoutUrgentEvent {
    private List<TakeOutOrder> takeOutOrders;

    public List<TakeOutOrder> getTakeOutOrders() {
        return takeOutOrders;
    }

    public void setTakeOutOrders(List<TakeOutOrder> takeOutOrders) {
        this.takeOutOrders = takeOutOrders;
    }
}
