/*
 * Holds either a parsed result or a VolleyError. RequestQueue checks isSuccess on the main thread
 * to choose between deliverResponse and deliverError.
 */
package com.privilin.hmcp.volley;

/**
 * Parsed outcome of a request: a result or an error.
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    /**
     * The cache entry is accepted and ignored.
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error);
    }

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public boolean isSuccess() {
        // A success whose result is null still counts as success.
        return error == null;
    }
}
