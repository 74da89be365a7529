package com.privilin.hmcp.business;

import com.privilin.hmcp.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides what a post does while a request with the same tag is in flight. mRequestTagMap holds
 * the in-flight request of each tag.
 */
public interface RequestPolicy {

    void onPostRequest(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap,
                       RequestQueue mRequestQueue, CharsetJsonRequest request, String requestTag);

    /**
     * Called when the response or error of the tag's request has arrived.
     */
    void onGetResponse(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap,
                       RequestQueue mRequestQueue, String requestTag);
}
