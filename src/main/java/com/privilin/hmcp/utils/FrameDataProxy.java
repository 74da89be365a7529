/*
 * Forwards arrays of frame render times from the renderer to an HmFrameCallback on a background
 * FrameDataWorker thread. Setting a callback stops any current worker and starts a new one with
 * its frame counter at zero. Setting null leaves no worker, and getFrameCallbackImp then returns
 * null.
 */
package com.privilin.hmcp.utils;

import com.privilin.hmcp.listeners.HmFrameCallback;

import java.util.Arrays;

import org.hmwebrtc.EglRenderer;

/**
 * 视频帧数据回调代理
 */
public class FrameDataProxy implements EglRenderer.FrameCallback {
    private static final String TAG = "FrameDataProxy";

    private HmFrameCallback mHmFrameCallback;
    private volatile FrameDataWorker mDataWorker;

    /**
     * Only ever set to 0 here; the running count lives in the worker, so a new worker or reset()
     * restarts numbering at 1.
     */
    private long mFrameId = 0;

    public FrameDataProxy() {
    }

    public void setHmFrameCallback(HmFrameCallback hmFrameCallback) {
        mHmFrameCallback = hmFrameCallback;
        //关闭后立即重启
        stopWorker();
        //回调为空时不再启动
        if (hmFrameCallback == null) return;
        startWorker(hmFrameCallback);
    }

    public EglRenderer.FrameCallback getFrameCallbackImp() {
        return mHmFrameCallback != null ? this : null;
    }

    /**
     * 重置帧id
     */
    public void reset() {
        mFrameId = 0;
        if (mDataWorker != null && mDataWorker.isWorking()) {
            mDataWorker.initFrameId(mFrameId);
        }
    }

    @Override
    public void onFrameRendered(long[] rendereds) {
        if(rendereds == null || rendereds.length == 0) return;
        // Read once: setHmFrameCallback on another thread can replace or clear the field.
        FrameDataWorker worker = mDataWorker;
        if (worker != null && worker.isWorking()) {
            //一层缓冲
            long[] temps = Arrays.copyOfRange(rendereds, 0, rendereds.length);
            worker.push(temps);
        }
    }

    /**
     * 启动worker，用于设置视频帧数据回调时
     */
    private void startWorker(HmFrameCallback hmFrameCallback) {
        mDataWorker = new FrameDataWorker();
        mDataWorker.initFrameId(mFrameId);
        mDataWorker.setHmFrameCallback(hmFrameCallback);
        mDataWorker.start();
    }

    /**
     * 停止worker，用于关闭视频帧数据回调时
     */
    private void stopWorker() {
        if (mDataWorker == null) return;
        mDataWorker.quit();
        mDataWorker = null;
    }
}
