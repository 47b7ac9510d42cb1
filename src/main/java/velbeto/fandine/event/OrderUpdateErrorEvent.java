/*
 * Network-result event that reports a failed update of one order, carrying that order's id and the
 * VolleyError.
 */
package velbeto.fandine.event;

import com.android.volley.VolleyError;

public class OrderUpdateErrorEvent extends NetworkResultEvent {

    String orderId;

    public OrderUpdateErrorEvent(String orderId, VolleyError error) {
        this.orderId = orderId;
        this.error = error;
    }

    public String getOrderId() {
        return this.orderId;
    }
}
