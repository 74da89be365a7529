/*
 * Builds one RTMP video delay sample from a FrameDelayInfo and the shared FrameNetDelayInfo
 * singleton, and stamps it with the wall-clock time of construction.
 */
package com.privilin.hmcp.rtmp.widgets.beans;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.BaseVideoView;

public class RtmpVideoDelayInfo extends VideoDelayInfo {
    protected int decodeType = BaseVideoView.DECODE_HARDWARE;   //解码类型

    public RtmpVideoDelayInfo(FrameDelayInfo info) {
        this.timeStamp = System.currentTimeMillis();
        this.netDelay = FrameNetDelayInfo.getInstance().getAvgNetMs();
        this.decodeDelay = info.getDecodeTime();
        this.renderDelay = info.getRenderTime();
        // This is the raw delay, corrected by the clock difference from FrameNetDelayInfo. Any
        // value under 10 ms, negatives included, gets half the ping-pong time added. For example,
        // tempDelay 4 with a ping-pong of 30 gives 30 / 2 + 4 = 19.
        long tempDelay = info.getDelayTime(FrameNetDelayInfo.getInstance().getClockDiffTime());
        if (tempDelay < 10) {
            this.delayTime = FrameNetDelayInfo.getInstance().getPingPongTime() / 2 + tempDelay;
            LogUtils.i("DebugDelayReport", " 感知延迟 delayMs = " + tempDelay + " & 校准后 = " + this.delayTime);
        } else {
            this.delayTime = tempDelay;
        }

        //播放时刻的延时
        int tempNowDelayTime = info.getNowDelayTime(FrameNetDelayInfo.getInstance().getClockDiffTime());
        // The delay measured at playback time gets the same under-10 ms correction.
        if (tempNowDelayTime < 10) {
            this.nowDelayTime = FrameNetDelayInfo.getInstance().getPingPongTime() / 2 + tempNowDelayTime;
            LogUtils.i("DebugDelayReport", " 感知延迟 delayMs = " + tempNowDelayTime + " & 校准后 = " + this.nowDelayTime);
        } else {
            this.nowDelayTime = tempNowDelayTime;
        }
        this.frameSize = info.getFrameSize();
        this.receiveFrameSize = info.getReceiveFrameSize();
        this.reciveFrameCount = info.getReciveFrameCount();
        this.gameFps = FrameNetDelayInfo.getInstance().getGamePtsFps();
        // clockDiffUse holds the ping-pong time that both corrections above used.
        this.clockDiffUse = FrameNetDelayInfo.getInstance().getPingPongTime();
    }

    public int getDecodeType() {
        return decodeType;
    }

    public void setDecodeType(int decodeType) {
        this.decodeType = decodeType;
    }

    @Override
    public String toString() {
        return "\n" +
                "网络耗时 ：" + netDelay + "ms" +
                "\n客户端帧率 ：" + videoFps + "帧" +
                "\n单帧延迟 ：" + delayTime + "ms" +
                "\n解码类型(1硬解0软解) ：" + decodeType +
                "\n客户端带宽 ：" + formatedSize(bitRate);
    }

    @Override
    public String getPacketsLostRate() {
        return "";
    }
}
