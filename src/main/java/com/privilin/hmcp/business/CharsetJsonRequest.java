/*
 * POSTs a prebuilt JSON string and delivers the response body as a String. The body is encoded in
 * UTF-8 to match the declared content type. On the way back, the charset named in the Content-Type
 * header decodes the bytes, and cache headers are parsed for the result.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.volley.NetworkResponse;
import com.privilin.hmcp.volley.Request;
import com.privilin.hmcp.volley.Response;
import com.privilin.hmcp.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * POST of a JSON body in UTF-8; the answer is decoded with the charset of its Content-Type
 * (UTF-8 when none is given).
 */
public class CharsetJsonRequest extends Request<String> {
    private final String mJsonBody;
    private final Response.Listener<String> mListener;

    public CharsetJsonRequest(String url, String jsonBody, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mJsonBody = jsonBody;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body yields null, so no body bytes are supplied instead of an exception being
        // thrown.
        return mJsonBody == null ? null : mJsonBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            return Response.success(new String(response.data, charset), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener the decoded response is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
