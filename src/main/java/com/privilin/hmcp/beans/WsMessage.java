/*
 * A message with a payload string and a mid string; toString returns its fastjson JSON form.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class WsMessage implements Serializable {

    public String payload;
    public String mid;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
