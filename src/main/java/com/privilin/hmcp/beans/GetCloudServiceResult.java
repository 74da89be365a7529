/*
 * Adds to BaseResult a status, a command id, a change reason and optional WebRTC or CDN stream
 * details.
 */
package com.privilin.hmcp.beans;

public class GetCloudServiceResult extends BaseResult {
    public int status;
    public String resultId; // 标识一条命令
    public String stateChangeReason; // 状态变化的原因
    public WebRtcInfo wWebRtcInfo; // Webrtc相关信息，可能为null
    public PlayStreamPayloadData addressInfo; // cdn推流信息，可能为null
}
