/*
 * Retry policy whose per-attempt timeouts come from a comma-separated list of seconds, or from
 * fixed defaults when the list is empty. The constructor takes the first timeout. Each retry()
 * call advances the counter, takes the next listed timeout if there is one, and rethrows the error
 * once the counter passes the allowed retries. Malformed or missing entries are reported as events
 * rather than failing.
 */
package com.privilin.hmcp.business;

import android.text.TextUtils;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.RetryPolicy;
import com.privilin.hmcp.volley.VolleyError;

public class HmRetryPolicy implements RetryPolicy {

    public final String TAG = getClass().getSimpleName();
    // 请求的单位开销 单位毫秒  超时 10秒
    public int DEFAULT_COMMON_TIMEOUT_MS = 10000;
    public int DEFAULT_CUSTOM_TIMEOUT_MS = 10000;
    /**
     * The default number of retries
     * 重试策略  最大重试次数
     */
    public int DEFAULT_COMMON_MAX_RETRIES = 6;
    public int DEFAULT_CUSTOM_MAX_RETRIES = 6;

    /**
     * The default backoff multiplier
     * 超时时间倍数
     */
    public static final float DEFAULT_BACKOFF_MULT = 1f;


    /**
     * The current timeout in milliseconds.
     * 当前超时时间
     */
    private int mCurrentTimeoutMs;

    /**
     * The current retry count.
     * 当前重试次数  达到重试上限 就不再进行请求
     */
    private int mCurrentRetryCount;

    /**
     * The maximum number of attempts.
     */
    private int mMaxNumRetries;

    /**
     * The backoff multiplier for the policy.
     */
    private float mBackoffMultiplier;

    /**
     * Stays null in default mode, which makes retry() keep the initial timeout for every attempt.
     */
    private String retryConfig;

    private String[] configSplit;

    public HmRetryPolicy(String config, boolean isCustom) {
        //逗号分割,每一项为一次请求的超时秒数.
        if (!TextUtils.isEmpty(config)) {
            retryConfig = config;
            parseConfig(retryConfig);
        } else {
            if (isCustom) {
                mCurrentTimeoutMs = DEFAULT_CUSTOM_TIMEOUT_MS;
                mMaxNumRetries = DEFAULT_CUSTOM_MAX_RETRIES;
                mBackoffMultiplier = DEFAULT_BACKOFF_MULT;
            } else {
                mCurrentTimeoutMs = DEFAULT_COMMON_TIMEOUT_MS;
                mMaxNumRetries = DEFAULT_COMMON_MAX_RETRIES;
                mBackoffMultiplier = DEFAULT_BACKOFF_MULT;
            }
            LogUtils.d(TAG, "HmRetryPolicy mMaxNumRetries:" + mMaxNumRetries + " mCurrentTimeoutMs: " + mCurrentTimeoutMs + " mBackoffMultiplier: " + mBackoffMultiplier);
        }
    }

    private void parseConfig(String config) {
        configSplit = config.split(",");
        // The entry count is the retry limit, so "5,10,20" gives 3 retries and a first timeout of
        // 5000 ms.
        mMaxNumRetries = configSplit.length;
        try {
            //配置以秒为单位
            mCurrentTimeoutMs = Integer.parseInt(configSplit[0]) * 1000;
            LogUtils.d(TAG, "parseConfig mMaxNumRetries:" + mMaxNumRetries + " mCurrentTimeoutMs: " + mCurrentTimeoutMs);
        } catch (NumberFormatException e) {
            CountlyUtil.recordEvent("12099", config);
            e.printStackTrace();
            mCurrentTimeoutMs = DEFAULT_COMMON_TIMEOUT_MS;
        }
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        mCurrentRetryCount++;
        if (!TextUtils.isEmpty(retryConfig)) {
            // With "5,10,20", retry 1 uses 10000 ms and retry 2 uses 20000 ms. Retry 3 finds no
            // fourth entry, reports it and keeps 20000 ms. A non-numeric entry likewise keeps the
            // previous timeout.
            if (configSplit.length >= mCurrentRetryCount + 1) {

                try {
                    //配置以秒为单位
                    mCurrentTimeoutMs = Integer.parseInt(configSplit[mCurrentRetryCount]) * 1000;
                    LogUtils.d(TAG, "retry mCurrentRetryCount:" + mCurrentRetryCount + " mCurrentTimeoutMs: " + mCurrentTimeoutMs);
                } catch (NumberFormatException e) {
                    CountlyUtil.recordEvent("12099", retryConfig);
                    e.printStackTrace();
                }
            } else {
                CountlyUtil.recordEvent("12099", retryConfig);
            }
        }
        // Checked after the increment, so with a limit of 3 the third retry is still allowed and
        // the fourth call rethrows, giving four attempts in all.
        if (!hasAttemptRemaining()) {
            LogUtils.d(TAG, "retry  max count");
            throw error;
        } else {
            LogUtils.d(TAG, "retry  again");
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        return mCurrentRetryCount <= mMaxNumRetries;
    }


}
