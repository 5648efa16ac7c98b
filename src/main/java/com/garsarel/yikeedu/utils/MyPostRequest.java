/*
 * Base Volley request for the app's JSON calls: getParams hands the form map to Volley,
 * parseNetworkResponse decodes the reply on a worker thread, and deliverResponse passes it to the
 * listener on the main thread. Subclasses use the protected constructor to choose the HTTP method.
 */
package com.garsarel.yikeedu.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that posts params as a form (no body when params is null or empty) and parses a JSON reply.
 */
public class MyPostRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> mParams;

    public MyPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
            Map<String, String> params) {
        this(Method.POST, url, listener, errorListener, params);
    }

    protected MyPostRequest(int method, String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Takes the charset from the Content-Type header, or UTF-8 when it names none; the
            // parsed cache headers let Volley cache the reply by its own rules.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // A body that is not a JSON object, such as an HTML error page or a top-level array,
            // goes to the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
