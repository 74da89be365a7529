/*
 * Captures a still Bitmap of the current stream picture through a process-wide instance. A caller
 * stores a ScreenShotConfig with setConfig; screenShot then validates it and hands the request to
 * the WEBRTC or RTMP render view, whose frameCapture delivers the image to the callback. Failures
 * before the render view is reached go to onScreenShotFailed instead of being thrown. release
 * drops both the config and the instance, so screenShot fails until setConfig is called again.
 */
package com.privilin.hmcp.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.privilin.hmcp.listeners.FrameCaptureCallback;
import com.privilin.hmcp.rtc.widgets.IRenderView;

/**
 * SDK提供的截屏工具类,支持截屏RTC,RTMP的画面
 */
public class ScreenShotManager {
    private static final String TAG = "ScreenShotManager";

    //单例模式
    private static ScreenShotManager mScreenShotManager;

    private ScreenShotConfig mConfig;


    private ScreenShotManager() {

    }

    public static ScreenShotManager getInstance() {
        // Checks for null before and again inside the class lock, so only the first caller to get
        // the lock creates the instance.
        if (mScreenShotManager == null) {
            synchronized (ScreenShotManager.class) {
                if (mScreenShotManager == null)
                    mScreenShotManager = new ScreenShotManager();
            }
        }
        return mScreenShotManager;
    }

    /**
     * 设置ScreenShotConfig
     */
    public void setConfig(ScreenShotConfig config) {
        this.mConfig = config;
    }

    /**
     * 截屏
     */
    public void screenShot(IScreenShotCallback callback) {
        if (callback == null) {
            // A null callback is only logged, since there is nowhere to report the failure.
            LogUtils.d(TAG, "screen shot callback is null");
            return;
        }

        if (mConfig == null || !mConfig.validate()) {
            callback.onScreenShotFailed("ScreenShotConfig is null or parameters is not validate");
            return;
        }

        // Any stream type other than exactly "WEBRTC" takes the RTMP path. For example, "HLS"
        // passes validate, then fails with "rtmp render is null" unless an RTMP view was set.
        if ("WEBRTC".equals(mConfig.streamType)) {
            rtcScreenShot(mConfig.rtcRenderView, callback);
        } else {
            rtmpScreenShot(mConfig.rtmpRenderView, callback);
        }
    }

    /**
     * 截取rtc Bitmap
     */
    private void rtcScreenShot(final IRenderView iRenderView, final IScreenShotCallback callback) {
        //判空操作
        if (iRenderView == null) {
            callback.onScreenShotFailed("rtc render is null");
            return;
        }
        iRenderView.frameCapture(new FrameCaptureCallback() {
            @Override
            public void onFrameCapture(Bitmap bitmap) {
                if (callback != null) {
                    callback.onScreenShot(bitmap);
                }
            }
        });
    }

    /**
     * 截取rtmp Bitmap
     */
    private void rtmpScreenShot(final com.privilin.hmcp.rtmp.widgets.IRenderView iRenderView, final IScreenShotCallback callback) {
        //判空操作
        if (iRenderView == null) {
            callback.onScreenShotFailed("rtmp render is null");
            return;
        }
        iRenderView.frameCapture(new FrameCaptureCallback() {
            @Override
            public void onFrameCapture(Bitmap bitmap) {
                if (callback != null) {
                    callback.onScreenShot(bitmap);
                }
            }
        });
    }


    public static class ScreenShotConfig {
        public String streamType;//支持WEBRTC 和 RTMP
        public IRenderView rtcRenderView;//rtc对应RenderView,streamType为WEBRTC时必填
        public com.privilin.hmcp.rtmp.widgets.IRenderView rtmpRenderView;//rtmp对应RenderView,streamType为RTMP时必填


        public ScreenShotConfig setStreamType(String streamType) {
            this.streamType = streamType;
            return this;
        }

        public ScreenShotConfig setRtcRender(IRenderView rtcRender) {
            this.rtcRenderView = rtcRender;
            return this;
        }

        public ScreenShotConfig setRtmpRender(com.privilin.hmcp.rtmp.widgets.IRenderView rtmpRender) {
            this.rtmpRenderView = rtmpRender;
            return this;
        }

        /**
         * 判断参数是否合法
         */
        boolean validate() {
            // streamType must be non-empty, and the view matching WEBRTC or RTMP must be present;
            // other stream types skip the view check. The comparison is case-sensitive, so
            // "webrtc" counts as an unknown type.
            if (TextUtils.isEmpty(streamType)) {
                return false;
            }
            if ("WEBRTC".equals(streamType) && rtcRenderView == null) {
                return false;
            } else if ("RTMP".equals(streamType) && rtmpRenderView == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * 释放资源
     */
    public static void release() {
        if (mScreenShotManager != null) {
            // Clears the config before dropping the instance, so a caller still holding the old
            // instance also gets failures from screenShot.
            mScreenShotManager.mConfig = null;
            mScreenShotManager = null;
        }
    }

    /**
     * 截屏回调
     */
    public interface IScreenShotCallback {
        void onScreenShotFailed(String msg);

        void onScreenShot(Bitmap bitmap);
    }
}
