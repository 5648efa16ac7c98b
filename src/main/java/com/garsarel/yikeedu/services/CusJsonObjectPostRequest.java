/*
 * Builds a Volley JSON request through MyPostRequest with no form params, so nothing is posted.
 * Its headers carry only the cookie given to setSendCookie before the request is queued.
 */
package com.garsarel.yikeedu.services;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.garsarel.yikeedu.utils.MyPostRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON request without a body that can send the session cookie.
 */
public class CusJsonObjectPostRequest extends MyPostRequest {

    private String mCookie;

    public CusJsonObjectPostRequest(int method, String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener, null);
    }

    public void setSendCookie(String cookie) {
        mCookie = cookie;
    }

    /**
     * Returns a new map on each call, so Volley's own headers are not added; with no cookie set
     * the map is empty.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if (mCookie != null) {
            headers.put("Cookie", mCookie);
        }
        return headers;
    }
}
