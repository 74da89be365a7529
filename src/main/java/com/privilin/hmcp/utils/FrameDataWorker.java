/*
 * Background thread that turns pushed arrays of render times into one HmFrameCallback.onFrame call
 * per entry, each carrying a FrameInfo string with an increasing id. start() must run before
 * push() has any effect: it starts the looper thread, creates the handler and only then marks the
 * worker as working. quit() clears the callback, drops queued messages and the handler, then stops
 * the looper; pushes after that are ignored.
 */
package com.privilin.hmcp.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.privilin.hmcp.beans.FrameInfo;
import com.privilin.hmcp.listeners.HmFrameCallback;

/**
 * 用于通知视频帧数据的工作线程
 */
public class FrameDataWorker extends HandlerThread {
    private static final String TAG = "FrameDataWorker";
    private HmFrameCallback mHmFrameCallback;
    private volatile boolean working = false;
    private volatile Handler mHandler;
    /**
     * Last id handed out; the handler increments it before use, so after initFrameId(0) the first
     * frame gets id 1.
     */
    private volatile long frameId;

    public FrameDataWorker() {
        super("FrameDataProxy");
    }

    /**
     * 初始化frameId
     * @param frameId
     */
    public void initFrameId(long frameId) {
        this.frameId = frameId;
    }

    public void setHmFrameCallback(HmFrameCallback hmFrameCallback) {
        mHmFrameCallback = hmFrameCallback;
    }

    /**
     * 将数据推入线程执行
     *
     * @param renderTimeNs
     */
    public void push(long[] renderTimeNs) {
        // quit() on another thread can clear the handler after the caller's isWorking() check.
        Handler handler = mHandler;
        if (handler == null) return;
        Message message = handler.obtainMessage();
        message.obj = renderTimeNs;
        handler.sendMessage(message);
    }

    public boolean isWorking() {
        return working;
    }

    @Override
    public synchronized void start() {
        LogUtils.d(TAG, "start.");
        super.start();
        // getLooper() waits until the thread's looper is ready, so the handler is bound to this
        // worker's thread.
        if(mHandler == null) mHandler = new FrameDataHandler(getLooper());
        // Set only once the handler exists, so isWorking() is never true before push() can use it.
        working = true;
    }

    @Override
    public boolean quit() {
        LogUtils.d(TAG, "quit.");
        mHmFrameCallback = null;
        working = false;
        if(mHandler != null) {
            // Removing pending messages drops frames that were queued but not yet delivered.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        return super.quit();
    }

    public class FrameDataHandler extends Handler {
        public FrameDataHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(mHmFrameCallback == null) return;
            if(msg.obj == null) return;
            long[] renderTimeNs = (long[]) msg.obj;
            for (int i = 0; i < renderTimeNs.length; i++) {
                // Checked again for each entry, so a quit() during a long array stops delivery
                // partway. Example: a three-entry array pushed after initFrameId(0) gives ids 1, 2
                // and 3.
                if(mHmFrameCallback == null) return;
                mHmFrameCallback.onFrame(new FrameInfo().setId(++frameId).setRenderedTime(renderTimeNs[i]).toString());
            }
        }
    }
}
