/*
 * Reports the outcome of sending a message as a boolean plus text.
 */
package com.privilin.hmcp.listeners;

public interface OnSendMessageListener {
    void result(boolean result, String msg);


}
