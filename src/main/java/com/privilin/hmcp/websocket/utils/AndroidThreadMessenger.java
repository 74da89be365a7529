/*
 * Moves data and delayed tasks onto the main thread: notify wraps data in a Message for a Handler
 * bound to the main Looper, which hands msg.obj to the current listener, and cleanup drops
 * whatever is still queued.
 */
package com.privilin.hmcp.websocket.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privilin.hmcp.websocket.interfaces.IThreadMessenger;

public class AndroidThreadMessenger implements IThreadMessenger {
    private final Handler mHandler;
    private OnMessageListener mListener;

    public AndroidThreadMessenger() {
        this.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The listener is read at delivery time, so a message delivered while none is set
                // is dropped.
                if (mListener != null) {
                    mListener.onMessage(msg.obj);
                }
            }
        };
    }

    @Override
    public void setOnMessageListener(OnMessageListener listener) {
        this.mListener = listener;
    }

    @Override
    public void cleanup() {
        if (mHandler != null) {
            // A null token removes every pending message and posted task.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void notify(Object data) {
        final Message message = mHandler.obtainMessage();
        message.obj = data;
        mHandler.sendMessage(message);
    }

    @Override
    public void postDelayed(Runnable task, long delay) {
        mHandler.postDelayed(task, delay);
    }

}
