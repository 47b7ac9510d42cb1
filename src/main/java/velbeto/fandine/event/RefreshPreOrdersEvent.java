/*
 * Event with an optional order id that is null unless passed in.
 */
package velbeto.fandine.event;

public class RefreshPreOrdersEvent {
    private String order_id;

    public RefreshPreOrdersEvent(){}
    public RefreshPreOrdersEvent(String order_id){
        this.order_id = order_id;
    }

    public String getOrder_id() {
        return order_id;
    }
}
