/*
 * Event that holds a typed result object and a VolleyError from a Volley request; subclasses set
 * the error.
 */
package velbeto.fandine.event;

import com.android.volley.VolleyError;

public class NetworkResultEvent<T> extends BaseEvent {

    VolleyError error;

    T object;

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
