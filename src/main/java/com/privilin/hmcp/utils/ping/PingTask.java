/*
 * Runs the system ping command for one host on a worker thread, collecting each output line into a
 * fresh PingResult and calling the callback when the run fails. start first stops any earlier run
 * and then launches a new one. stop destroys the process and interrupts the thread, and release
 * also drops the callback and context. The callback and process fields are volatile because the
 * worker thread reads or writes them while the caller may change them.
 */
package com.privilin.hmcp.utils.ping;

import android.content.Context;

import com.privilin.hmcp.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * One ping run on a worker thread: the system ping's output lines fill a {@link PingResult}; a run
 * that cannot start or ends without a delay line reports {@link PingCallback#pingFailed}.
 */
public class PingTask {
    private static final String TAG = "PingTask";
    private Context mContext;
    private volatile PingCallback mPingCallback;
    private volatile PingResult mPingResult = new PingResult();
    private volatile Process mProcess;
    private Thread mThread;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setPingCallback(PingCallback callback) {
        mPingCallback = callback;
    }

    public PingResult getPingResult() {
        return mPingResult;
    }

    public synchronized void start(final PingPara para) {
        stop();
        para.paraCheck();
        // Each run gets its own result, held in a local, so a later start cannot send this
        // thread's lines into the next run's result.
        mPingResult = new PingResult();
        final PingResult result = mPingResult;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // ping's -i takes seconds, so pingInterval is divided by 1000; for example,
                    // 500 becomes "0.5".
                    String interval = String.valueOf(para.pingInterval / 1000.0);
                    // Merging stderr into stdout lets the single reader collect error text into
                    // the result too.
                    mProcess = new ProcessBuilder("ping", "-c", String.valueOf(para.pingCount), "-i", interval,
                            para.pingHost).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.successAppend(line);
                    }
                    // A run succeeds only with exit code 0 and a delay line found in the output.
                    ok = mProcess.waitFor() == 0 && result.getDelayMsg() != null;
                } catch (Exception e) {
                    result.errorAppend(String.valueOf(e));
                }
                LogUtils.d(TAG, "ping " + para.pingHost + " ok=" + ok + " result=" + result);
                PingCallback callback = mPingCallback;
                // No failure is reported once stop() has interrupted this thread.
                if (!ok && callback != null && !Thread.currentThread().isInterrupted()) {
                    callback.pingFailed(para);
                }
            }
        }, TAG);
        mThread.start();
    }

    /**
     * Synchronized with start, so starting and stopping runs never interleave; with no run active
     * this does nothing.
     */
    public synchronized void stop() {
        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    public void release() {
        stop();
        mPingCallback = null;
        mContext = null;
    }
}
