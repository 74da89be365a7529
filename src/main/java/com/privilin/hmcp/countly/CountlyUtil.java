/*
 * Collects analytics events in a static pending list and posts them in batches. Each record call
 * builds an event whose segmentation copies the public session fields at that moment. It appends
 * the event under sLock and asks scheduleFlushLocked for one delayed message on a main-thread
 * handler. flush copies the list, empties it and builds a form body. It then hands a
 * CountlyRequest to a lazily made Volley queue outside the lock, and the request's error listener
 * puts the batch back at the front. setContext or init must have supplied a context before the
 * first flush creates that queue.
 */
package com.privilin.hmcp.countly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.utils.CountlyRequest;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.Request;
import com.privilin.hmcp.volley.RequestQueue;
import com.privilin.hmcp.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Analytics events keyed by event id, enriched with the session fields below and sent in batches
 * to the Countly server given by setCountlyInfo (POST {url}/i, app_key, device_id, events).
 * Until that URL is known, events are held only while openCache() is in force; closeCache()
 * drops them. Events of a failed send are put back for the next batch.
 */
public class CountlyUtil {
    private static final String TAG = "CountlyUtil";
    private static final String ERROR_EVENT_ID = "sdk_error";
    /**
     * Delay before a flush runs, so events recorded within that second after the first one go out
     * in the same batch.
     */
    private static final long FLUSH_DELAY_MS = 1000;
    /**
     * Cap on held events; addPendingLocked drops from index 0, so with 490 held and a failed batch
     * of 20 put back in front, the first 10 of that batch are dropped.
     */
    private static final int MAX_PENDING = 500;

    public static String mAccessKey;
    public static String mChannelId;
    public static String mRegisterAccessKey;
    public static String mCloudID;
    public static String mLastCloudID;
    public static String mUID;
    public static String mTransid;
    public static int mSEQ;
    public static String mDeviceID;
    public static String mServerTimestamp;
    public static String mResolutionID;
    public static String mNetworkType;
    public static String mNetStatus;
    public static String processName;
    /**
     * Server switch "check_error_switch": error events are reported only while it is on.
     */
    public static boolean isCheckErrorCode;

    /**
     * Guards sPending, sUrl, sAppKey, sCacheOpen, sQueue creation and flush scheduling; the public
     * session fields are read without it.
     */
    private static final Object sLock = new Object();
    private static final List<JSONObject> sPending = new ArrayList<>();
    private static Context sContext;
    private static String sUrl;
    private static String sAppKey;
    private static boolean sCacheOpen;
    private static final int MSG_FLUSH = 1;
    private static RequestQueue sQueue;
    private static Handler sHandler;

    public static void init(Context context, String url, String appKey) {
        setContext(context);
        if (!TextUtils.isEmpty(url)) {
            setCountlyInfo(url, appKey);
        }
    }

    /**
     * Keeps the application context the sending queue is made with.
     */
    public static void setContext(Context context) {
        // A null context leaves the stored one unchanged; the application context is preferred
        // where available so a longer-lived context backs the queue.
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * Sets the server and sends what is held.
     */
    public static void setCountlyInfo(String url, String appKey) {
        synchronized (sLock) {
            sUrl = url;
            sAppKey = appKey;
            // Scheduling here sends the events that were held while the URL was unknown.
            scheduleFlushLocked();
        }
    }

    public static void openCache() {
        synchronized (sLock) {
            sCacheOpen = true;
        }
    }

    public static void closeCache() {
        synchronized (sLock) {
            sCacheOpen = false;
            // With a URL already set the held events stay for the next flush; only without one are
            // they discarded.
            if (TextUtils.isEmpty(sUrl)) {
                sPending.clear();
            }
        }
    }

    public static void recordEvent(String eventId) {
        record(eventId, null, -1);
    }

    public static void recordEvent(String eventId, String data) {
        record(eventId, data, -1);
    }

    public static void recordEvent(String eventId, int data) {
        record(eventId, String.valueOf(data), -1);
    }

    public static void recordEvent(String eventId, String data, long elapsedMs) {
        record(eventId, data, elapsedMs);
    }

    public static void recordErrorEvent(String message) {
        // The message and the current time are wrapped in a JSON object whose text becomes the
        // event's data.
        if (isCheckErrorCode) {
            JSONObject error = new JSONObject();
            error.put("msg", message);
            error.put("time", System.currentTimeMillis());
            record(ERROR_EVENT_ID, error.toJSONString(), -1);
        }
    }

    /**
     * The message is sent as it is (already a JSON report).
     */
    public static void recordErrorEventRaw(String message) {
        if (isCheckErrorCode) {
            record(ERROR_EVENT_ID, message, -1);
        }
    }

    private static void record(String eventId, String data, long elapsedMs) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        JSONObject segmentation = new JSONObject();
        putIfSet(segmentation, "data", data);
        putIfSet(segmentation, "accessKey", mAccessKey);
        putIfSet(segmentation, "channelId", mChannelId);
        putIfSet(segmentation, "cloudId", mCloudID);
        putIfSet(segmentation, "uid", mUID);
        // transId gets the sequence as a suffix only when mSEQ is above 0: "t1" with mSEQ 2 gives
        // "t1.2", with mSEQ 0 stays "t1".
        putIfSet(segmentation, "transId", mTransid == null ? null : mTransid + (mSEQ > 0 ? "." + mSEQ : ""));
        putIfSet(segmentation, "resolutionId", mResolutionID);
        putIfSet(segmentation, "networkType", mNetworkType);
        putIfSet(segmentation, "netStatus", mNetStatus);
        putIfSet(segmentation, "processName", processName);
        putIfSet(segmentation, "serverTimestamp", mServerTimestamp);
        JSONObject event = new JSONObject();
        event.put("key", eventId);
        event.put("count", 1);
        event.put("timestamp", System.currentTimeMillis());
        // dur is in seconds, so 1500 ms gives 1.5; the -1 passed by the shorter overloads leaves
        // it out.
        if (elapsedMs >= 0) {
            event.put("dur", elapsedMs / 1000.0);
        }
        event.put("segmentation", segmentation);
        synchronized (sLock) {
            // The event is built outside the lock and is dropped here when no URL is known and the
            // cache is closed.
            if (TextUtils.isEmpty(sUrl) && !sCacheOpen) {
                return;
            }
            // New events go to the end, behind any batch that a failed send put back at the front.
            addPendingLocked(sPending.size(), event);
            scheduleFlushLocked();
        }
    }

    private static void putIfSet(JSONObject object, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            object.put(key, value);
        }
    }

    private static void addPendingLocked(int index, JSONObject event) {
        sPending.add(index, event);
        while (sPending.size() > MAX_PENDING) {
            sPending.remove(0);
        }
    }

    private static void scheduleFlushLocked() {
        if (sHandler == null) {
            // Created lazily on the main looper, so every flush runs on the main thread.
            sHandler = new Handler(Looper.getMainLooper(), msg -> {
                flush();
                return true;
            });
        }
        // A flush already queued takes the new events along.
        if (sHandler.hasMessages(MSG_FLUSH) || TextUtils.isEmpty(sUrl) || sPending.isEmpty()) {
            // With no URL the events wait until setCountlyInfo schedules again.
            return;
        }
        sHandler.sendEmptyMessageDelayed(MSG_FLUSH, FLUSH_DELAY_MS);
    }

    private static void flush() {
        final List<JSONObject> batch;
        String body;
        String url;
        synchronized (sLock) {
            if (TextUtils.isEmpty(sUrl) || sPending.isEmpty()) {
                return;
            }
            // Copying and clearing under the lock lets records made during the send go into the
            // next batch.
            batch = new ArrayList<>(sPending);
            sPending.clear();
            url = sUrl.endsWith("/i") ? sUrl : sUrl.replaceAll("/+$", "") + "/i";
            try {
                // Form-encoded body; a null app key is sent as empty, an unset device id as "0",
                // and the events parameter holds the whole batch as a JSON array.
                body = "app_key=" + URLEncoder.encode(sAppKey == null ? "" : sAppKey, "UTF-8")
                        + "&device_id=" + URLEncoder.encode(TextUtils.isEmpty(mDeviceID) ? "0" : mDeviceID, "UTF-8")
                        + "&timestamp=" + System.currentTimeMillis()
                        + "&events=" + URLEncoder.encode(new JSONArray(new ArrayList<Object>(batch)).toJSONString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return;
            }
            if (sQueue == null) {
                // Made with sContext on first use, so a context must have been set by then.
                sQueue = Volley.newRequestQueue(sContext);
            }
        }
        // Sent outside the lock with no success listener; a delivered batch is not kept.
        sQueue.add(new CountlyRequest(Request.Method.POST, url, body, null, error -> {
            LogUtils.d(TAG, "send failed, keep " + batch.size() + " events: " + error);
            synchronized (sLock) {
                // Re-inserting at index i puts the batch back, in its original order, ahead of
                // events recorded meanwhile; no flush is scheduled here, so these wait for the
                // next record or setCountlyInfo.
                for (int i = 0; i < batch.size(); i++) {
                    addPendingLocked(i, batch.get(i));
                }
            }
        }));
    }
}
