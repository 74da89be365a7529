package com.privilin.hmcp.beans;

import java.util.Locale;

/**
 * One delay sample of the playing stream, taken about once a second. Times are ms, sizes bytes;
 * bitRate is the bytes received since the previous sample and videoFps the frames per second
 * between them (set by the report manager for RTMP). The RTC sample overrides the getters it has
 * richer values for.
 */
public class VideoDelayInfo extends AbsVideoDelayInfo {

    /** 采样时刻 */
    protected long timeStamp;
    /** 网络耗时 */
    protected int netDelay;
    protected int decodeDelay;
    protected int renderDelay;
    /** 单帧延迟 */
    protected long delayTime;
    /** 播放时刻的延迟 */
    protected long nowDelayTime;
    protected int frameSize;
    /** 接收到的总帧大小 */
    protected long receiveFrameSize;
    /** 接收到的总帧数 */
    protected int reciveFrameCount;
    protected int gameFps;
    protected int clockDiffUse;
    protected long frameRateEglRender;
    protected long bitRate;
    protected long videoFps;
    protected int serverEncodeDelay;

    /**
     * A sample is reported only when it was taken and none of its delays is negative.
     */
    public boolean isVaild() {
        return timeStamp > 0 && netDelay >= 0 && decodeDelay >= 0 && renderDelay >= 0
                && delayTime >= 0 && nowDelayTime >= 0;
    }

    /**
     * The sample as one report record: '|'-separated columns, no ',' (records are joined with
     * ','):
     * timeStamp|netDelay|decodeDelay|renderDelay|delayTime|nowDelayTime|frameSize|receiveFrameSize
     * |reciveFrameCount|gameFps|videoFps|bitRate|clockDiffUse|serverEncodeDelay
     */
    @Override
    public String toReportString() {
        StringBuilder builder = new StringBuilder();
        builder.append(timeStamp);
        builder.append("|").append(netDelay);
        builder.append("|").append(decodeDelay);
        builder.append("|").append(renderDelay);
        builder.append("|").append(delayTime);
        builder.append("|").append(nowDelayTime);
        builder.append("|").append(frameSize);
        builder.append("|").append(receiveFrameSize);
        builder.append("|").append(reciveFrameCount);
        builder.append("|").append(gameFps);
        builder.append("|").append(videoFps);
        builder.append("|").append(bitRate);
        builder.append("|").append(clockDiffUse);
        builder.append("|").append(serverEncodeDelay);
        return builder.toString();
    }

    /**
     * Bytes as text: "512B", "1.50KB", "2.25MB".
     */
    protected String formatedSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }

    public void setVideoFps(long videoFps) {
        this.videoFps = videoFps;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getReceiveFrameSize() {
        return receiveFrameSize;
    }

    public int getReciveFrameCount() {
        return reciveFrameCount;
    }

    /** Frames per second the streamer takes in; -1 when unknown. */
    public long getVideoInputFps() {
        return -1;
    }

    /** Frames per second the streamer sends; -1 when unknown. */
    public long getVideoSendFps() {
        return -1;
    }

    /** Streamer send bit rate, kbps; -1 when unknown. */
    public long getVideoSendBitrate() {
        return -1;
    }

    public String getPacketsLostRate() {
        return "";
    }

    /** Network round trip, ms. */
    public long getRoundTrip() {
        return netDelay;
    }

    public long getVideoFps() {
        return videoFps;
    }

    /** Received bit rate, kbps. */
    public long getReceivedBitrate() {
        return bitRate * 8 / 1000;
    }

    /** Received audio bit rate, kbps; 0 when unknown. */
    public long getAudioBitrate() {
        return 0;
    }

    public long getJitterBuffer() {
        return 0;
    }

    public String getCodecName() {
        return "";
    }

    public long getFrameRateOutput() {
        return videoFps;
    }
}
