package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * The IME list exchange on the ws server: sent empty as the request
 * {"event":"ime_list","type":"switch_ime"}; the reply adds "list", the IME ids installed on the
 * instance (e.g. "com.heshle.holderime/.HMHolderKeyboard").
 */
public class IMEListMessage {
    private String type = "switch_ime";
    private String event = "ime_list";
    private List<String> list;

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

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * The message as sent on the socket.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
