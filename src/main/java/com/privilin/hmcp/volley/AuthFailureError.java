/*
 * Marks a rejected authorization; RequestQueue retries it while the policy allows.
 */
package com.privilin.hmcp.volley;

/**
 * A 401 or 403 answer.
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
