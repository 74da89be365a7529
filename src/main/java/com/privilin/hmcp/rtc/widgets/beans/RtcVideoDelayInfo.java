/*
 * Captures one snapshot of WebRTC receive statistics from an HmFrameDelayInfo and exposes it three
 * ways: through the VideoDelayInfo getters, a multi-line display string and a pipe-separated
 * report line. The constructor copies every value once. After that only setBoardType and the three
 * frame-rate setters change state, so overrides must be set before formatting. Byte-based bitrates
 * are converted to kbps in the getters but written raw to the report line. The report line also
 * pulls the current ping result from the PingManager singleton at the moment it is built.
 */
package com.privilin.hmcp.rtc.widgets.beans;

import android.text.TextUtils;

import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.utils.ping.PingResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.webrtc.haima.HmFrameDelayInfo;

public class RtcVideoDelayInfo extends VideoDelayInfo {
    private final double netLevel;

    /**
     * Bounds for the randomised server encode delay, plus the factors for converting bytes to bits
     * (8) and bits to kilobits (1000).
     */
    private final int
            SERVER_ENCODE_DELAY_MIN = 18,
            SERVER_ENCODE_DELAY_MAX = 22,
            B_2_b = 8,
            bps_2_kbps = 1000;

    private long bitrateAudio, lastBitRateAudio;

    /**
     * Audio channel count and encode mode are fixed defaults; nothing in this class changes them,
     * and they appear only in toString.
     */
    private int audioChannel = 2;

    private String audioEncodeMode = "opus";
    private int audioLevel;

    private String boardType;
    private int gameRealFps = 0;
    private long realFrameRateDecode, realFrameRateOutput;

    private String packetsLostRate;
    private long videoInputFps = -1;
    private long videoSendFps = -1;

    private long videoSendKbps = -1;

    /**
     * clockDiffUse is stored unchanged and written to the report line; every other value is copied
     * from frameDelayInfo here.
     */
    public RtcVideoDelayInfo(HmFrameDelayInfo frameDelayInfo, int clockDiffUse) {
        bitrateAudio = frameDelayInfo.getBitrateAudio();
        if (bitrateAudio > 0) lastBitRateAudio = bitrateAudio;
        audioLevel = frameDelayInfo.getAudioLevel();

        timeStamp = System.currentTimeMillis();
        netDelay = (int) frameDelayInfo.getCurrentRoundTripTime();
        decodeDelay = frameDelayInfo.getDecodeTime();
        renderDelay = frameDelayInfo.getRenderTime();
        // Negative delays from the stats object are clamped to zero; positive values pass through
        // unchanged.
        delayTime = frameDelayInfo.getDelayTime() > 0 ? frameDelayInfo.getDelayTime() : 0;
        nowDelayTime = frameDelayInfo.getNowDelayTime() > 0 ? frameDelayInfo.getNowDelayTime() : 0;
        // frameSize is an int-cast copy of the received frame size, while receiveFrameSize, which
        // the report line prints, is assigned without the cast.
        frameSize = (int) frameDelayInfo.getReceiveFrameSize();
        receiveFrameSize = frameDelayInfo.getReceiveFrameSize();
        this.reciveFrameCount = frameDelayInfo.getReciveFrameCount();
        this.clockDiffUse = clockDiffUse;
        gameFps = frameDelayInfo.getGameFps();
        gameRealFps = frameDelayInfo.getGameRealFps();
        realFrameRateDecode = frameDelayInfo.getRealFrameRateDecode();
        realFrameRateOutput = frameDelayInfo.getRealFrameRateOutput();
        frameRateEglRender = frameDelayInfo.getFrameRateEglRender();
        packetsLost = frameDelayInfo.getPacketsLost();
        packetsLostRate = frameDelayInfo.getPacketsLostRate();
        contentType = frameDelayInfo.getContentType();
        frameHeightReceived = frameDelayInfo.getFrameHeightReceived();
        frameWidthReceived = frameDelayInfo.getFrameWidthReceived();
        frameRateDecode = frameDelayInfo.getFrameRateDecode();
        frameRateOutput = frameDelayInfo.getFrameRateOutput();
        jitterBuffer = frameDelayInfo.getJitterBuffer();
        nacksSent = frameDelayInfo.getNacksSent();
        pliSent = frameDelayInfo.getPliSent();
        freezeCount = frameDelayInfo.getFreezeCount();
        jankCount = frameDelayInfo.getJankCount();
        // Jank and freeze durations are summed into one value, so the report line cannot tell them
        // apart.
        jankAndFreezeDuration = frameDelayInfo.getJankDuration() + frameDelayInfo.getFreezeDuration();
        decodeVariance = frameDelayInfo.getDecodeVariance();
        renderVariance = frameDelayInfo.getRenderVariance();
        targetDelay = frameDelayInfo.getTargetDelay();
        // frameDelay mirrors the target delay, not the measured delay.
        frameDelay = targetDelay;
        currentRoundTripTime = frameDelayInfo.getCurrentRoundTripTime();

        bitRate = frameDelayInfo.getVideoBitrate();
        if (bitRate > 0) lastBitRate = bitRate;
        codecName = frameDelayInfo.getCodecName();
        codecImplementationName = frameDelayInfo.getCodecImplementationName();
        fecPacketsPercent = frameDelayInfo.getFecPacketsPercent();
        fecRecoveredPercent = frameDelayInfo.getFecRecoveredPercent();
        remoteToLocalClockTimeOffset = frameDelayInfo.getRemoteToLocalClockOffset();
        totalBitrate = frameDelayInfo.getTotalBitrate();
        // 假定服务端编码延迟为20ms，+-2ms
        serverEncodeDelay = (int) (Math.random() * (SERVER_ENCODE_DELAY_MAX - SERVER_ENCODE_DELAY_MIN + 1)) + SERVER_ENCODE_DELAY_MIN;
        netLevel = frameDelayInfo.estimateNetLevel();

        this.videoInputFps = frameDelayInfo.getStreamerInputFps();
        this.videoSendFps = frameDelayInfo.getStreamerSendFps();
        this.videoSendKbps = frameDelayInfo.getStreamerSendKbps();
    }

    /**
     * Final because the constructor sets it once from the jank and freeze sum.
     */
    private final int jankAndFreezeDuration;
    private long targetDelay, jitterBuffer, nacksSent, frameWidthReceived, frameHeightReceived;
    private String contentType;
    // 视频编码
    private String codecName;

    // 视频解码器实现名
    public String getCodecImplementationName() {
        return codecImplementationName;
    }

    private String codecImplementationName;

    public long getFrameRateDecode() {
        return frameRateDecode;
    }

    private long frameRateDecode, frameRateOutput;

    private long packetsLost, pliSent;
    private int jankCount, freezeCount, decodeVariance, renderVariance;

    private long
            // 主要指当前网络RTT时延
            currentRoundTripTime;

    // FEC的冗余传包比例
    private int fecPacketsPercent,
            // FEC纠正包比例
            fecRecoveredPercent;

    private int remoteToLocalClockTimeOffset;
    private long lastBitRate, totalBitrate;

    private long frameDelay;

    @Override
    public long getVideoInputFps() {
        return videoInputFps;
    }

    @Override
    public long getVideoSendFps() {
        return videoSendFps;
    }

    // 此为streamer发送码率
    @Override
    public long getVideoSendBitrate() {
        return videoSendKbps;
    }

    @Override
    public String getPacketsLostRate() {
        return packetsLostRate;
    }

    @Override
    public long getRoundTrip() {
        return currentRoundTripTime;
    }

    @Override
    public long getVideoFps() {
        return gameFps;
    }

    // 接收码率
    @Override
    public long getReceivedBitrate() {
        // totalBitrate is treated as bytes per second, so 250000 * 8 / 1000 gives 2000 kbps.
        // Multiplying before dividing keeps precision, but integer division drops the remainder,
        // so 100 bytes/s gives 0.
        return totalBitrate * B_2_b / bps_2_kbps;
    }

    // 接收音频码率
    @Override
    public long getAudioBitrate() {
        // Same conversion as the received bitrate, applied to the audio value; the report line
        // writes bitrateAudio without it.
        return bitrateAudio * B_2_b / bps_2_kbps;
    }

    @Override
    public long getJitterBuffer() {
        return jitterBuffer;
    }

    @Override
    public String getCodecName() {
        return codecName;
    }

    @Override
    public long getFrameRateOutput() {
        return frameRateOutput;
    }

    /**
     * Shown in toString only when non-null and non-empty.
     */
    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    /**
     * These three setters replace values the constructor copied. toReportString prints
     * gameRealFps, realFrameRateOutput and realFrameRateDecode, so call them before building the
     * report.
     */
    public void setGameRealFps(int gameRealFps) {
        this.gameRealFps = gameRealFps;
    }

    public void setRealFrameRateDecode(long realFrameRateDecode) {
        this.realFrameRateDecode = realFrameRateDecode;
    }

    public void setRealFrameRateOutput(long realFrameRateOutput) {
        this.realFrameRateOutput = realFrameRateOutput;
    }

    @Override
    public String toString() {
        // Each value carries a label and times get an ms suffix; the last line has no trailing
        // newline.
        StringBuffer buffer = new StringBuffer();
        buffer.append("BitrateAudio ：");
        // When the current audio bitrate is 0, the stored last positive value is shown instead;
        // the video bitrate line below works the same way.
        buffer.append(formatedSize(bitrateAudio == 0 ? lastBitRateAudio : bitrateAudio));
        buffer.append(" | ");
        buffer.append("audioChannel ：");
        buffer.append(audioChannel);
        buffer.append("\n");

        buffer.append("audioEncodeMode ：");
        buffer.append(audioEncodeMode);
        buffer.append("\n");

        buffer.append("audioLevel ：");
        buffer.append(audioLevel);
        buffer.append("\n");

        buffer.append("BitRate : ");
        buffer.append(formatedSize(bitRate == 0 ? lastBitRate : bitRate));
        buffer.append("\n");

        buffer.append("Resolution ：");
        buffer.append(frameWidthReceived);
        buffer.append(" * ");
        buffer.append(frameHeightReceived);
        buffer.append("\n");

        buffer.append("CodecName : ");
        buffer.append(codecName);
        buffer.append("\n");

        buffer.append("CodecImp : ");
        buffer.append(codecImplementationName);
        buffer.append("\n");

        buffer.append("packetsLost : ");
        // Negative loss counts display as 0 here, while the report line prints the raw value.
        buffer.append(packetsLost >= 0 ? packetsLost : 0);
        buffer.append(" | ");
        buffer.append("ContentType : ");
        buffer.append(contentType);
        buffer.append("\n");

        buffer.append("CurDelay : ");
        buffer.append(delayTime);
        buffer.append("ms\n");

        buffer.append("Decode : ");
        buffer.append(decodeDelay);
        buffer.append("ms\n");

        buffer.append("RateDecoded : ");
        buffer.append(frameRateDecode);
        buffer.append(" | ");
        buffer.append("RateOutput : ");
        buffer.append(frameRateOutput);
        buffer.append("\n");

        buffer.append("RateReceived : ");
        buffer.append(gameFps);
        buffer.append("\n");

        buffer.append("JitterBuffer : ");
        buffer.append(jitterBuffer);
        buffer.append("ms\n");

        buffer.append("NacksSent : ");
        buffer.append(nacksSent);
        buffer.append("\n");
        buffer.append("RenderDelay : ");
        buffer.append(renderDelay);
        buffer.append("ms | ");
        buffer.append("TargetDelay : ");
        buffer.append(targetDelay);
        buffer.append("ms\n");

        buffer.append("CRTTime : ");
        buffer.append(currentRoundTripTime);
        buffer.append("ms\n");

        buffer.append("PacketsLostRate : ");
        buffer.append(packetsLostRate);
        buffer.append("\n");

        if (!TextUtils.isEmpty(boardType)) {
            buffer.append("BoardType : ");
            buffer.append(boardType);
            buffer.append("\n");
        }

        buffer.append("ServerEncodeDelay : ");
        buffer.append(serverEncodeDelay);
        buffer.append("\n");

        buffer.append("VideoInputFps : ");
        buffer.append(videoInputFps);


        buffer.append("\n");
        buffer.append("VideoSendFps : ");
        buffer.append(videoSendFps);

        buffer.append("\n");
        buffer.append("VideoSendKbps : ");
        buffer.append(videoSendKbps);
        return buffer.toString();
    }

    @Override
    public String toReportString() {
        // Fields are joined by '|' in a fixed order with no labels, so a column is identified only
        // by its position. Adding, removing or reordering an append shifts every later column.
        StringBuffer buffer = new StringBuffer();
        buffer.append(timeStamp);
        buffer.append("|");
        buffer.append(netDelay);
        buffer.append("|");
        buffer.append(decodeDelay);
        buffer.append("|");
        buffer.append(renderDelay);
        buffer.append("|");
        buffer.append(delayTime);
        buffer.append("|");
        buffer.append(targetDelay);
        buffer.append("|");
        buffer.append(receiveFrameSize);
        buffer.append("|");
        buffer.append(gameRealFps);
        buffer.append("|");
        buffer.append(realFrameRateOutput);
        buffer.append("|");
        buffer.append(bitRate);
        buffer.append("|");
        buffer.append(clockDiffUse);
        buffer.append("|");
        buffer.append(targetDelay);
        buffer.append("|");
        buffer.append(packetsLostRate);
        buffer.append("|");
        buffer.append(nacksSent);
        buffer.append("|");
        buffer.append(packetsLost);
        // The ping result is fetched at format time, so it can be newer than the stats captured in
        // the constructor. A null, timed-out or invalid result writes the placeholder 0-0-0-0,
        // which keeps the column count the same.
        PingResult pingResult = PingManager.getInstance().getPingResult();
        if (null == pingResult || pingResult.isTimeout() || !pingResult.isValidate()) {
            buffer.append("|");
            buffer.append("0-0-0-0");
        } else {
            buffer.append("|");
            buffer.append(pingResult.toReportString());
        }
        // Seven constant zero columns hold fixed positions before the FEC values.
        buffer.append("|0|0|0|0|0|0|0");
        buffer.append("|");
        buffer.append(fecPacketsPercent);
        buffer.append("|");
        buffer.append(fecRecoveredPercent);
        // Remote time is the local capture time minus the clock offset in milliseconds, e.g.
        // 1000000 - 300 = 999700. It is formatted in the device's default time zone; Locale.CHINA
        // affects only locale symbols.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String remoteTime = format.format(new Date(timeStamp - remoteToLocalClockTimeOffset));
        buffer.append("|");
        buffer.append(remoteTime);
        buffer.append("|");
        buffer.append(totalBitrate);

        // 请求I帧标记
        buffer.append("|");
        buffer.append(pliSent);
        buffer.append("|");
        buffer.append(jankCount);
        buffer.append("|");
        buffer.append(freezeCount);
        buffer.append("|");
        buffer.append(decodeVariance);
        buffer.append("|");
        buffer.append(renderVariance);

        buffer.append("|");
        buffer.append(jankAndFreezeDuration);
        buffer.append("|");
        buffer.append(realFrameRateDecode);
        buffer.append("|");
        buffer.append(frameRateEglRender);

        buffer.append("|");
        // Raw audio bitrate, not converted to kbps as getAudioBitrate does.
        buffer.append(bitrateAudio);
        buffer.append("|");
        buffer.append(audioLevel);

        buffer.append("|");
        // Streamer-side input fps, send fps and send kbps close the line, copied straight from the
        // stats object.
        buffer.append(videoInputFps);

        buffer.append("|");
        buffer.append(videoSendFps);

        buffer.append("|");
        buffer.append(videoSendKbps);

        return buffer.toString();
    }
}
