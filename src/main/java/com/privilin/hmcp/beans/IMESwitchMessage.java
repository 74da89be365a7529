package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSON;

/**
 * An IME switch on the ws server: sent as {"event":"<ime id>","type":"switch_ime"}; the reply
 * echoes the event with code "1" on success, or another code and a message.
 */
public class IMESwitchMessage {
    private String type = "switch_ime";
    private String event;
    private String code;
    public String message;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The message as sent on the socket.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
