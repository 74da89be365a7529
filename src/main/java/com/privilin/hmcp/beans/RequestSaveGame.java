/*
 * Save-game request parameters: package, channel, environment type and user info.
 */
package com.privilin.hmcp.beans;

public class RequestSaveGame implements IParameter {

    public String pkgName;

    public String appChannel;

    /**
     * 测试环境类型
     */
    public String envType;

    public UserInfo2 userInfo;
}
