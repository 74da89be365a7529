// Stand-in (own code, written from the SDK's callers) for the WebRTC build's delay statistics.
package org.webrtc.haima;

/**
 * Stand-in for the WebRTC build's per-frame delay statistics (org.webrtc.haima.HmFrameDelayInfo).
 * Filled by org.hmwebrtc.StandInStream from what it measures on the stream it reads: the frame's delay
 * from its send time, gap between frames, frame count and bytes, frame and bit rates, video size.
 * Statistics a real decoder would produce (decode/render times, packet loss, jitter, codec names) stay 0
 * or "".
 */
public class HmFrameDelayInfo {
    private long delayTime;
    private long nowDelayTime;
    private long currentRoundTripTime;
    private long receiveFrameSize;
    private int reciveFrameCount;
    private int frameSize;
    private long frameRate;
    private long videoBitrate;
    private long frameWidthReceived;
    private long frameHeightReceived;

    public void setDelayTime(long delayTime) { this.delayTime = delayTime; }
    public void setNowDelayTime(long nowDelayTime) { this.nowDelayTime = nowDelayTime; }
    public void setCurrentRoundTripTime(long rtt) { this.currentRoundTripTime = rtt; }
    public void setReceived(int frameCount, long totalBytes, int lastFrameSize) {
        this.reciveFrameCount = frameCount;
        this.receiveFrameSize = totalBytes;
        this.frameSize = lastFrameSize;
    }
    public void setRates(long framesPerSecond, long bitsPerSecond) {
        this.frameRate = framesPerSecond;
        this.videoBitrate = bitsPerSecond;
    }
    public void setFrameSizeReceived(long width, long height) {
        this.frameWidthReceived = width;
        this.frameHeightReceived = height;
    }

    // measured
    public long getDelayTime() { return delayTime; }
    public long getNowDelayTime() { return nowDelayTime; }
    public long getCurrentRoundTripTime() { return currentRoundTripTime; }
    public long getReceiveFrameSize() { return receiveFrameSize; }
    public int getReciveFrameCount() { return reciveFrameCount; }
    public int getFrameSize() { return frameSize; }
    public long getFrameWidthReceived() { return frameWidthReceived; }
    public long getFrameHeightReceived() { return frameHeightReceived; }
    public long getVideoBitrate() { return videoBitrate; }
    public long getTotalBitrate() { return videoBitrate; }
    public long getRealFrameRateDecode() { return frameRate; }
    public long getRealFrameRateOutput() { return frameRate; }
    public long getFrameRateEglRender() { return frameRate; }
    public long getFrameRateDecode() { return frameRate; }
    public long getFrameRateOutput() { return frameRate; }
    public int getGameFps() { return (int) frameRate; }
    public int getGameRealFps() { return (int) frameRate; }

    // not measured by the stand-in: no decoder, no RTP statistics, no audio
    public long getBitrateAudio() { return 0; }
    public int getAudioLevel() { return 0; }
    public int getDecodeTime() { return 0; }
    public int getRenderTime() { return 0; }
    public long getPacketsLost() { return 0; }
    public String getPacketsLostRate() { return ""; }
    public String getContentType() { return ""; }
    public long getJitterBuffer() { return 0; }
    public long getNacksSent() { return 0; }
    public long getPliSent() { return 0; }
    public int getFreezeCount() { return 0; }
    public int getJankCount() { return 0; }
    public int getJankDuration() { return 0; }
    public int getFreezeDuration() { return 0; }
    public int getDecodeVariance() { return 0; }
    public int getRenderVariance() { return 0; }
    public long getTargetDelay() { return 0; }
    public String getCodecName() { return ""; }
    public String getCodecImplementationName() { return ""; }
    public int getFecPacketsPercent() { return 0; }
    public int getFecRecoveredPercent() { return 0; }
    public int getRemoteToLocalClockOffset() { return 0; }
    public double estimateNetLevel() { return 0; }
    public long getStreamerInputFps() { return -1; }
    public long getStreamerSendFps() { return -1; }
    public long getStreamerSendKbps() { return -1; }
}
