package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.RetryErrorcodeConfig;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.NoConnectionError;
import com.privilin.hmcp.volley.ParseError;
import com.privilin.hmcp.volley.RequestQueue;
import com.privilin.hmcp.volley.Response;
import com.privilin.hmcp.volley.TimeoutError;
import com.privilin.hmcp.volley.VolleyError;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Posts JSON bodies to the URL last given by setURL (captured at post time) over the
 * VolleyEngine queue, and answers each post once on the main thread: onSuccess with the reply
 * parsed into classOfT (null for an empty reply), or onError with -1000 (parse error),
 * -1002 (no connection), -1003 (timeout), -1004 (other) or the HTTP status. The tag is the
 * request key its RequestPolicy works on. A reply whose errorCode is listed in
 * RetryErrorcodeConfig for the request's action is posted again after that entry's delay
 * (milliseconds) until its retryMaxTimes, unless stopped.
 */
public class VolleyManager implements IVolley {
    private static final String TAG = "VolleyManager";

    private final RequestQueue mRequestQueue;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<String, CharsetJsonRequest> mRequestTagMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, RequestPolicy> mTagPolicyMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Class, Integer> mActionIds = new ConcurrentHashMap<>();
    private volatile String mUrl;
    private volatile boolean mIsStop;
    private volatile boolean mResponseFlag = true;
    /**
     * Bumped by clear(); delayed re-posts of an older generation are not sent.
     */
    private volatile int mGeneration;

    public VolleyManager(Context context) {
        mRequestQueue = new VolleyEngine(context).getRequestQueue();
    }

    @Override
    public void setURL(String URL) {
        mUrl = URL;
    }

    /**
     * While stopped no error-code re-posts are made; replies still arrive.
     */
    @Override
    public void setIsStop(boolean isStop) {
        mIsStop = isStop;
    }

    /**
     * False drops the replies of requests in flight and of later posts.
     */
    @Override
    public void setResponseFlag(boolean responseFlag) {
        mResponseFlag = responseFlag;
    }

    /**
     * Cancels all requests in flight (their listeners are not called) and forgets waiting ones.
     */
    @Override
    public void clear() {
        mGeneration++;
        for (CharsetJsonRequest request : mRequestTagMap.values()) {
            request.cancel();
        }
        mRequestTagMap.clear();
        mTagPolicyMap.clear();
    }

    @Override
    public void postRequest(String interfaceUrl, Serializable object, Class classOfT, OnVolleyListener onVolleyListener) {
        post(interfaceUrl, new RequestDiscardPolicy(), object, classOfT, onVolleyListener);
    }

    public void postRequest(String tag, RequestPolicy policy, PostJson object, Class classOfT, OnVolleyListener onVolleyListener) {
        post(tag, policy, object, classOfT, onVolleyListener);
    }

    /**
     * With result null: whether RetryErrorcodeConfig has entries for the action classOfT was last
     * posted to. Otherwise whether the result's errorCode has an entry with retries left.
     */
    public boolean isNeedRetry(Class classOfT, BaseResult result) {
        return findRetryBean(classOfT, result) != null;
    }

    private RetryErrorcodeConfig.RetryErrorcodeBean findRetryBean(Class classOfT, BaseResult result) {
        Integer actionId = classOfT == null ? null : mActionIds.get(classOfT);
        List<RetryErrorcodeConfig.RetryErrorcodeBean> list = RetryErrorcodeConfig.requestRetryConfigList;
        if (actionId == null || list == null) {
            return null;
        }
        for (RetryErrorcodeConfig.RetryErrorcodeBean bean : list) {
            if (bean == null || bean.actionId != actionId) {
                continue;
            }
            if (result == null) {
                return bean;
            }
            if (bean.errorCode != null && bean.errorCode.equals(result.errorCode)
                    && bean.currentRetryTimes < bean.retryMaxTimes) {
                return bean;
            }
        }
        return null;
    }

    private void post(String tag, RequestPolicy policy, Serializable object, Class classOfT,
                      final OnVolleyListener listener) {
        final String url = mUrl;
        if (object == null || TextUtils.isEmpty(url)) {
            final String msg = object == null ? "post body is null" : "url is empty";
            LogUtils.e(TAG, "postRequest " + tag + ": " + msg);
            mMainHandler.post(() -> {
                if (listener != null) {
                    listener.onError(-1004, msg);
                }
            });
            return;
        }
        Integer actionId = actionIdOf(url);
        if (actionId != null && classOfT != null) {
            mActionIds.put(classOfT, actionId);
        }
        new PostCall(tag, policy, url, JSON.toJSONString(object), classOfT, listener, 0, mGeneration).send();
    }

    /**
     * The value of the "a" query parameter set by the request manager's auth URL.
     */
    private static Integer actionIdOf(String url) {
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        for (String pair : url.substring(query + 1).split("&")) {
            if (pair.startsWith("a=")) {
                try {
                    return Integer.parseInt(pair.substring(2));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private class PostCall implements Response.Listener<String>, Response.ErrorListener {
        private final String tag;
        private final RequestPolicy policy;
        private final String url;
        private final String json;
        private final Class classOfT;
        private final OnVolleyListener listener;
        private final int errorRetries;
        private final int generation;
        private CharsetJsonRequest request;

        PostCall(String tag, RequestPolicy policy, String url, String json, Class classOfT,
                 OnVolleyListener listener, int errorRetries, int generation) {
            this.tag = tag;
            this.policy = policy;
            this.url = url;
            this.json = json;
            this.classOfT = classOfT;
            this.listener = listener;
            this.errorRetries = errorRetries;
            this.generation = generation;
        }

        void send() {
            // Posts of one tag share one policy instance, so a waiting request is sent by the
            // policy that holds it.
            RequestPolicy tagPolicy = mTagPolicyMap.get(tag);
            if (tagPolicy == null || tagPolicy.getClass() != policy.getClass()) {
                mTagPolicyMap.put(tag, policy);
                tagPolicy = policy;
            }
            request = new CharsetJsonRequest(url, json, this, this);
            request.setRetryPolicy(isNeedRetry(classOfT, null)
                    ? new HmRetryPolicy(Constants.CUSTOM_RETRY_CONFIG, true)
                    : new HmRetryPolicy(Constants.RETRY_CONFIG, false));
            tagPolicy.onPostRequest(mRequestTagMap, mRequestQueue, request, tag);
        }

        private void finish() {
            RequestPolicy tagPolicy = mTagPolicyMap.get(tag);
            if (tagPolicy != null) {
                tagPolicy.onGetResponse(mRequestTagMap, mRequestQueue, tag);
            } else {
                mRequestTagMap.remove(tag);
            }
        }

        @Override
        public void onResponse(String response) {
            finish();
            if (!mResponseFlag || listener == null) {
                return;
            }
            BaseResult result;
            try {
                result = TextUtils.isEmpty(response) ? null : (BaseResult) JSON.parseObject(response, classOfT);
            } catch (RuntimeException e) {
                LogUtils.e(TAG, "parse " + tag + " failed: " + e);
                listener.onError(-1000, e.toString());
                return;
            }
            if (result != null) {
                result.retryRequestCount = request.getRetryPolicy().getCurrentRetryCount() + errorRetries;
                final RetryErrorcodeConfig.RetryErrorcodeBean bean = mIsStop ? null : findRetryBean(classOfT, result);
                if (bean != null) {
                    bean.currentRetryTimes++;
                    LogUtils.d(TAG, "errorCode " + result.errorCode + " of " + tag + ", post again in " + bean.retryDelayTime + "ms");
                    mMainHandler.postDelayed(() -> {
                        if (generation == mGeneration && !mIsStop) {
                            new PostCall(tag, policy, url, json, classOfT, listener, errorRetries + 1, generation).send();
                        } else {
                            listener.onSuccess(result);
                        }
                    }, Math.max(bean.retryDelayTime, 0));
                    return;
                }
            }
            listener.onSuccess(result);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            finish();
            if (!mResponseFlag || listener == null) {
                return;
            }
            int code;
            if (error instanceof ParseError) {
                code = -1000;
            } else if (error instanceof NoConnectionError) {
                code = -1002;
            } else if (error instanceof TimeoutError) {
                code = -1003;
            } else if (error.networkResponse != null) {
                code = error.networkResponse.statusCode;
            } else {
                code = -1004;
            }
            listener.onError(code, error.toString());
        }
    }
}
