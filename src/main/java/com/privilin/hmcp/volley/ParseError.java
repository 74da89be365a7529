package com.privilin.hmcp.volley;

/**
 * The response could not be turned into the request's result type.
 */
public class ParseError extends VolleyError {
    public ParseError(NetworkResponse response) {
        super(response);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
