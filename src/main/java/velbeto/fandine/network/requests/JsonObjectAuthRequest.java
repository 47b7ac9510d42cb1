package velbeto.fandine.network.requests;

import velbeto.fandine.network.WebService;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON object request sent with the stored bearer token. Without a method it is a GET when the
 * body is null, else a POST.
 */
public class JsonObjectAuthRequest extends JsonObjectRequest {

    public JsonObjectAuthRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public JsonObjectAuthRequest(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + WebService.getInstance().getToken());
        return headers;
    }
}
