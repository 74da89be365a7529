package com.privilin.hmcp.volley.toolbox;

import com.privilin.hmcp.volley.AuthFailureError;
import com.privilin.hmcp.volley.Request;

import java.io.IOException;
import java.util.Map;

/**
 * Performs one HTTP exchange for a request.
 */
public abstract class BaseHttpStack {

    /**
     * The returned response's content stream is left open for the caller to read and close.
     */
    public abstract HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
