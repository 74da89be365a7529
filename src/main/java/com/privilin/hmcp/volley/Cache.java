package com.privilin.hmcp.volley;

/**
 * The queue keeps no cache; Entry is only the type the requests hand to Response.success.
 */
public interface Cache {

    class Entry {
    }
}
