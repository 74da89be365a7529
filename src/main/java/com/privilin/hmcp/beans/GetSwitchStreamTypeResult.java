/*
 * Adds to BaseResult the new stream type plus the address, WebRTC and message-server details that
 * go with it. toString leaves out resolutionId and sign.
 */
package com.privilin.hmcp.beans;

public class GetSwitchStreamTypeResult extends BaseResult {
    public String streamType; // WEBRTC、CDN_RTMP
    public String apkType;
    public PlayStreamPayloadData addressInfo;
    public WebRtcInfo webRtcInfo;
    public String resolutionId; // 分辨率的id
    public MessageServerInfo msgServInfo; // 建立连接的信息
    public String sign;

    @Override
    public String toString() {
        return "GetSwitchStreamTypeResult{" +
                "addressInfo=" + addressInfo +
                ", webRtcInfo=" + webRtcInfo +
                ", msgServInfo=" + msgServInfo +
                ", streamType='" + streamType + '\'' +
                ", apkType='" + apkType + '\'' +
                '}';
    }
}
