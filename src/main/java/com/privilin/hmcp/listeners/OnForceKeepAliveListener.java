package com.privilin.hmcp.listeners;

public interface OnForceKeepAliveListener {
    /**
     * @param result true when the request succeeded
     * @param msg    error description, empty on success
     */
    void onKeepAlive(boolean result, String msg);
}
