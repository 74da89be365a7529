// Stand-in (own code, written from the SDK's callers) for the WebRTC build's TextureView renderer.
package org.hmwebrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Stand-in for the WebRTC build's TextureView renderer (org.hmwebrtc.TextureViewRenderer): a plain
 * TextureView whose frames come from a StandInStream (see EglRenderer); getBitmap() gives the last
 * frame, or null before the first. The view hands it its stream URL with {@link #startStream} and
 * receives first-frame, video-size and delay events.
 */
public class TextureViewRenderer extends TextureView {
    private final EglRenderer mEglRenderer = new EglRenderer(this);

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameCallback(EglRenderer.FrameCallback callback) {
        mEglRenderer.setFrameCallback(callback);
    }

    @Override
    public Bitmap getBitmap() {
        return mEglRenderer.capture(1.0f);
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
