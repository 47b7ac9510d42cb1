/*
 * Message event whose order id is stored under PARAM_ORDER_ID in its parameters Bundle.
 */
package velbeto.fandine.event;

public class OrderMessageEvent extends MessageEvent {

    public OrderMessageEvent(String type, String orderId) {
        super(type);

        setParameter(PARAM_ORDER_ID, orderId);
    }
}
