/*
 * Read-only order summary for the delivery list. The creation time stays the raw string received,
 * and the item list reads null when absent. Unlike most sibling models, this class does not
 * implement Serializable.
 */
package velbeto.fandine.model;

import java.util.List;

/**
 * A delivery order in the delivery list.
 */
public class DeliveryOrder {
    private String order_id;
    private String code;
    private String consumer_phone;
    private String create_time;
    private List<OrderItem> order_items;

    public String getOrder_id() {
        return order_id;
    }

    public String getCode() {
        return code;
    }

    public String getConsumer_phone() {
        return consumer_phone;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<OrderItem> getOrder_items() {
        return order_items;
    }
}
