package velbeto.fandine.network.response;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley callback base; subclasses must implement onReceive, while failures are ignored unless
 * onErrorResponse is overridden.
 */
public abstract class ResponseReceiver<T> implements Response.ErrorListener {

    /**
     * Called when a response is received.
     */
    public abstract void onReceive(T response);

    /**
     * Called when the request has failed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

}
