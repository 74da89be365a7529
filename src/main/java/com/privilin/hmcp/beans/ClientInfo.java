/*
 * Client identity sent with requests. fastjson writes accessKeyId under accessKeyID and channelId
 * under channel; the other two fields keep their field names.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ClientInfo implements Serializable {
    /**
     * 接入id
     **/
    @JSONField(name = "accessKeyID")
    public String accessKeyId;
    /**
     * sdk版本号
     **/
    public String sdkVersion;
    /**
     * 渠道ID
     **/
    @JSONField(name = "channel")
    public String channelId;
    /**
     * 客户端包名
     */
    public String clientPkgName;
}
