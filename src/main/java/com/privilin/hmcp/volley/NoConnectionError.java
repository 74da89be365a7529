package com.privilin.hmcp.volley;

/**
 * No connection could be made.
 */
public class NoConnectionError extends VolleyError {
    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
