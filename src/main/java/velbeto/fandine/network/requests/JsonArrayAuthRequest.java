/*
 * JsonArrayRequest with an Authorization bearer header, whose token is taken from WebService each
 * time headers are built. The first constructor matches JsonArrayRequest's URL-only form; the
 * second takes a method and a JSON object body.
 */
package velbeto.fandine.network.requests;

import velbeto.fandine.network.WebService;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Request answered by a JSON array, sent with the stored bearer token.
 */
public class JsonArrayAuthRequest extends JsonArrayRequest {

    public JsonArrayAuthRequest(String url, Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public JsonArrayAuthRequest(int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The map is built fresh on each call, so a token stored after the request was created is
        // still used.
        Map<String, String> headers = new HashMap<>();
        // This is the only header this override supplies. Nothing from the base class is merged
        // in.
        headers.put("Authorization", "Bearer " + WebService.getInstance().getToken());
        return headers;
    }
}
