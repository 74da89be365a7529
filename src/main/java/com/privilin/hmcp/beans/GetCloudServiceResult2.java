/*
 * Adds to BaseResult the instance id, signing, stream and message-server details returned when a
 * cloud service is granted. toString appends a subset of them to the BaseResult text.
 */
package com.privilin.hmcp.beans;

/**
 * 申请云服务的结果
 */
public class GetCloudServiceResult2 extends BaseResult {

    /**
     * 云服务机id
     */
    public String cid;
    public String sign;
    public String streamType;
    public String apkType;
    public MessageServerInfo msgServInfo; // 建立连接的信息
    public String secretKey;
    public String resolutionId; // 分辨率的id
    public String stateChangeReason;
    public String minimumBitRate; // 支持的最低码率
    public WebRtcInfo webRtcInfo;
    
    public PlayStreamPayloadData addressInfo;
    public String resultErrorMsg;

    @Override
    public String toString() {
        String text = "GetCloudServiceResult2{ " + super.toString() +
                ", cloudId = " + cid +
                ", secretKey = " + secretKey +
                ", resolutionId = " + resolutionId;
        // The server ip, port and socket URL are appended only when msgServInfo is non-null, and
        // the closing brace belongs to that branch.
        if (msgServInfo != null) {
            text += ", ip: " + msgServInfo.serverIp + ", serverPort = " + msgServInfo.serverPort
                    + ", socketUrl = " + msgServInfo.socketUrl + "}";
        }
        return text;
    }
}
