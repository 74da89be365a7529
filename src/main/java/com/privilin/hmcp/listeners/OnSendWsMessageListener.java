/*
 * Reports whether sending a websocket message succeeded, or the failure reason.
 */
package com.privilin.hmcp.listeners;

public interface OnSendWsMessageListener {
    void sendWsMessageSuccess();
    void sendWsMessageFail(String error);
}
