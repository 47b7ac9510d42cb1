package velbeto.fandine.model;

/**
 * Holds the id of the order being worked on by the menu, cart and order detail screens.
 */
public class OrderManager {

    private static OrderManager instance;

    private String orderId;

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
