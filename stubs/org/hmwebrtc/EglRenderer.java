// Stand-in (own code, written from the SDK's callers) for the WebRTC build's EGL renderer (frame callbacks, captures).
package org.hmwebrtc;

import android.graphics.Bitmap;
import android.view.View;

import org.webrtc.haima.HmRtcAdapter;
import org.webrtc.haima.HmRtcGlobalConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WebRTC build's EGL renderer (org.hmwebrtc.EglRenderer), shared by the two stand-in
 * renderer views. It draws nothing: for each frame its StandInStream receives it tells the frame
 * callback the render time, feeds the SEI reporter, and keeps the frame's colour (its first three bytes
 * as RGB), so a capture is a solid-colour bitmap of the view's size (or the video size before layout).
 * Its AudioTrack plays the session's sound, as the WebRTC build's remote audio track would.
 */
public class EglRenderer implements StandInStream.FrameSink {
    public interface FrameCallback {
        void onFrameRendered(long[] renderTimeNs);
    }

    public interface FrameListener {
        void onFrame(Bitmap bitmap);
    }

    private final View mView;
    private final List<FrameListener> mListeners = new ArrayList<>();
    private final List<Float> mScales = new ArrayList<>();
    private volatile FrameCallback mFrameCallback;
    private volatile boolean mShown;
    private volatile int mColor;
    private volatile int mVideoWidth;
    private volatile int mVideoHeight;
    private volatile int mRotation;
    private long mFrameId;
    private StandInStream mStream;
    private final AudioTrack mAudioTrack = new AudioTrack();

    EglRenderer(View view) {
        mView = view;
    }

    void setFrameCallback(FrameCallback callback) {
        mFrameCallback = callback;
    }

    void setRotation(int rotation) {
        mRotation = rotation;
    }

    /** Delivers a capture now when a frame is on screen, else at the next frame. */
    void addFrameListener(FrameListener listener, float scale) {
        synchronized (mListeners) {
            if (!mShown) {
                mListeners.add(listener);
                mScales.add(scale);
                return;
            }
        }
        listener.onFrame(capture(scale));
    }

    Bitmap capture(float scale) {
        if (!mShown) {
            return null;
        }
        int w = mView.getWidth();
        int h = mView.getHeight();
        if (w <= 0 || h <= 0) {
            boolean swap = mRotation == 90 || mRotation == 270;
            w = swap ? mVideoHeight : mVideoWidth;
            h = swap ? mVideoWidth : mVideoHeight;
        }
        w = Math.round(w * scale);
        h = Math.round(h * scale);
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(mColor);
        return bitmap;
    }

    synchronized void startStream(final String url, final StreamListener listener) {
        stopStream();
        StreamListener wrapper = new StreamListener() {
            @Override
            public void onFirstFrame() {
                HmRtcAdapter.recordEvent("rtc_first_frame", url);
                listener.onFirstFrame();
            }

            @Override
            public void onVideoSize(int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                listener.onVideoSize(width, height);
            }

            @Override
            public void onDelayInfo(org.webrtc.haima.HmFrameDelayInfo info) {
                listener.onDelayInfo(info);
            }

            @Override
            public void onError(String reason) {
                HmRtcAdapter.recordEvent("rtc_stream_error", url + " " + reason);
                listener.onError(reason);
            }
        };
        mStream = new StandInStream(url, wrapper, this, (int) HmRtcGlobalConfig.getLong("webrtc_socket_timeout", 10000));
        mStream.start();
        // the session's sound: the stand-in service serves it next to the video, at /audio
        mAudioTrack.start(url.replace("/webrtc?", "/audio?"), (int) HmRtcGlobalConfig.getLong("webrtc_socket_timeout", 10000));
    }

    AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    synchronized void stopStream() {
        if (mStream != null) {
            mStream.stop();
            mStream = null;
        }
        mAudioTrack.stop();
    }

    @Override
    public void onFrame(byte[] data, int length, long receivedMs) {
        int rgb = 0;
        for (int i = 0; i < 3; i++) {
            rgb = (rgb << 8) | (i < length ? data[i] & 0xFF : 0);
        }
        mColor = 0xFF000000 | rgb;
        mFrameId++;
        FrameCallback callback = mFrameCallback;
        if (callback != null) {
            callback.onFrameRendered(new long[]{System.nanoTime()});
        }
        List<FrameListener> waiting;
        List<Float> scales;
        synchronized (mListeners) {
            mShown = true;
            waiting = new ArrayList<>(mListeners);
            scales = new ArrayList<>(mScales);
            mListeners.clear();
            mScales.clear();
        }
        for (int i = 0; i < waiting.size(); i++) {
            waiting.get(i).onFrame(capture(scales.get(i)));
        }
        HmDataReportToSaasSdk.getInstance().onFrameShown(mFrameId, receivedMs, System.currentTimeMillis());
    }
}
