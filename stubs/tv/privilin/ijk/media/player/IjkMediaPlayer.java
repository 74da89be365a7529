// Stand-in (own code, written from the SDK's callers) for the RTMP player build's media player.
package tv.privilin.ijk.media.player;

import android.graphics.Canvas;
import android.view.Surface;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.utils.CcallJava;

import org.hmwebrtc.AudioTrack;
import org.hmwebrtc.StandInStream;
import org.hmwebrtc.StreamListener;
import org.webrtc.haima.HmFrameDelayInfo;

import java.nio.ByteBuffer;

/**
 * Stand-in for the RTMP player build's media player (tv.privilin.ijk.media.player.IjkMediaPlayer):
 * decodes nothing. prepareAsync() opens the data source with a StandInStream (the same stand-in the
 * WebRTC renderers use); the first frame received makes it prepared, and once started it reports MEDIA_INFO_VIDEO_RENDERING_START. The video size and
 * failures (MEDIA_ERROR_UNKNOWN) come from the stream. Listeners are called on the main thread. Each
 * frame is drawn (its first three bytes as RGB) on the surface it is given, and reported as the native
 * player does through CcallJava: notifyNetEvent (the frame's pts, bytes 16-23, and its time on the
 * network from the send time, bytes 8-15) and notifyRtmpFrameDelayInfo (the stream's latest measurement,
 * with the pts less the receive and show times). A player whose video is off (option "vn")
 * plays its frames as sound instead, through an AudioTrack at the volume setVolume gives.
 */
public class IjkMediaPlayer implements IMediaPlayer, StreamListener, StandInStream.FrameSink {
    public static final int OPT_CATEGORY_PLAYER = 4;
    private final AudioTrack mAudio = new AudioTrack();
    private volatile boolean mVideoOff;
    private Surface mSurface;
    private String mPath;
    private StandInStream mStream;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mRenderingReported;
    private volatile HmFrameDelayInfo mDelayInfo;
    private OnPreparedListener mOnPrepared;
    private OnInfoListener mOnInfo;
    private OnErrorListener mOnError;
    private OnVideoSizeChangedListener mOnVideoSize;

    @Override
    public void setDataSource(String path) {
        mPath = path;
    }

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER && "vn".equals(name)) {
            mVideoOff = value != 0;
        }
    }

    @Override
    public synchronized void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mAudio.setVolume((leftVolume + rightVolume) / 2);
    }

    @Override
    public void prepareAsync() {
        stopStream();
        mPrepared = false;
        mRenderingReported = false;
        mStream = new StandInStream(mPath, this, this, 10000);
        mStream.start();
    }

    @Override
    public void start() {
        mStarted = true;
        reportRenderingStart();
    }

    @Override
    public void stop() {
        mStarted = false;
        stopStream();
    }

    @Override
    public void release() {
        stop();
        mOnPrepared = null;
        mOnInfo = null;
        mOnError = null;
        mOnVideoSize = null;
    }

    private void stopStream() {
        if (mStream != null) {
            mStream.stop();
            mStream = null;
        }
    }

    private void reportRenderingStart() {
        if (mStarted && mPrepared && !mRenderingReported) {
            mRenderingReported = true;
            if (mOnInfo != null) {
                mOnInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    @Override
    public void onFirstFrame() {
        mPrepared = true;
        if (mOnPrepared != null) {
            mOnPrepared.onPrepared(this);
        }
        reportRenderingStart();
    }

    @Override
    public void onVideoSize(int width, int height) {
        if (mOnVideoSize != null) {
            mOnVideoSize.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void onDelayInfo(HmFrameDelayInfo info) {
        mDelayInfo = info;
    }

    @Override
    public void onError(String reason) {
        if (mOnError != null) {
            mOnError.onError(this, MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onFrame(byte[] data, int length, long receivedMs) {
        if (mVideoOff) {
            mAudio.onFrame(data, length, receivedMs);
            return;
        }
        draw(data, length);
        HmFrameDelayInfo measured = mDelayInfo;
        if (measured != null) {
            ByteBuffer frame = ByteBuffer.wrap(data);
            long pts = frame.getLong(16);
            CcallJava.notifyNetEvent(pts, receivedMs - frame.getLong(8));
            FrameDelayInfo info = new FrameDelayInfo();
            info.setHmFrameDelayInfo(measured);
            // as the native player gives them: the frame's pts less the local times it was received and shown
            info.setDelayTime(pts - receivedMs);
            info.setNowDelayTime(pts - System.currentTimeMillis());
            CcallJava.notifyRtmpFrameDelayInfo(info);
        }
    }

    private synchronized void draw(byte[] data, int length) {
        if (mSurface == null) {
            return;
        }
        int rgb = 0;
        for (int i = 0; i < 3; i++) {
            rgb = (rgb << 8) | (i < length ? data[i] & 0xFF : 0);
        }
        Canvas canvas = mSurface.lockCanvas(null);
        canvas.drawColor(0xFF000000 | rgb);
        mSurface.unlockCanvasAndPost(canvas);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfo = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnError = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSize = listener;
    }
}
