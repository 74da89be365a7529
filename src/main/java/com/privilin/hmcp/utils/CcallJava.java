/*
 * Static hub that forwards frame-delay events to one registered listener and declares native
 * methods that return current delay figures. Each notify method reads the listener field once and
 * does nothing when it is null. notifyNetEvent skips the listener and updates FrameNetDelayInfo,
 * which RtmpVideoDelayInfo later reads.
 */
package com.privilin.hmcp.utils;

import com.privilin.hmcp.beans.FrameDelayInfo;

public class CcallJava {
    /**
     * One listener is shared by all callers: registering a new one replaces the old, and passing
     * null stops all callbacks.
     */
    private static OnFrameDelayListener mListener;

    public interface OnFrameDelayListener {
        void onFrameDelay(int type, int percent, int fps, float kb);

        void onFirstFrameArrival();

        void reportFrameDelayInfo(String message);

        void notifyStasticInfo(int type, long pts, String message);
    }

    public interface RtmpOnFrameDelayListener extends OnFrameDelayListener {
        void notifyRtmpFrameDelayInfo(FrameDelayInfo info);
    }

    public static void setOnFrameDelayListener(OnFrameDelayListener listener) {
        mListener = listener;
    }

    public static void notifyFrameDelayEvent(int type, int percent, int fps, float kb) {
        LogUtils.i("HMFrameDelayDetector", "percent: " + percent);
        // Reading the field once into a local keeps the null check and the call on the same
        // object, even if setOnFrameDelayListener runs in between.
        OnFrameDelayListener listener = mListener;
        if (listener != null) {
            listener.onFrameDelay(type, percent, fps, kb);
        }
    }

    public static void notifyNetEvent(long timestamp, long ms) {
        // Network samples feed the averages and ping-pong time that delay samples read later.
        FrameNetDelayInfo.getInstance().updateNetPts(timestamp, ms);
    }

    public static void notifyFirstFrameRendering() {
        OnFrameDelayListener listener = mListener;
        if (listener != null) {
            listener.onFirstFrameArrival();
        }
    }


    public static void reportFrameDelayInfo(String message) {
        OnFrameDelayListener listener = mListener;
        if (listener != null) {
            listener.reportFrameDelayInfo(message);
        }
    }

    public static void notifyStasticInfo(int type, long pts, String message) {
        OnFrameDelayListener listener = mListener;
        if (listener != null) {
            listener.notifyStasticInfo(type, pts, message);
        }
    }

    public static void notifyRtmpFrameDelayInfo(FrameDelayInfo info) {
        OnFrameDelayListener listener = mListener;
        // Only a listener that also implements RtmpOnFrameDelayListener receives this event, and
        // only for a non-null info; a plain listener gets nothing.
        if (listener != null && listener instanceof RtmpOnFrameDelayListener && info != null) {
            RtmpOnFrameDelayListener rtmpOnFrameDelayListener = (RtmpOnFrameDelayListener) listener;
            rtmpOnFrameDelayListener.notifyRtmpFrameDelayInfo(info);
        }
    }


    /**
     * Does nothing; first-frame events reach the listener through notifyFirstFrameRendering.
     */
    public static void notifyFirstFrameArrival() {
    }

    /**
     * Each native method needs its library loaded before the first call, or the call throws
     * UnsatisfiedLinkError.
     */
    public static native void setIjkplayLog(boolean openLog);

    public native FrameDelayInfo getFrameDelayInfoNow();

    public native long getRelFrameDelayMillisNow();

    public static native int getFrameDelayMillisNow();

    public native int getFrameDecodeUseMillisNow();

    public native int getFrameRenderUseMillisNow();

    public native long getFrameNetUseMillisNow();

    public native int getFrameSizeNow();

    public static native String setFrameDelayMillis(int millis);

}
