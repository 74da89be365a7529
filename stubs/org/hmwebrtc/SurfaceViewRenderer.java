// Stand-in (own code, written from the SDK's callers) for the WebRTC build's SurfaceView renderer.
package org.hmwebrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the WebRTC build's SurfaceView renderer (org.hmwebrtc.SurfaceViewRenderer): a plain
 * SurfaceView whose frames come from a StandInStream (see EglRenderer). The view hands it its stream
 * URL with {@link #startStream} and receives first-frame, video-size and delay events.
 */
public class SurfaceViewRenderer extends SurfaceView {
    private final EglRenderer mEglRenderer = new EglRenderer(this);

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateLayout(int rotation) {
        mEglRenderer.setRotation(rotation);
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        mEglRenderer.addFrameListener(listener, scale);
    }

    public void setFrameCallback(EglRenderer.FrameCallback callback) {
        mEglRenderer.setFrameCallback(callback);
    }

    /** Stand-in entry: connects to the stream URL and reports through the listener. */
    public void startStream(String url, StreamListener listener) {
        mEglRenderer.startStream(url, listener);
    }

    public void stopStream() {
        mEglRenderer.stopStream();
    }

    /** The stream's remote audio track (its volume). */
    public AudioTrack getAudioTrack() {
        return mEglRenderer.getAudioTrack();
    }
}
