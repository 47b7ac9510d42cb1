package velbeto.fandine.model;

/**
 * A take-out order in the take-out lists.
 */
public class TakeOutOrder extends DeliveryOrder implements Comparable<TakeOutOrder> {
    private PickUpPlace pickup_place;
    private String pickup_time;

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
