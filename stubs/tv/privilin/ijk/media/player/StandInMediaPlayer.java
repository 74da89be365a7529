// Stand-in (own code, written from the SDK's callers) for the RTMP player build's media player.
package tv.privilin.ijk.media.player;

import org.hmwebrtc.StandInStream;
import org.webrtc.haima.HmFrameDelayInfo;

/**
 * Stand-in for the RTMP player build's media player: decodes nothing. prepareAsync() opens the data
 * source with a StandInStream (the same stand-in the WebRTC renderers use); the first frame received
 * makes it prepared, and once started it reports MEDIA_INFO_VIDEO_RENDERING_START. The video size,
 * failures (MEDIA_ERROR_UNKNOWN) and the measured delay come from the stream. Listeners are called on
 * the main thread.
 */
public class StandInMediaPlayer implements IMediaPlayer, StandInStream.Listener, StandInStream.FrameSink {
    private String mPath;
    private StandInStream mStream;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mRenderingReported;
    private HmFrameDelayInfo mDelayInfo;
    private OnPreparedListener mOnPrepared;
    private OnInfoListener mOnInfo;
    private OnErrorListener mOnError;
    private OnVideoSizeChangedListener mOnVideoSize;

    @Override
    public void setDataSource(String path) {
        mPath = path;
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

    /** The latest delay measured on the stream (for FrameDelayInfo.setHmFrameDelayInfo), or null. */
    public HmFrameDelayInfo getFrameDelayInfo() {
        return mDelayInfo;
    }

    @Override
    public void onError(String reason) {
        if (mOnError != null) {
            mOnError.onError(this, MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onFrame(byte[] data, int length, long receivedMs) {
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
