/*
 * Holds back a post whose tag already has a request in flight, and when that tag's response
 * arrives it sends the oldest held request under the same tag. The caller's map records the
 * in-flight request of each tag, and this instance's own list keeps the waiting ones. Both methods
 * are synchronized on the instance, so a check followed by a put cannot interleave with a poll
 * followed by a put.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.RequestQueue;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a request whose tag is in flight and sends it, in order of posting, once the tag's
 * response has arrived.
 */
public class RequestWaitPolicy implements RequestPolicy {
    private static final String TAG = "RequestWaitPolicy";

    /**
     * Waiting requests in posting order. There is one list for every tag handed to this instance.
     */
    private final LinkedList<CharsetJsonRequest> mWaiting = new LinkedList<>();

    @Override
    public synchronized void onPostRequest(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap,
                                           RequestQueue mRequestQueue, CharsetJsonRequest request, String requestTag) {
        if ((mRequestQueue == null) || mRequestTagMap == null || (request == null)) {
            LogUtils.i(TAG, "mRequestQueue or mRequestTagMap or request is null, tag=" + requestTag);
            return;
        }
        // A tag found in the map has a request in flight, so this request waits instead of going
        // to the queue.
        if (mRequestTagMap.containsKey(requestTag)) {
            LogUtils.i(TAG, "requestTag in flight, waiting: " + requestTag);
            mWaiting.add(request);
            return;
        }
        // The tag is marked in flight before the queue gets the request, so a response that comes
        // back at once finds an entry to remove.
        mRequestTagMap.put(requestTag, request);
        mRequestQueue.add(request);
    }

    @Override
    public synchronized void onGetResponse(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap,
                                           RequestQueue mRequestQueue, String requestTag) {
        if (mRequestTagMap == null) {
            return;
        }
        // The tag is freed first. A waiting request then takes it again at once, so later posts
        // keep waiting behind it.
        mRequestTagMap.remove(requestTag);
        CharsetJsonRequest next = mWaiting.poll();
        if (next != null && mRequestQueue != null) {
            mRequestTagMap.put(requestTag, next);
            mRequestQueue.add(next);
        }
    }
}
