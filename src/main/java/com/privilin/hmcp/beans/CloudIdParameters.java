/*
 * Request parameters for the cloud id call. fastjson writes the channel field under the key CToken
 * and appName under pkgName.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

public class CloudIdParameters implements IParameter {
    /**
     * 机型ID
     */
    public int appId;
    public int accessKeyID;
    public UserInfo userInfo;
    /**
     * 用户Token
     **/
    @JSONField(name = "CToken")
    public String channel;
    @JSONField(name = "pkgName")
    public String appName;
    public String appChannel;
    /**
     * 过渡字段
     */
    public String cToken;

    public String envType;

    /**
     * 第三方准备的配置信息
     */
    public String configInfo;

    public String extraId;
}
