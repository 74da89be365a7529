/*
 * String request whose body is the given event data encoded as UTF-8 instead of form parameters.
 */
package com.privilin.hmcp.utils;

import com.privilin.hmcp.volley.AuthFailureError;
import com.privilin.hmcp.volley.Response;
import com.privilin.hmcp.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

public class CountlyRequest extends StringRequest {
    private final String eventData;

    public CountlyRequest(int method, String url, String eventData,Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.eventData = eventData;

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Returns null only if UTF-8 encoding is unsupported, after logging the failure.
        try {
            return eventData.getBytes("UTF-8");
        }catch (UnsupportedEncodingException e){
            LogUtils.d("CountlyRequest", "getBody() error "+ e.toString());
        }
        return null;
    }
}
