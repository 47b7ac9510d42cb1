/*
 * Bearer-token JSON object request that treats an answer with no body as success. Any other body
 * goes through the normal JSON parsing of JsonObjectRequest.
 */
package velbeto.fandine.network.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 * Bearer-token JSON object request for calls whose answer may have no body (updates, deletes):
 * an empty body is delivered as an empty JSONObject.
 */
public class JsonObjectCustomRequest extends JsonObjectAuthRequest {

    public JsonObjectCustomRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public JsonObjectCustomRequest(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Null data and zero-length data both take this path. Without it, the base parser would
        // fail to read an empty string as JSON and report a ParseError.
        if (response.data == null || response.data.length == 0) {
            return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
        }
        // A body that is non-empty but not valid JSON still fails here with the base class's
        // ParseError.
        return super.parseNetworkResponse(response);
    }
}
