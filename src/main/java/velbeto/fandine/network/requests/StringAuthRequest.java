/*
 * StringRequest that adds an Authorization bearer header from WebService's stored token whenever
 * Volley builds the headers. The answer reaches the listener as plain text.
 */
package velbeto.fandine.network.requests;

import velbeto.fandine.network.WebService;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * String request sent with the stored bearer token; a form body comes from getParams.
 */
public class StringAuthRequest extends StringRequest {

    public StringAuthRequest(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The token is read when the headers are built, not when the request is constructed.
        headers.put("Authorization", "Bearer " + WebService.getInstance().getToken());
        return headers;
    }
}
