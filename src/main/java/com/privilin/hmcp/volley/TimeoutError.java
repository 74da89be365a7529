package com.privilin.hmcp.volley;

/**
 * The connection or a read timed out.
 */
public class TimeoutError extends VolleyError {
    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
