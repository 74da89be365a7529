/*
 * Plays an RTMP session with two ijk players. The video player draws into a TextureView surface
 * whose size keeps the video's aspect ratio, and an audio-only player carries the sound. The
 * surface and the player can come up in either order: the texture listener attaches the surface to
 * an existing player, and startStream attaches whatever surface exists. startStream always stops
 * the earlier players first and registers this view for native frame-delay reports. stopStream
 * unregisters it and releases both players. The latest delay report is kept and read by
 * getClockDiffVideoLatencyInfo together with the play bundle's decode type.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.listeners.FrameCaptureCallback;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.BaseVideoView;

import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

/**
 * The RTMP view: a media player plays the session's video URL into the surface of a render view sized
 * by MeasureHelper, a second one its audio URL; the player's rendering-start info is the first frame.
 * The native player reports each frame's delay through CcallJava.
 */
public class RtmpVidewView extends AbsIjkVideoView implements CcallJava.RtmpOnFrameDelayListener {
    private final RenderView mRender;
    private IMediaPlayer mMediaPlayer;
    private IMediaPlayer mAudioPlayer;
    private Surface mSurface;
    /**
     * Volatile because the native callback writes it and latency queries read it, possibly on
     * different threads.
     */
    private volatile FrameDelayInfo mFrameDelayInfo;

    public RtmpVidewView(Context context) {
        super(context);
        mRender = new RenderView(context);
        addView(mRender, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mScreenShotConfig.setStreamType("RTMP").setRtmpRender(mRender);
        mRender.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The surface can appear before or after startStream; if a player already exists
                // it gets the surface now, otherwise startStream passes it on creation.
                mSurface = new Surface(surfaceTexture);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is detached before the surface is released, and the field is cleared,
                // so a later startStream passes null until the texture comes back; returning true
                // lets the TextureView release its SurfaceTexture.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(null);
                }
                mSurface.release();
                mSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    @Override
    protected void startStream(PlayStreamPayloadData data) {
        // Stopping first releases any earlier pair of players and unregisters the delay listener,
        // so repeated starts leave only one pair running.
        stopStream();
        mFrameDelayInfo = null;
        CcallJava.setOnFrameDelayListener(this);
        IMediaPlayer player = new IjkMediaPlayer();
        // prepareAsync returns at once; playback starts here, and the video connect flag is set,
        // only when preparation is done.
        player.setOnPreparedListener(mp -> {
            mCloudPlayInfo.isVideoConnectSuccess = true;
            mp.start();
        });
        // The rendering-start info is the first-frame signal; every info is reported as handled.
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
        // Each new video size goes to the render view, which measures itself again to keep the
        // aspect ratio.
        player.setOnVideoSizeChangedListener((mp, width, height) -> mRender.setVideoSize(width, height));
        mMediaPlayer = player;
        // mSurface is still null if the texture isn't available yet; the texture listener attaches
        // it later.
        player.setSurface(mSurface);
        player.setDataSource(data.videoUrl);
        player.prepareAsync();
        IjkMediaPlayer audio = new IjkMediaPlayer();
        // The player option "vn" set to 1 disables video, so this player only decodes the audio
        // URL.
        audio.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 1);
        audio.setOnPreparedListener(mp -> {
            mCloudPlayInfo.isAudioConnectSuccess = true;
            mp.start();
        });
        // The current volume is applied at creation, so a view muted before the start stays muted.
        audio.setVolume(currentSound, currentSound);
        mAudioPlayer = audio;
        audio.setDataSource(data.audioUrl);
        audio.prepareAsync();
    }

    @Override
    protected void stopStream() {
        // Both players are created together in startStream, so the video player's presence stands
        // for the pair; the listener is cleared before the players are released.
        if (mMediaPlayer != null) {
            CcallJava.setOnFrameDelayListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    @Override
    public void turnOffSound() {
        super.turnOffSound();
        // Before the first start there is no audio player; startStream applies currentSound when
        // it creates one.
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(currentSound, currentSound);
        }
    }

    @Override
    public void turnOnSound() {
        super.turnOnSound();
        if (mAudioPlayer != null) {
            mAudioPlayer.setVolume(currentSound, currentSound);
        }
    }

    @Override
    public String getStreamUrl() {
        return mPlayData == null ? null : mPlayData.videoUrl;
    }

    @Override
    public IMediaPlayer getIMediaPlayer(boolean needBitStream) {
        // needBitStream makes no difference here; the video player is returned, null when no
        // stream runs.
        return mMediaPlayer;
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        FrameDelayInfo frameDelayInfo = mFrameDelayInfo;
        if (frameDelayInfo == null) {
            return null;
        }
        RtmpVideoDelayInfo info = new RtmpVideoDelayInfo(frameDelayInfo);
        // hardware decoding unless the play bundle asked for software decoding
        info.setDecodeType(mPlayBundle == null ? BaseVideoView.DECODE_HARDWARE : mPlayBundle.getInt(BaseVideoView.DECODE_TYPE, BaseVideoView.DECODE_HARDWARE));
        return info;
    }

    @Override
    public void notifyRtmpFrameDelayInfo(FrameDelayInfo info) {
        // Only the newest report is kept; each one replaces the last.
        mFrameDelayInfo = info;
    }

    /**
     * This view doesn't act on these listener callbacks; only notifyRtmpFrameDelayInfo stores
     * data.
     */
    @Override
    public void onFrameDelay(int type, int percent, int mFps, float mKb) {
    }

    @Override
    public void onFirstFrameArrival() {
    }

    @Override
    public void reportFrameDelayInfo(String message) {
    }

    @Override
    public void notifyStasticInfo(int type, long pts, String message) {
    }

    /** The player's surface: keeps the video's aspect ratio and hands out its current picture. */
    static class RenderView extends TextureView implements IRenderView {
        /**
         * Keeps the video size and rotation between layout passes and turns the parent's specs
         * into this view's size.
         */
        private final MeasureHelper mMeasureHelper = new MeasureHelper(this);

        RenderView(Context context) {
            super(context);
        }

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            // Non-positive sizes are ignored and the last good size is kept; requestLayout makes
            // onMeasure apply the new ratio.
            if (videoWidth > 0 && videoHeight > 0) {
                mMeasureHelper.setVideoSize(videoWidth, videoHeight);
                requestLayout();
            }
        }

        @Override
        public void setVideoRotation(int rotation) {
            // The helper swaps the specs at 90 or 270 degrees while setRotation turns the drawn
            // view, so the measured size fits once rotated.
            mMeasureHelper.setVideoRotation(rotation);
            setRotation(rotation);
        }

        @Override
        public void frameCapture(FrameCaptureCallback frameCaptureCallback) {
            // getBitmap copies the current picture synchronously, so the callback runs on the
            // calling thread; the bitmap is null when the texture isn't available.
            frameCaptureCallback.onFrameCapture(getBitmap());
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a 1920x1080 video in exact 1080x2000 specs gives 1080x607, but at rotation
            // 90 the specs swap to 2000x1080 and the result is 1920x1080, which the view turns to
            // 1080x1920 on screen.
            mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
        }
    }
}
