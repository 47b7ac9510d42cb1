/*
 * Holds one optional order id, which stays null when built without arguments.
 */
package velbeto.fandine.event;

public class RefreshOneDeliveryOrderEvent {
    private String order_id;

    public RefreshOneDeliveryOrderEvent(){}
    public RefreshOneDeliveryOrderEvent(String order_id){
        this.order_id = order_id;
    }

    public String getOrder_id() {
        return order_id;
    }
}
