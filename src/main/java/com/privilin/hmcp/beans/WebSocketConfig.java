/*
 * Holds ping intervals, ping timeout counts, a ping-pong cost and a trace value as private ints
 * behind getters and setters. The access ping pair starts from WebSocketManager defaults, and the
 * other fields start at 0 until set. All fields are primitives, so the copy constructor gives a
 * snapshot that later setter calls on either object do not change.
 */
package com.privilin.hmcp.beans;

import com.privilin.hmcp.business.WebSocketManager;

/**
 * Ping and trace settings of the web sockets, taken from the meta values of the configure reply.
 */
public class WebSocketConfig {
    private int ping2Interval;
    private int instancePingPongCost;
    private int trace;
    /**
     * A config built with the no-arg constructor still has access ping values from
     * WebSocketManager; the input ping fields get no such default and stay 0.
     */
    private int accessPingInterval = WebSocketManager.PING_INTERVAL;
    private int accessPingTimeoutCountMax = WebSocketManager.PING_TIME_OUT_COUNT_MAX;
    private int inputPingInterval;
    private int inputPingTimeoutCountMax;

    public WebSocketConfig() {

    }

    /**
     * Copies all seven fields one by one, so a new field must be added here too or copies fall
     * back to its default; a null argument throws NullPointerException.
     */
    public WebSocketConfig(WebSocketConfig other) {
        ping2Interval = other.ping2Interval;
        instancePingPongCost = other.instancePingPongCost;
        trace = other.trace;
        accessPingInterval = other.accessPingInterval;
        accessPingTimeoutCountMax = other.accessPingTimeoutCountMax;
        inputPingInterval = other.inputPingInterval;
        inputPingTimeoutCountMax = other.inputPingTimeoutCountMax;
    }


    public int getPing2Interval() {
        return ping2Interval;
    }

    public void setPing2Interval(int ping2Interval) {
        this.ping2Interval = ping2Interval;
    }

    public int getInstancePingPongCost() {
        return instancePingPongCost;
    }

    public void setInstancePingPongCost(int instancePingPongCost) {
        this.instancePingPongCost = instancePingPongCost;
    }

    public int getTrace() {
        return trace;
    }

    public void setTrace(int trace) {
        this.trace = trace;
    }

    public int getAccessPingInterval() {
        return accessPingInterval;
    }

    public void setAccessPingInterval(int accessPingInterval) {
        this.accessPingInterval = accessPingInterval;
    }

    public int getAccessPingTimeoutCountMax() {
        return accessPingTimeoutCountMax;
    }

    public void setAccessPingTimeoutCountMax(int accessPingTimeoutCountMax) {
        this.accessPingTimeoutCountMax = accessPingTimeoutCountMax;
    }

    public int getInputPingInterval() {
        return inputPingInterval;
    }

    public void setInputPingInterval(int inputPingInterval) {
        this.inputPingInterval = inputPingInterval;
    }

    public int getInputPingTimeoutCountMax() {
        return inputPingTimeoutCountMax;
    }

    public void setInputPingTimeoutCountMax(int inputPingTimeoutCountMax) {
        this.inputPingTimeoutCountMax = inputPingTimeoutCountMax;
    }
}
