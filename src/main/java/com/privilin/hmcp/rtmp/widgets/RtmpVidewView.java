package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.listeners.FrameCaptureCallback;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import org.webrtc.haima.HmFrameDelayInfo;

import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.StandInMediaPlayer;

/**
 * The RTMP view: a media player plays the session's video URL into a render view sized by
 * MeasureHelper; the player's rendering-start info is the first frame.
 */
public class RtmpVidewView extends AbsIjkVideoView {
    private final RenderView mRender;
    private IMediaPlayer mMediaPlayer;

    public RtmpVidewView(Context context) {
        super(context);
        mRender = new RenderView(context);
        addView(mRender, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mScreenShotConfig.setStreamType("RTMP").setRtmpRender(mRender);
    }

    @Override
    protected void startStream(PlayStreamPayloadData data) {
        stopStream();
        IMediaPlayer player = new StandInMediaPlayer();
        player.setOnPreparedListener(mp -> {
            mCloudPlayInfo.isVideoConnectSuccess = true;
            mp.start();
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                onFirstFrame();
            }
            return true;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            onStreamError("player error " + what + ", " + extra);
            return true;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> mRender.setVideoSize(width, height));
        mMediaPlayer = player;
        player.setDataSource(data.videoUrl);
        player.prepareAsync();
    }

    @Override
    protected void stopStream() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public String getStreamUrl() {
        return mPlayData == null ? null : mPlayData.videoUrl;
    }

    @Override
    public IMediaPlayer getIMediaPlayer(boolean needBitStream) {
        return mMediaPlayer;
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        HmFrameDelayInfo measured = mMediaPlayer instanceof StandInMediaPlayer ? ((StandInMediaPlayer) mMediaPlayer).getFrameDelayInfo() : null;
        if (measured == null) {
            return null;
        }
        FrameDelayInfo frameDelayInfo = new FrameDelayInfo();
        frameDelayInfo.setHmFrameDelayInfo(measured);
        RtmpVideoDelayInfo info = new RtmpVideoDelayInfo(frameDelayInfo);
        // DECODE_HARDWARE (1) unless the play bundle asked for software decoding
        info.setDecodeType(mPlayBundle == null ? 1 : mPlayBundle.getInt("decodeType", 1));
        return info;
    }

    /** The player's surface: keeps the video's aspect ratio and hands out its current picture. */
    static class RenderView extends TextureView implements IRenderView {
        private final MeasureHelper mMeasureHelper = new MeasureHelper(this);

        RenderView(Context context) {
            super(context);
        }

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            if (videoWidth > 0 && videoHeight > 0) {
                mMeasureHelper.setVideoSize(videoWidth, videoHeight);
                requestLayout();
            }
        }

        @Override
        public void setVideoRotation(int rotation) {
            mMeasureHelper.setVideoRotation(rotation);
            setRotation(rotation);
        }

        @Override
        public void frameCapture(FrameCaptureCallback frameCaptureCallback) {
            frameCaptureCallback.onFrameCapture(getBitmap());
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
        }
    }
}
