/*
 * Turns a network response body into a String for the request pipeline. parseNetworkResponse
 * decodes the bytes and attaches cache entries parsed from the response headers. deliverResponse
 * later hands the decoded text to the listener given at construction.
 */
package com.privilin.hmcp.volley.toolbox;

import com.privilin.hmcp.volley.NetworkResponse;
import com.privilin.hmcp.volley.Request;
import com.privilin.hmcp.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * A request whose body is returned as a String, decoded with the Content-Type charset
 * (ISO-8859-1 when none is given).
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener the parsed result is dropped without error.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            // If the charset named in the headers is not supported, the bytes are decoded with the
            // platform default charset rather than failing the request.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
