package velbeto.fandine.model;

import java.util.List;

/**
 * A take-out order in the take-out lists.
 */
public class TakeOutOrder implements Comparable<TakeOutOrder> {
    private String order_id;
    private String code;
    private String consumer_phone;
    private String create_time;
    private List<OrderItem> order_items;
    private PickUpPlace pickup_place;
    private String pickup_time;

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

    public PickUpPlace getPickup_place() {
        return pickup_place;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    /**
     * Orders by pickup place address so the rows under one sticky header stay together; orders
     * without a place come last. Collections.sort is stable, so the server's order holds within a
     * place.
     */
    @Override
    public int compareTo(TakeOutOrder o) {
        String a = pickup_place == null || pickup_place.getAddress() == null ? "" : pickup_place.getAddress();
        String b = o.pickup_place == null || o.pickup_place.getAddress() == null ? "" : o.pickup_place.getAddress();
        if (a.isEmpty() != b.isEmpty()) {
            return a.isEmpty() ? 1 : -1;
        }
        return a.compareTo(b);
    }
}
