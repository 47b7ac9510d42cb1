/*
 * Carries an optional order id; the no-argument constructor leaves it null.
 */
package velbeto.fandine.event;

public class RefreshDeliveryOrdersEvent {
    private String order_id;

    public RefreshDeliveryOrdersEvent(){}
    public RefreshDeliveryOrdersEvent(String order_id){
        this.order_id = order_id;
    }

    public String getOrder_id() {
        return order_id;
    }
}
