/*
 * User identity for fastjson: the JSON keys uId, uToken and uLevel map to the longer field names,
 * and userType keeps its own name.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfo implements Serializable{
    @JSONField(name = "uId")
    public String userId;
    @JSONField(name = "uToken")
    public String userToken;
    @JSONField(name = "uLevel")
    public int userLevel;
    public int userType;
}
