/*
 * Reports a save game request: a boolean result on success, otherwise error text.
 */
package com.privilin.hmcp.listeners;

public interface OnSaveGameCallBackListener {

    void fail(String error);

    void success(boolean result);

}
