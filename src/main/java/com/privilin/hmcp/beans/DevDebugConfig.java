/*
 * Debug switches for the websocket service and for order acknowledgements. All flags default to
 * false and the delay defaults to 3000.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class DevDebugConfig implements Serializable {
    private boolean ignoreEndOrderAck = false;
    private boolean ignoreStartOrderAck = false;
    /**
     * The delay value is kept apart from delayConnectWsService; its getter returns it whether or
     * not that flag is set.
     */
    private long delayConnectWsServiceTime = 3000L;
    private boolean delayConnectWsService = false;
    private boolean notConnectWsService = false;

    public DevDebugConfig() {
    }


    public boolean isDelayConnectWsService() {
        return this.delayConnectWsService;
    }

    public void setDelayConnectWsService(boolean delayConnectWsService) {
        this.delayConnectWsService = delayConnectWsService;
    }

    public long getDelayConnectWsServiceTime() {
        return this.delayConnectWsServiceTime;
    }

    public void setDelayConnectWsServiceTime(long delayConnectWsServiceTime) {
        this.delayConnectWsServiceTime = delayConnectWsServiceTime;
    }

    public boolean isNotConnectWsService() {
        return this.notConnectWsService;
    }

    public void setNotConnectWsService(boolean notConnectWsService) {
        this.notConnectWsService = notConnectWsService;
    }

    /**
     * Unlike the other getters, the two ack getters have no is or get prefix.
     */
    public boolean ignoreStartOrderAck() {
        return this.ignoreStartOrderAck;
    }

    public void setIgnoreStartOrderAck(boolean ignoreStartOrderAck) {
        this.ignoreStartOrderAck = ignoreStartOrderAck;
    }

    public boolean ignoreEndOrderAck() {
        return this.ignoreEndOrderAck;
    }

    public void setIgnoreEndOrderAck(boolean ignoreEndOrderAck) {
        this.ignoreEndOrderAck = ignoreEndOrderAck;
    }
}
