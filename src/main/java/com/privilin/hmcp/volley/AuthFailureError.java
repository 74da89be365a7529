package com.privilin.hmcp.volley;

/**
 * A 401 or 403 answer.
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
