/*
 * Action header for fastjson requests, where each field is written under its @JSONField key rather
 * than its Java name. For example, actionId is written as actId, deviceId as did and transactionId
 * as transId.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ActionInfo implements Serializable {
    /**
     * 动作类型
     */
    @JSONField(name = "actId")
    public int actionId;
    /**
     * sdk类型
     */
    @JSONField(name = "sdkType")
    public int sdkType;
    /**
     * 加密模式
     **/
    @JSONField(name = "random")
    public String randomKey;
    /**
     * 终端ID
     **/
    @JSONField(name = "did")
    public String deviceId;
    /**
     * SN码
     **/
    @JSONField(name = "transId")
    public String transactionId;
    /**
     * 协议版本
     **/
    @JSONField(name = "protocol")
    public String protocolVersion;
    /**
     * tranId 使用字符串类型
     */
    @JSONField(name = "clientTransId")
    public String clientTransId;
}
