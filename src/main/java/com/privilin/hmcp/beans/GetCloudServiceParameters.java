/*
 * fastjson serializes the public fields under their Java names, except where @JSONField renames
 * them: appName becomes pakName, cloudId becomes cid and signature becomes sign. Because the class
 * is an IParameter, it is also Serializable.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 创建云服务实例的请求参数
 */
public class GetCloudServiceParameters implements IParameter {

    public int appId;

    /**
     * 渠道id
     */
    public String appChannel;

    /**
     * 包名
     */
    @JSONField(name = "pakName")
    public String appName;

    /**
     * 云应用Id
     */
    @JSONField(name = "cid")
    public String cloudId;

    /**
     * 优先级
     */
    public int priority;

    public String payStr;

    /**
     * 是否流媒体回放
     */
    public boolean isArchive;

    /**
     * 方向模式 1=横屏模式 0=竖屏模式
     */
    public int orientation;

    /**
     * '客户端类型，0：大屏，1：手机端，2：平板端，3：电视端'
     */
    public int clientType;

    /**
     * 拖延时间
     */
    public long playingTime;

    /**
     * Nothing here validates fields or sets defaults beyond Java's, so an unset int goes out as 0
     * and an unset string is null.
     */
    public String resolution;// 分辨率
    public int bitRate;// 码率
    public String routingIp;
    public int opType;
    public String envType;// 游戏业务场景
    public int confirm;

    public boolean syncRefresh;

    // 需要查询云机房的途径
    public String clientISP;// 用户运营商标志
    public String clientProvince;
    public String clientCity;

    public String  knockKnock;
    public String viewResolution;

    /**
     * sign 防盗用签名
     */
    @JSONField(name = "sign")
    public String signature;

}
