package com.privilin.hmcp.volley;

import com.privilin.hmcp.volley.toolbox.ByteArrayPool;
import com.privilin.hmcp.volley.toolbox.HttpResponse;
import com.privilin.hmcp.volley.toolbox.NetworkUtility;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request run by a RequestQueue. The body is parsed on the worker thread
 * (parseNetworkResponse) and handed over on the main thread (deliverResponse / deliverError).
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private RetryPolicy mRetryPolicy;
    private volatile boolean mCanceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
        mRetryPolicy = new DefaultRetryPolicy();
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public final int getTimeoutMs() {
        return mRetryPolicy.getCurrentTimeout();
    }

    /**
     * A cancelled request gets no more attempts and nothing is delivered for it.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Null means no body.
     */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    /**
     * True for requests that consume the response stream themselves in handleResponse.
     */
    public boolean isDownloadRequest() {
        return false;
    }

    /**
     * Called by the network layer instead of reading the body when isDownloadRequest() is true,
     * for every status code. The returned bytes become NetworkResponse.data.
     */
    public byte[] handleResponse(HttpResponse response, ByteArrayPool pool) throws IOException, ServerError {
        return NetworkUtility.responseToBytes(response, pool);
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    @Override
    public String toString() {
        return (mCanceled ? "[X] " : "[ ] ") + mUrl;
    }
}
