/*
 * Volley POST that sends a whole file as an octet-stream body and delivers the server's reply as a
 * string. getBody reads the full file into memory when Volley sends the request, so the file must
 * still be readable then. A read failure is rethrown as AuthFailureError, the only checked
 * exception getBody may throw, and that fails the request.
 */
package velbeto.fandine.network.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * POSTs the bytes of a file; the storage fields go in the headers the caller supplies, and the
 * answer is delivered as text.
 */
public class UploadFileRequest extends Request<String> {

    private final Response.Listener<String> listener;
    private final File file;

    /**
     * The error listener comes before the success listener, the reverse of Volley's usual argument
     * order.
     */
    public UploadFileRequest(String url, Response.ErrorListener errorListener,
                             Response.Listener<String> listener, File file) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.file = file;
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileInputStream in = new FileInputStream(file);
            // The file is copied 8192 bytes at a time until read returns -1 at end of file.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            // The file is named in the message, and the IOException is kept as the cause.
            throw new AuthFailureError("cannot read " + file, e);
        }
        return out.toByteArray();
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the declared charset is unsupported, the platform default charset is used, so a
            // reply is still delivered.
            parsed = new String(response.data);
        }
        // Any response that reaches parsing is delivered as success. The cache headers come from
        // the response.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
