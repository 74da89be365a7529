/*
 * Result of the cloud id call. It maps cidId, sign and msgServInfo onto differently named fields,
 * and it also holds a secret key and resolution options.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CloudIdResult extends BaseResult {
    /**
     * cid
     */
    @JSONField(name = "cidId")
    public String cloudId;
    @JSONField(name = "sign")
    public String signature;
    @JSONField(name = "msgServInfo")
    public MessageServerInfo messageServerInfo;
    @JSONField(name = "secretKey")
    public String secretKey;
    public List<ResolutionInfo> resolutionInfo;


    /**
     * The message server IP, port and socket URL are added only when messageServerInfo is
     * non-null, so the method does not dereference a null object.
     */
    @Override
    public String toString() {
        String text = "CloudIdResult{ " + super.toString() + ", cloudId = " + cloudId + ", signature = "+signature
                + ", secretKey = " + secretKey +", resolutionInfo = " + resolutionInfo;
        if(messageServerInfo != null) {
            text += ", ip: " + messageServerInfo.serverIp + ", serverPort = " + messageServerInfo.serverPort + ", socketUrl = " + messageServerInfo.socketUrl + "}";
        }
        return text;
    }
}
