package com.privilin.hmcp.volley;

/**
 * A non-2xx answer, or a response without a body where one was needed.
 */
public class ServerError extends VolleyError {
    public ServerError() {
    }

    public ServerError(NetworkResponse response) {
        super(response);
    }
}
