/*
 * Batches per-sample video delay data from a video view and records each batch as one event. Each
 * valid sample passed to sendDelayInfo counts as one tick of collectTime and becomes the latest
 * sample. It is added to the batch only when the divide time is at least
 * HmcpRequestManager.REPORT_INTERVAL_MIN. report flushes the batch whenever collectTime is a
 * multiple of the divide time, and again on each start and stop. RTMP samples get bitrate and fps
 * derived from the previous sample, and RTC samples report their codec once.
 */
package com.privilin.hmcp.business;

import android.text.TextUtils;

import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;

public class VideoViewDelayReportManager {
    /**
     * Each valid sample adds this to collectTime, so one sample equals one tick.
     */
    private static final int COLLECTION_INTERVAL = 1;
    private static final String TAG = "VideoViewDelayReport";
    private IHmcpVideoView mVideoView;
    /**
     * Stays -1 until startCollectionReport sets it.
     */
    private int mReportDivideTime = -1; // 报数频次
    private ArrayList<VideoDelayInfo> delayInfos = new ArrayList<>();
    /**
     * Never reset, so the modulo continues across restarts. Example: with a divide time of 5 and
     * collectTime at 7, a restart flushes next at 10, after only three samples.
     */
    private long collectTime = 0;
    private boolean isReportCodec = false;
    private boolean isReportedInvalid = false;
    private boolean isReportedDivideTimeLessMin = false;
    private VideoDelayInfo mLastVideoDelayInfo = null;
    private long mLastVideoDelaySendTime = 0;

    public VideoViewDelayReportManager(IHmcpVideoView videoView) {
        this.mVideoView = videoView;
    }

    /**
     * 开始收集报数信息
     */
    public void startCollectionReport(int reportDivideTime) {
        // Flushes the previous session's batch first. The new divide time is stored even when the
        // view is null.
        stopCollectionReport();
        mReportDivideTime = reportDivideTime;
        if (null == mVideoView) {
            LogUtils.e(TAG, "==delay report start fail!");
            CountlyUtil.recordEvent("12234",JsonUtil.toJsonString(new ReportBaseError("","mVideoView is null")));
            return;
        }
        // Clearing the last sample makes the first RTMP sample after a start report zero bitrate
        // and fps.
        mLastVideoDelayInfo = null;
        LogUtils.d(TAG, "==startCollectionReportV2");
    }

    public void stopCollectionReport() {
        report();
    }

    public void sendDelayInfo(VideoDelayInfo videoDelayInfo) {
        if (null == videoDelayInfo) {
            LogUtils.d(TAG, "==CollectDelayInfoTask VideoDelayInfo is null");
            return;
        }
        // The flag limits the invalid-sample event to once per instance, while invalid samples
        // keep being skipped.
        if (!isReportedInvalid && !videoDelayInfo.isVaild()) {
            isReportedInvalid =true;
            CountlyUtil.recordEvent("12234",JsonUtil.toJsonString(new ReportBaseError("","videoDelayInfo.isVaild() is false")));
        }
        if (videoDelayInfo.isVaild()) {
            reportRtcCodec(videoDelayInfo);
            if (videoDelayInfo instanceof RtmpVideoDelayInfo) {
                long curTime = System.currentTimeMillis();
                if (mLastVideoDelayInfo == null) {
                    videoDelayInfo.setBitRate(0L);
                    videoDelayInfo.setVideoFps(0L);
                } else {
                    // The difference in received frame size between consecutive samples. Example:
                    // 50000 then 80000 gives 30000.
                    videoDelayInfo.setBitRate(videoDelayInfo.getReceiveFrameSize() - mLastVideoDelayInfo.getReceiveFrameSize());
                    try {
                        // Frames per second is the frame-count delta times 1000 divided by the
                        // elapsed milliseconds, truncated. Example: 60 frames in 2000 ms gives 30.
                        // Two samples in the same millisecond divide by zero, and the fps is then
                        // left unset.
                        videoDelayInfo.setVideoFps((videoDelayInfo.getReciveFrameCount() - mLastVideoDelayInfo.getReciveFrameCount()) * 1000 / (curTime - mLastVideoDelaySendTime));
                    } catch (ArithmeticException e) {
                        LogUtils.e(TAG, e.toString());
                    }
                }
                // Updated only for RTMP samples, so the elapsed time is measured between RTMP
                // sends.
                mLastVideoDelaySendTime = curTime;
            }
            mLastVideoDelayInfo = videoDelayInfo;
            collectTime+=COLLECTION_INTERVAL;
            if (mReportDivideTime >= HmcpRequestManager.REPORT_INTERVAL_MIN) {
                delayInfos.add(videoDelayInfo);
                // Example: with a divide time of 5, a batch of five samples is flushed on every
                // fifth valid sample.
                if ((collectTime % mReportDivideTime == 0)) {
                    report();
                }
            } else if (!isReportedDivideTimeLessMin) {
                isReportedDivideTimeLessMin =true;
                CountlyUtil.recordEvent("12234",JsonUtil.toJsonString(new ReportBaseError("","mReportDivideTime " + " <HmcpRequestManager.REPORT_INTERVAL_MIN,mReportDivideTime" + mReportDivideTime)));
            }
            LogUtils.d(TAG, "collect :" + videoDelayInfo.toReportString());
        }

    }

    /**
     * Synchronized because start, stop and the modulo flush can all reach it; nothing is recorded
     * for an empty batch.
     */
    private synchronized void report() {
        if (delayInfos.size() == 0) {
            return;
        }
        String reportDatas = "";
        // The batch is copied and cleared before the loop, so samples added afterward start a new
        // batch.
        Object[] delayDatas = delayInfos.toArray();
        delayInfos.clear();
        int i = -1, length = delayDatas.length;
        for (Object obj : delayDatas) {
            i++;
            if (obj == null || !(obj instanceof VideoDelayInfo)) {
                continue;
            }
            if (i == (length - 1)) {
                reportDatas += ((VideoDelayInfo) obj).toReportString();
            } else {
                reportDatas += ((VideoDelayInfo) obj).toReportString() + ",";
            }
        }
        //统计所有的延迟数据
        CountlyUtil.recordEvent("16003", reportDatas);
    }

    /**
     * Every sample that is not RTMP is treated as RTC. The codec event is sent once, and only when
     * both names are non-empty; until then, later samples try again.
     */
    private void reportRtcCodec(VideoDelayInfo videoDelayInfo) {
        if (videoDelayInfo instanceof RtmpVideoDelayInfo) {
            return;
        }
        if (isReportCodec) {
            return;
        }
        RtcVideoDelayInfo rtcVideoDelayInfo = (RtcVideoDelayInfo) videoDelayInfo;
        String videoCodecName = rtcVideoDelayInfo.getCodecName();
        String videoHwCodec = rtcVideoDelayInfo.getCodecImplementationName();

        if (!TextUtils.isEmpty(videoCodecName) && !TextUtils.isEmpty(videoHwCodec)) {
            isReportCodec = true;
            CountlyUtil.recordEvent("13246", videoCodecName + "," + videoHwCodec);
        }
    }

    /**
     * Returns the latest valid sample, or null before the first one after a start.
     */
    public VideoDelayInfo getReportDelayInfo() {
        return mLastVideoDelayInfo;
    }

}
