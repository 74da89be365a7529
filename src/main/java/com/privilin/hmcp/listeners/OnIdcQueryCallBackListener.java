package com.privilin.hmcp.listeners;

public interface OnIdcQueryCallBackListener {
    /**
     * nodes comes first, then idc; both are Strings, so swapping them still compiles.
     */
    void success(String nodes, String idc);

    void fail(String message);
}
