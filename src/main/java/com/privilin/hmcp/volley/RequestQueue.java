/*
 * Runs each added request on a small daemon pool. performRequest loops over attempts against the
 * HTTP stack, parseNetworkResponse turns the 2xx answer into a Response, and the outcome is posted
 * to the main looper. Cancellation is checked before each attempt, after the body is read, and
 * again on the main thread just before delivery.
 */
package com.privilin.hmcp.volley;

import android.os.Handler;
import android.os.Looper;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.toolbox.BaseHttpStack;
import com.privilin.hmcp.volley.toolbox.ByteArrayPool;
import com.privilin.hmcp.volley.toolbox.HttpResponse;
import com.privilin.hmcp.volley.toolbox.NetworkUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests on worker threads and delivers results on the main looper. Each attempt uses the
 * request's RetryPolicy timeout; timeouts and 401/403 answers are retried while the policy allows,
 * every other failure is delivered at once. Cancelled requests are dropped silently.
 */
public class RequestQueue {
    private static final String TAG = "RequestQueue";
    private static final int THREAD_POOL_SIZE = 4;
    /**
     * Total bytes of read buffers kept for reuse across all requests of this queue.
     */
    private static final int POOL_BYTES = 4096;

    private final BaseHttpStack mStack;
    private final ByteArrayPool mPool = new ByteArrayPool(POOL_BYTES);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor mExecutor;

    public RequestQueue(BaseHttpStack stack) {
        mStack = stack;
        // Four core and four maximum threads with an unbounded queue, so extra requests wait in
        // line rather than start more threads. Daemon threads do not keep the process alive.
        mExecutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "volley-network");
                    t.setDaemon(true);
                    return t;
                });
        // Idle queues (one per getPublicIPV4 call) must not keep threads alive.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public <T> Request<T> add(final Request<T> request) {
        // Returns at once; the request runs later on a pool thread.
        mExecutor.execute(() -> process(request));
        return request;
    }

    private <T> void process(final Request<T> request) {
        final Response<T> response;
        try {
            NetworkResponse networkResponse = performRequest(request);
            // Null means the request was cancelled, so nothing is delivered at all.
            if (networkResponse == null) {
                return;
            }
            response = request.parseNetworkResponse(networkResponse);
        } catch (VolleyError e) {
            deliverError(request, e);
            return;
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "unhandled exception " + e);
            deliverError(request, new VolleyError(e));
            return;
        }
        // The parsed Response is handed to the main thread. A parse that returned Response.error
        // goes to deliverError, not deliverResponse.
        mMainHandler.post(() -> {
            if (request.isCanceled()) {
                return;
            }
            if (response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }
        });
    }

    private void deliverError(final Request<?> request, final VolleyError error) {
        mMainHandler.post(() -> {
            if (!request.isCanceled()) {
                request.deliverError(error);
            }
        });
    }

    /**
     * Returns null when the request was cancelled, else a 2xx response; throws the final error.
     */
    private NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Each pass is one attempt. attemptRetry either returns, and the loop tries again with the
        // policy's grown timeout, or throws the final error out of this method.
        while (true) {
            if (request.isCanceled()) {
                return null;
            }
            HttpResponse httpResponse = null;
            try {
                httpResponse = mStack.executeRequest(request, Collections.<String, String>emptyMap());
                int statusCode = httpResponse.getStatusCode();
                byte[] data;
                // Download requests consume their own body for any status code.
                if (request.isDownloadRequest()) {
                    data = request.handleResponse(httpResponse, mPool);
                } else if (httpResponse.getContent() != null) {
                    data = NetworkUtility.responseToBytes(httpResponse, mPool);
                } else {
                    // No content stream, such as after a 204, gives an empty body rather than
                    // null.
                    data = new byte[0];
                }
                if (request.isCanceled()) {
                    return null;
                }
                NetworkResponse networkResponse = new NetworkResponse(statusCode, data, httpResponse.getHeaders());
                // For example, 200 is returned, 401 is retried through attemptRetry, and 404
                // becomes a ServerError at once.
                if (statusCode >= 200 && statusCode <= 299) {
                    return networkResponse;
                }
                if (statusCode == 401 || statusCode == 403) {
                    attemptRetry(request, new AuthFailureError(networkResponse));
                } else {
                    throw new ServerError(networkResponse);
                }
            } catch (SocketTimeoutException e) {
                attemptRetry(request, new TimeoutError(e));
            } catch (IOException e) {
                // No response object means no answer arrived, which is reported as
                // NoConnectionError. Otherwise the body stream is closed, which with HurlStack
                // also disconnects, and a plain VolleyError is final.
                if (httpResponse == null) {
                    throw new NoConnectionError(e);
                }
                closeQuietly(httpResponse.getContent());
                throw new VolleyError(e);
            }
        }
    }

    private void attemptRetry(Request<?> request, VolleyError error) throws VolleyError {
        RetryPolicy policy = request.getRetryPolicy();
        // The timeout is read before retry() grows it, so the log shows the timeout of the attempt
        // that failed.
        int oldTimeout = request.getTimeoutMs();
        policy.retry(error);
        LogUtils.d(TAG, "retry " + request + " after " + error.getClass().getSimpleName() + ", timeout " + oldTimeout);
    }

    private static void closeQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignore) {
        }
    }
}
