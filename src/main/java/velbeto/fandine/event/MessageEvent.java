/*
 * Generic bus message identified by a type string, with optional key/value parameters held in a
 * Bundle. The Bundle is created lazily on the first setParameter call, so it stays null for
 * messages built without parameters.
 */
package velbeto.fandine.event;

import android.os.Bundle;

public class MessageEvent extends BaseEvent {

    public static final String PARAM_ORDER_ID = "orderId";

    public String eventType;

    public Bundle parameters;

    public MessageEvent(String eventType) {
        this.eventType = eventType;
    }

    public MessageEvent(String eventType, Bundle params) {
        this.eventType = eventType;
        this.parameters = params;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Returns null both when the key is absent and when no Bundle has been set yet.
     */
    public Object getParameter(String key) {
        return this.parameters != null ? this.parameters.get(key) : null;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Creates the Bundle on first use and returns this, so calls can be chained.
     */
    public MessageEvent setParameter(String k, String v) {
        if (this.parameters == null) {
            this.parameters = new Bundle();
        }
        this.parameters.putString(k, v);

        return this;
    }
}
