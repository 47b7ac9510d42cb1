package velbeto.fandine.network.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Form post to the oauth token endpoint. It carries no bearer token, since it is how one is
 * obtained; callers give the grant in getParams.
 */
public class AccessTokenRequest extends StringRequest {

    public AccessTokenRequest(int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
