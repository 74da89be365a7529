/*
 * Same four user fields as UserInfo but under other JSON keys: userId and token, while uLevel and
 * userType are shared with UserInfo.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfo2 implements Serializable{
    @JSONField(name = "userId")
    public String userId;
    @JSONField(name = "token")
    public String userToken;
    @JSONField(name = "uLevel")
    public int userLevel;
    public int userType;

    /**
     * Names the fields by their Java names, not their JSON keys, so userToken appears here for the
     * JSON key token.
     */
    @Override
    public String toString() {
        return "UserInfo2{" +
                "userId='" + userId + '\'' +
                ", userToken='" + userToken + '\'' +
                ", userLevel=" + userLevel +
                ", userType=" + userType +
                '}';
    }
}
