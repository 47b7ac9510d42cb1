/*
 * Event with an optional order id; ActiveTableFragment reloads on it and ignores the id.
 */
package velbeto.fandine.event;

public class RefreshTablesEvent {
    private String order_id;

    public RefreshTablesEvent(){}
    public RefreshTablesEvent(String order_id){
        this.order_id = order_id;
    }

    public String getOrder_id() {
        return order_id;
    }
}
