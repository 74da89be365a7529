/*
 * The WebRTC player view picks its renderer once, in the constructor, and every later call casts
 * it to the matching renderer class to start or stop the stream and to reach its audio track. The
 * view passes itself as the renderer's stream listener, so stream callbacks come back here. From
 * there they set flags on the shared mCloudPlayInfo, forward errors to onStreamError and keep the
 * latest delay sample. startStream clears that sample, so getClockDiffVideoLatencyInfo returns
 * null until the new stream reports a delay. Sound changes go to the renderer's audio track after
 * the base class has updated currentSound.
 */
package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.rtc.widgets.beans.RtcCloudPlayInfo;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import org.hmwebrtc.AudioTrack;
import org.hmwebrtc.StreamListener;
import org.hmwebrtc.SurfaceViewRenderer;
import org.hmwebrtc.TextureViewRenderer;
import org.webrtc.haima.HmFrameDelayInfo;
import org.webrtc.haima.HmRtcAdapter;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * The WebRTC view: its renderer (SurfaceView or TextureView, as HmcpManager.getVideoViewType()
 * says) opens the session's signal URL; the first frame, the video size and the measured delay come
 * back through the renderer's stream listener.
 */
public class RtcVideoView extends AbsIjkVideoView implements StreamListener {
    private static final String TAG = "RtcVideoView";
    /**
     * Final: the renderer kind chosen here holds for the life of the view, even if the manager's
     * view type changes later.
     */
    private final IRenderView mRender;
    private HmFrameDelayInfo mFrameDelayInfo;

    public RtcVideoView(Context context) {
        super(context);
        if (HmcpManager.getInstance().getVideoViewType() == HmcpManager.RENDER_SURFACE_VIEW) {
            mRender = new RtcSurfaceViewRenderer(context);
        } else {
            mRender = new RtcTextureViewRenderer(context);
        }
        // Index 0 draws the renderer beneath any children the base view adds, filling the view and
        // centred.
        addView(mRender.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mScreenShotConfig.setStreamType("WEBRTC").setRtcRender(mRender);
        HmRtcAdapter.setCountlyEventRecorderCallback(CountlyUtil::recordEvent);
        // the WebRTC build reports SEI: the SDK's switch is on, the server's h264SeiDataReportEnable decides
        mSeiDataSwitch = 1;
    }

    @Override
    protected CloudPlayInfo newCloudPlayInfo() {
        return new RtcCloudPlayInfo();
    }

    @Override
    protected void startStream(PlayStreamPayloadData data) {
        // A missing URL is reported as a stream error and the renderer is never started.
        String url = getStreamUrl();
        if (url == null) {
            onStreamError("no webRtcInfo.signalUrl");
            return;
        }
        // Drops the previous stream's delay sample so its numbers aren't reported for the new
        // stream.
        mFrameDelayInfo = null;
        // Passing this view as listener routes onFirstFrame, onVideoSize, onDelayInfo and onError
        // of the new stream back here.
        if (mRender instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) mRender).startStream(url, this);
        } else {
            ((TextureViewRenderer) mRender).startStream(url, this);
        }
    }

    @Override
    protected void stopStream() {
        if (mRender instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) mRender).stopStream();
        } else {
            ((TextureViewRenderer) mRender).stopStream();
        }
    }

    @Override
    public void turnOffSound() {
        super.turnOffSound();
        // The base method sets currentSound first; the value is then applied to the track that
        // actually plays the sound.
        audioTrack().setVolume(currentSound);
    }

    @Override
    public void turnOnSound() {
        super.turnOnSound();
        audioTrack().setVolume(currentSound);
    }

    /** The renderer's remote audio track, which plays the stream's sound. */
    private AudioTrack audioTrack() {
        return mRender instanceof SurfaceViewRenderer ? ((SurfaceViewRenderer) mRender).getAudioTrack() : ((TextureViewRenderer) mRender).getAudioTrack();
    }

    @Override
    public void onFirstFrame() {
        // the stream listener reports no signalling stages: the first frame marks them all done
        CloudPlayInfo info = mCloudPlayInfo;
        // The chained assignments set all six stage flags to true, and they must be set before
        // super.onFirstFrame reads the play info.
        info.isSignalConnectSuccess = info.isReceiveOffer = info.isSendAnswer = true;
        info.isSendCandidate = info.isReceiveCandidate = info.isWebrtcConnectSuccess = true;
        super.onFirstFrame();
    }

    @Override
    public void onVideoSize(int width, int height) {
        mRender.setVideoSize(width, height);
    }

    @Override
    public void onDelayInfo(HmFrameDelayInfo info) {
        // Only the newest sample is kept; each report replaces the last.
        mFrameDelayInfo = info;
    }

    @Override
    public void onError(String reason) {
        // The failure flag is set before the error is reported, so the error handling already sees
        // it in the play info.
        mCloudPlayInfo.isWebrtcConnectFailed = true;
        onStreamError(reason);
    }

    @Override
    public String getStreamUrl() {
        // Null when there is no play data or it has no webRtcInfo; startStream treats that as an
        // error.
        return mPlayData == null || mPlayData.webRtcInfo == null ? null : mPlayData.webRtcInfo.signalUrl;
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        // Read once into a local so the null check and the use see the same sample while callbacks
        // replace the field.
        HmFrameDelayInfo info = mFrameDelayInfo;
        return info == null ? null : new RtcVideoDelayInfo(info, info.getRemoteToLocalClockOffset());
    }

    @Override
    public IMediaPlayer getIMediaPlayer(boolean needBitStream) {
        // This view plays through the WebRTC renderer, not an ijk player, so there is never one to
        // return.
        return null;
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback hmFrameCallback) {
        super.setHmFrameCallback(hmFrameCallback);
        // Runs after the base call so the renderer gets the frame proxy's callback for the
        // callback just set.
        mRender.setFrameProxy(mFrameDataProxy.getFrameCallbackImp());
    }
}
