/*
 * Event with an optional order id, left null by the no-argument constructor.
 */
package velbeto.fandine.event;

public class RefreshTakeoutsEvent {
    private String order_id;

    public RefreshTakeoutsEvent(){}
    public RefreshTakeoutsEvent(String order_id){
        this.order_id = order_id;
    }

    public String getOrder_id() {
        return order_id;
    }
}
