/*
 * Request parameters that name a cid together with its package, channel, environment type, user
 * info and cToken.
 */
package com.privilin.hmcp.beans;

public class RequestReleaseCid implements IParameter {

    /**
     * 包名
     */
    public String pkgName;

    public String appChannel;

    public String cid;

    /**
     * 测试环境类型
     */
    public String envType;

    public UserInfo2 userInfo;

    public String cToken;
}
