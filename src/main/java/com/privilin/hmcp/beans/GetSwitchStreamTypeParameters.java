/*
 * Carries the target stream type together with routing and user-location hints; fastjson sends
 * cloudId under the key cid. toString logs the type, the location fields and routingIp, but leaves
 * out cloudId and userInfo.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 动态切换协议的请求
 */
public class GetSwitchStreamTypeParameters implements IParameter {
    public String streamType; // WEBRTC、CDN_RTMP
    @JSONField(name = "cid")
    public String cloudId;

    public String routingIp;
    // 需要查询云机房的途径
    public String clientISP;// 用户运营商标志
    public String clientProvince;
    public String clientCity;

    //上层注册流程参数：对应GetCloudServiceParametersV2 userInfo字段
    public UserInfo2 userInfo;//用户信息

    @Override
    public String toString() {
        return "GetSwitchStreamTypeParameters{" +
                "streamType='" + streamType + '\'' +
                ", clientISP='" + clientISP + '\'' +
                ", clientProvince='" + clientProvince + '\'' +
                ", clientCity='" + clientCity + '\'' +
                ", routingIp='" + routingIp + '\'' +
                '}';
    }
}
