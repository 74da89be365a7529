package com.privilin.hmcp.listeners;

public interface OnIdcQueryCallBackListener {
    /**
     * Delivers the url and the ip of the special-info reply, in that order.
     */
    void success(String nodes, String idc);

    void fail(String message);
}
