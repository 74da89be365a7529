/*
 * Holds a system config notification as four strings: the notify payload, a cli value, the socket
 * id and a timestamp. They sit behind getters and setters, and toString prints each one for logs.
 */
package com.privilin.hmcp.beans;

public class HmSysNotify {
    /**
     * The fields are package-private, so other classes in this package can read and write them
     * without the accessors.
     */
    String hm_sys_config_notify;
    String cli;
    String socketId;
    /**
     * The timestamp is stored as text, so callers must parse it before doing arithmetic with it.
     */
    String currentTimeMillis;

    public String getSocketId() {
        return socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public String getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public void setCurrentTimeMillis(String currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
    }

    public String getCli() {
        return cli;
    }

    public void setCli(String cli) {
        this.cli = cli;
    }

    public String getHm_sys_config_notify() {
        return hm_sys_config_notify;
    }

    public void setHm_sys_config_notify(String hm_sys_config_notify) {
        this.hm_sys_config_notify = hm_sys_config_notify;
    }

    @Override
    public String toString() {
        return "HmSysNotify{" +
                "hm_sys_config_notify='" + hm_sys_config_notify + '\'' +
                ", cli='" + cli + '\'' +
                ", socketId='" + socketId + '\'' +
                ", currentTimeMillis='" + currentTimeMillis + '\'' +
                '}';
    }

}
