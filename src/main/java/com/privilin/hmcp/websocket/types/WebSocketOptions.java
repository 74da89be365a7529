package com.privilin.hmcp.websocket.types;

/**
 * Heartbeat and TLS settings of a WebSocketConnection. An auto-ping interval of 0 sends no pings.
 */
public class WebSocketOptions {
    private int mAutoPingInterval;
    private int mAutoPingTimeout;
    private int mAutoPingTimeoutCountMax = 1;
    private String[] mTLSEnabledProtocols;

    /**
     * Seconds between two pings.
     */
    public void setAutoPingInterval(int seconds) {
        mAutoPingInterval = seconds;
    }

    public int getAutoPingInterval() {
        return mAutoPingInterval;
    }

    /**
     * Seconds a pong may take before the ping counts as missed. 0 never counts a miss.
     */
    public void setAutoPingTimeout(int seconds) {
        mAutoPingTimeout = seconds;
    }

    public int getAutoPingTimeout() {
        return mAutoPingTimeout;
    }

    /**
     * Missed pongs in a row after which the connection counts as lost.
     */
    public void setAutoPingTimeoutCountMax(int count) {
        mAutoPingTimeoutCountMax = count;
    }

    public int getAutoPingTimeoutCountMax() {
        return mAutoPingTimeoutCountMax;
    }

    /**
     * Protocols enabled on wss sockets, e.g. {"TLSv1.2"}; null keeps the platform default.
     */
    public void setTLSEnabledProtocols(String[] protocols) {
        mTLSEnabledProtocols = protocols;
    }

    public String[] getTLSEnabledProtocols() {
        return mTLSEnabledProtocols;
    }
}
