package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * The access (message) server of a cloud instance, JSON key "msgServInfo"; socketUrl is the
 * access WebSocket URL.
 */
public class MessageServerInfo implements Serializable {
    public String serverIp;
    public String serverPort;
    public String socketUrl;

    @Override
    public String toString() {
        return "MessageServerInfo{" +
                "serverIp='" + serverIp + '\'' +
                ", serverPort='" + serverPort + '\'' +
                ", socketUrl='" + socketUrl + '\'' +
                '}';
    }
}
