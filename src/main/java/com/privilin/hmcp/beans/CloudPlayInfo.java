/*
 * Keeps one flag per stage of a cloud play connection, plus ping and pong counters. toStatusCode
 * turns the first stage that has not completed into a status code and stores it in
 * reportStatusCode. The access and instance socket states are not kept as flags: they are read
 * live from the WebSocketManager, so setWebSocketManager must be called first. Without it,
 * toStatusCode gives "" and logs an error event. reset clears a session, syncStatus copies one
 * session's state into another, and disable turns off status codes.
 */
package com.privilin.hmcp.beans;

import android.util.Log;

import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.LogUtils;

public class CloudPlayInfo {
    /**
     * GetStreamUrl 是否成功
     */
    public boolean isGetStreamUrlSuccess = false;
    /**
     * GetCloudService 是否成功
     */
    public boolean isGetCloudServiceSuccess = false;
    /**
     * op5是否成功
     */
    public boolean isGetOperationFiveSuccess = false;
    /**
     * 打开遮罩是否成功
     */
    public boolean isTurnOnVideoSuccess = false;
    /**
     * 视频流连接是否成功
     */
    public boolean isVideoConnectSuccess = false;
    /**
     * 音频流连接是否成功
     */
    public boolean isAudioConnectSuccess = false;
    /**
     * 是否信令通信成功
     */
    public boolean isSignalConnectSuccess = false;
    /**
     * 是否收到offer
     */
    public boolean isReceiveOffer = false;
    /**
     * 是否发送answer
     */
    public boolean isSendAnswer = false;
    /**
     * 是否发送candidate
     */
    public boolean isSendCandidate = false;
    /**
     * 是否接收candidate
     */
    public boolean isReceiveCandidate = false;
    /**
     * webrtc是否完成连接
     */
    public boolean isWebrtcConnectSuccess = false;
    /**
     * webrtc连接是否失败
     */
    public boolean isWebrtcConnectFailed = false;
    /**
     * webrtc连接是否超时
     */
    public boolean isWebrtcConnectTimeout = false;
    /**
     * 首帧是否到达
     */
    public boolean isFirstFrameArrival = false;

    /**
     * App应用配置的流类型是否跟服务端返回一致
     */
    public boolean isMatchStreamType = true;
    /**
     * ping次数
     */
    public int pingCount = 0;
    /**
     * pong次数
     */
    public int pongCount = 0;

    /**
     * Checked by toStatusCode and toString for the access and instance socket states. syncStatus
     * does not copy it.
     */
    protected WebSocketManager webSocketManager;

    /**
     * 用于埋点时的statusCode
     */
    public String reportStatusCode = "";

    /**
     * 为false时toStatusCode返回空字符串
     */
    protected boolean isStatusCodeEnable = true;

    public void setWebSocketManager(WebSocketManager webSocketManager) {
        this.webSocketManager = webSocketManager;
    }

    /**
     * Without a manager this returns Object's default text. With one, it calls toStatusCode, which
     * also changes reportStatusCode as a side effect of printing.
     */
    @Override
    public String toString() {
        String text = super.toString();
        try {
            if(webSocketManager != null) {
                text = "code : " + this.toStatusCode()
                        + "\n" +
                        "211、201成功 : " + this.isGetCloudServiceSuccess
                        + "\n" +
                        "Access长连接成功 : " + this.webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)
                        + "\n" +
                        "乒乓是否正常 : " + this.isPingPongNormal()
                        + "ping : " + this.pingCount
                        + " pong : " + this.pongCount
                        + "\n" +
                        "获取流地址成功 : " + this.isGetStreamUrlSuccess
                        + "\n" +
                        "视频流连接成功 : " + this.isVideoConnectSuccess
                        + "\n" +
                        "音频流连接成功 : " + this.isAudioConnectSuccess
                        + "\n" +
                        "Input长连接成功 : " + this.webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)
                        + "\n" +
                        "op5成功 : " + this.isGetOperationFiveSuccess
                        + "\n" +
                        "打开遮罩成功 : " + this.isTurnOnVideoSuccess;
            }

        } catch (Exception e) {

        }

        return text;
    }

    /**
     * 云机连接过程返回错误码使用
     */
    public String toStatusCode(){
        // Checks run in order and the first unmet one wins. Before a stream URL, the blame goes to
        // cloud service, then stream type, then the access socket, then ping-pong, else 100999004.
        // After it, the first unmet of video, audio or instance socket picks the code, else
        // 100999008.
        String statusCode = "";
        // Returns before reportStatusCode is touched, so the last stored code remains.
        if(!isStatusCodeEnable){
            return "";
        }
        // Apart from isPingPongNormal, only the socket queries below depend on the manager; if it
        // is missing, no flag is checked at all.
        if(webSocketManager!= null) {
            try {
                if(!isGetStreamUrlSuccess){
                    if(!isGetCloudServiceSuccess){
                        statusCode = "100999001";
                    }else if(!isMatchStreamType){
                        statusCode = "100999009";
                    }else if(!webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)){
                        statusCode = "100999002";
                    }else if(!isPingPongNormal()){
                        statusCode = "100999003";
                    }else {
                        // Example: cloud service ok, stream type matches, access socket connected,
                        // and ping equals pong at 4 and 4, but still no stream URL, which gives
                        // 100999004.
                        statusCode = "100999004";
                    }
                }else if(!isVideoConnectSuccess){
                    statusCode = "100999005";
                }else if(!isAudioConnectSuccess){
                    // Example: stream URL and video are done, but audio is not, which gives
                    // 100999006.
                    statusCode = "100999006";
                }else if(!webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)){
                    statusCode = "100999007";
                }else {
                    statusCode = "100999008";
                }

            } catch (Exception e) {
                // A throw can come only from a condition, which is evaluated before any
                // assignment, so statusCode is still "" when it is stored below.
                CountlyUtil.recordErrorEvent("CloudPlayInfo toStatusCode error : " + Log.getStackTraceString(e));
            }
        }else {
            CountlyUtil.recordErrorEvent("CloudPlayInfo toStatusCode : webSocketManager null ");
        }
        this.reportStatusCode = statusCode;
        return statusCode;
    }

    /**
     * 重置状态
     */
    public void reset(){
        LogUtils.d("cloudPlayInfo","reset()");
        isGetStreamUrlSuccess = false;
        isGetCloudServiceSuccess = false;
        isGetOperationFiveSuccess = false;
        isTurnOnVideoSuccess = false;
        isVideoConnectSuccess = false;
        isAudioConnectSuccess = false;
        isSignalConnectSuccess = false;
        isReceiveOffer = false;
        isSendAnswer = false;
        isSendCandidate = false;
        isReceiveCandidate = false;
        isWebrtcConnectSuccess = false;
        isWebrtcConnectFailed = false;
        isWebrtcConnectTimeout = false;
        isFirstFrameArrival = false;
        isMatchStreamType = true;
        pingCount = 0;
        pongCount = 0;
        reportStatusCode = "";
    }

    public void disable(){
        isStatusCodeEnable = false;
    }

    /**
     * Normal means both counts are nonzero and equal. For example, 3 and 3 gives true, 3 and 2
     * gives false, and 0 and 0 gives false.
     */
    public boolean isPingPongNormal(){
        LogUtils.d("cloudPlayInfo","pingCount : "+pingCount+"pongCount : "+pongCount);
        return pingCount != 0 && pongCount != 0 && pingCount == pongCount;
    }

    /**
     * Copies every flag, both counters and reportStatusCode from the argument, but not
     * webSocketManager or isStatusCodeEnable. A null argument throws NullPointerException.
     */
    public void syncStatus(CloudPlayInfo cloudPlayInfo){
        this.isGetStreamUrlSuccess = cloudPlayInfo.isGetStreamUrlSuccess;
        this.isGetCloudServiceSuccess = cloudPlayInfo.isGetCloudServiceSuccess;
        this.isGetOperationFiveSuccess = cloudPlayInfo.isGetOperationFiveSuccess;
        this.isTurnOnVideoSuccess = cloudPlayInfo.isTurnOnVideoSuccess;
        this.isVideoConnectSuccess = cloudPlayInfo.isVideoConnectSuccess;
        this.isAudioConnectSuccess = cloudPlayInfo.isAudioConnectSuccess;
        this.isSignalConnectSuccess = cloudPlayInfo.isSignalConnectSuccess;
        this.isReceiveOffer = cloudPlayInfo.isReceiveOffer;
        this.isSendAnswer = cloudPlayInfo.isSendAnswer;
        this.isSendCandidate = cloudPlayInfo.isSendCandidate;
        this.isReceiveCandidate = cloudPlayInfo.isReceiveCandidate;
        this.isWebrtcConnectSuccess = cloudPlayInfo.isWebrtcConnectSuccess;
        this.isWebrtcConnectFailed = cloudPlayInfo.isWebrtcConnectFailed;
        this.isWebrtcConnectTimeout = cloudPlayInfo.isWebrtcConnectTimeout;
        this.isFirstFrameArrival = cloudPlayInfo.isFirstFrameArrival;
        this.isMatchStreamType = cloudPlayInfo.isMatchStreamType;
        this.pingCount = cloudPlayInfo.pingCount;
        this.pongCount = cloudPlayInfo.pongCount;
        this.reportStatusCode = cloudPlayInfo.reportStatusCode;
    }
}
