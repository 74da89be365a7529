/*
 * Reports a public IPv4 lookup: the data string on success, otherwise error text.
 */
package com.privilin.hmcp.listeners;

/**
 * 获取公网IPV4接口回调
 */
public interface OnGetPublicIPV4Listener {
    void success(String data);

    void fail(String error);
}
