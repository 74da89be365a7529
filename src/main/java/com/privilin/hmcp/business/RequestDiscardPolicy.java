/*
 * Deduplicates network requests by tag: a request is queued only when no request with the same tag
 * is pending, and later duplicates are dropped instead of queued. onPostRequest records the tag in
 * the shared map before queuing, and onGetResponse removes it so the next request with that tag
 * can go through.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.RequestQueue;

import java.util.concurrent.ConcurrentHashMap;

public class RequestDiscardPolicy implements RequestPolicy {
    private static final String TAG = "RequestDiscardPolicy";

    @Override
    public void onPostRequest(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap,
                              RequestQueue mRequestQueue, CharsetJsonRequest request, String requestTag) {
        // A null queue, map or request is logged and recorded as an event under the auth-code
        // request tag, and nothing is queued.
        if ((mRequestQueue == null) || mRequestTagMap == null || (request == null)) {
            LogUtils.i(TAG, "requestTag==mRequestTagMap=" + mRequestTagMap + "=mRequestQueue=" + mRequestQueue + "==request=" + request);
            CountlyUtil.recordEvent(RequestConstant.CLOUD_PLAYER_REQUEST_TAG_GET_AUTH_CODE, "mRequestQueue is null or mRequestTagMap is null or request == null");
            return;
        }
        // requestTag must not be null, since ConcurrentHashMap rejects null keys with
        // NullPointerException.
        if (mRequestTagMap.containsKey(requestTag)) {
            LogUtils.i(TAG, "requestTag==mRequestTagMap already has requestTag==" + requestTag);
            CountlyUtil.recordEvent(RequestConstant.CLOUD_PLAYER_REQUEST_TAG_GET_AUTH_CODE, "requestTag==mRequestTagMap already has requestTag==" + requestTag);
            return;
        }
        LogUtils.i(TAG, "requestTag==mRequestTagMap and mRequestQueue add requestTag==" + requestTag);
        mRequestTagMap.put(requestTag, request);
        mRequestQueue.add(request);
    }

    @Override
    public void onGetResponse(ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap,
                              RequestQueue mRequestQueue, String requestTag) {
        // An unknown tag or a null map is ignored.
        if (mRequestTagMap != null && mRequestTagMap.containsKey(requestTag)) {
            LogUtils.i(TAG, "requestTag==mRequestTagMap remove requestTag==" + requestTag);
            mRequestTagMap.remove(requestTag);
        }
    }
}
