/*
 * Volley request that sends the given parameters as a form body and delivers the raw response
 * bytes, such as a report file, to the listener. Volley calls parseNetworkResponse before
 * deliverResponse, so responseHeaders is already set when the listener runs.
 */
package tallano.solution.epronitor.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * A form POST whose answer is kept as raw bytes (a report file), with its response headers.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;
    private final Map<String, String> mParams;
    public Map<String, String> responseHeaders;

    public InputStreamVolleyRequest(int method, String mUrl, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, mUrl, errorListener);
        // Caching is off, so every request reaches the server, even a repeat of the same URL and
        // parameters.
        setShouldCache(false);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Kept in a public field rather than passed to the listener; it stays null until a
        // response has been parsed.
        responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
