/*
 * Result of the control call: sign, secret key, cid, message server details, configuration, and
 * app channel and package.
 */
package com.privilin.hmcp.beans;

public class ContronResult extends BaseResult {
    public String sign;
    public String secretKey;
    public String cid;
    public MsgServInfo msgServInfo;
    public ConfigureResult config;
    public String appChannel;
    public String pkgName;
}
