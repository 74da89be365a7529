package com.privilin.hmcp.beans;

/**
 * The accessors give the short fields their meaning: pos and pts are ping2 and pong cost, aps and
 * apt are access ping, aps2 and apt2 are input ping.
 */
public class WebSocketConfig {
    private int pos;
    private int pts;
    private int trace;
    /**
     * Access ping defaults to an interval of 10 with at most 3 timeouts. Every other setting
     * starts at 0.
     */
    private int aps = 10;
    private int apt = 3;
    private int aps2;
    private int apt2;

    public WebSocketConfig() {

    }

    /**
     * This copies field by field, so a new field must be added here too, or copies keep its
     * default.
     */
    public WebSocketConfig(WebSocketConfig other) {
        pos = other.pos;
        pts = other.pts;
        trace = other.trace;
        aps = other.aps;
        apt = other.apt;
        aps2 = other.aps2;
        apt2 = other.apt2;
    }


    public int getPing2Interval() {
        return pos;
    }

    public void setPing2Interval(int ping2Interval) {
        this.pos = ping2Interval;
    }

    public int getInstancePingPongCost() {
        return pts;
    }

    public void setInstancePingPongCost(int instancePingPongCost) {
        this.pts = instancePingPongCost;
    }

    public int getTrace() {
        return trace;
    }

    public void setTrace(int trace) {
        this.trace = trace;
    }

    public int getAccessPingInterval() {
        return aps;
    }

    public void setAccessPingInterval(int accessPingInterval) {
        this.aps = accessPingInterval;
    }

    public int getAccessPingTimeoutCountMax() {
        return apt;
    }

    public void setAccessPingTimeoutCountMax(int accessPingTimeoutCountMax) {
        this.apt = accessPingTimeoutCountMax;
    }

    public int getInputPingInterval() {
        return aps2;
    }

    public void setInputPingInterval(int inputPingInterval) {
        this.aps2 = inputPingInterval;
    }

    public int getInputPingTimeoutCountMax() {
        return apt2;
    }

    public void setInputPingTimeoutCountMax(int inputPingTimeoutCountMax) {
        this.apt2 = inputPingTimeoutCountMax;
    }
}
