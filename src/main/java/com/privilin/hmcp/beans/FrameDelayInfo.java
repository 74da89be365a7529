/*
 * Gathers per-frame stream timing and size figures and derives latencies from them. The figures
 * come in field by field through setters, or in one step by copying a HmFrameDelayInfo snapshot.
 * The two delay methods take a client timestamp and return its absolute distance from the stored
 * delayTime or nowDelayTime reference, so that reference must be stored first for the result to
 * mean anything. A timestamp of zero makes either method return 0 at once.
 */
package com.privilin.hmcp.beans;

import org.webrtc.haima.HmFrameDelayInfo;

public class FrameDelayInfo {
    private int decodeTime = 0; // 解码时间 / ms
    /**
     * No method here assigns it, so getMaxDelayTime returns its initial 0.
     */
    private long maxDelayTime = 0;
    private int renderTime = 0; // 渲染时间 / ms
    private int frameSize = 0; // 帧大小 / byte
    /**
     * This is the reference that getDelayTime measures against, so it must use the same clock as
     * the frameTimeStamp passed there.
     */
    private long delayTime = 0; // 延迟时间，到服务器的时间
    private long nowDelayTime = 0;
    private int reciveFrameCount = 0;
    private long receiveFrameSize = 0; // 接收到的总帧大小，字节
    private int gameFps = 0;
    private int decodedFrameCount = 0;


    /**
     * Copies seven values from the snapshot and leaves maxDelayTime, gameFps and decodedFrameCount
     * as they were, so those need their own setters. A null argument throws NullPointerException
     * on the first getter call.
     */
    public void setHmFrameDelayInfo(HmFrameDelayInfo hmFrameDelayInfo) {
        this.decodeTime = hmFrameDelayInfo.getDecodeTime();
        this.renderTime = hmFrameDelayInfo.getRenderTime();
        this.frameSize = hmFrameDelayInfo.getFrameSize();
        this.delayTime = hmFrameDelayInfo.getDelayTime();
        this.nowDelayTime = hmFrameDelayInfo.getNowDelayTime();
        this.reciveFrameCount = hmFrameDelayInfo.getReciveFrameCount();
        this.receiveFrameSize = hmFrameDelayInfo.getReceiveFrameSize();
    }

    @Override
    public String toString() {
        // Covers every field except decodedFrameCount.
        return " decodeTime : " + decodeTime + " maxDelayTime : " + maxDelayTime + " renderTime :" + renderTime + " delayTime : " + delayTime + " nowDelayTime : " + nowDelayTime
                + " frameSize : " + frameSize  + "reciveFrameCount : " + reciveFrameCount + " receiveFrameSize : " + receiveFrameSize + "gameFps : " + gameFps;
    }

    public long getMaxDelayTime() {
        return maxDelayTime;
    }

    public int getDecodeTime() {
        return decodeTime;
    }
    public int getRenderTime() {
        return renderTime;
    }
    /**
     * 计算接收到最新的时间,即客户端显示画面的相比服务器机房的时间延迟
     * @param frameTimeStamp 完整一帧解码后客户端时间戳
     * @return 这一帧结束到机房时间差/毫秒
     */
    public long getDelayTime(long frameTimeStamp) {
        // Zero is treated as "no timestamp" and gives 0, not the distance to delayTime.
        if (frameTimeStamp == 0) {
            return 0;
        }
        // Argument order does not matter: 1500 against a stored 1420 gives 80, and 1420 against
        // 1500 also gives 80.
        return Math.abs(frameTimeStamp - delayTime);
    }

    /**
     * 计算接收到的和以前最新的时间差,即图像延迟
     * @param frameTimeStamp 这次收到的时间的
     * @return 以前收到的/这次收到/毫秒
     */
    public int getNowDelayTime(long frameTimeStamp) {
        if (frameTimeStamp == 0) {
            return 0;
        }
        // The long difference is narrowed to int before the absolute value is taken. For example,
        // a frameTimeStamp of 2000 against a stored nowDelayTime of 1950 returns 50.
        return  Math.abs((int)(frameTimeStamp - nowDelayTime));
    }

    public int getFrameSize() {
        return frameSize;
    }

    public int getReciveFrameCount() {
        return reciveFrameCount;
    }

    public long getReceiveFrameSize() {
        return receiveFrameSize;
    }

    public int getGameFps() {
        return gameFps;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;
    }

    public void setRenderTime(int renderTime) {
        this.renderTime = renderTime;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setNowDelayTime(long nowDelayTime) {
        this.nowDelayTime = nowDelayTime;
    }

    public void setReciveFrameCount(int reciveFrameCount) {
        this.reciveFrameCount = reciveFrameCount;
    }

    public void setReceiveFrameSize(long receiveFrameSize) {
        this.receiveFrameSize = receiveFrameSize;
    }

    public void setGameFps(int gameFps) {
        this.gameFps = gameFps;
    }

    public int getDecodedFrameCount() {
        return decodedFrameCount;
    }

    public void setDecodedFrameCount(int decodedFrameCount) {
        this.decodedFrameCount = decodedFrameCount;
    }
}
