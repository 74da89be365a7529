/*
 * Request parameters made up of an environment type and the user info.
 */
package com.privilin.hmcp.beans;

public class RequestCheckPlayingGame implements IParameter {

    public String envType;

    public UserInfo2 userInfo;
}
