/*
 * Reports a game uid update: a boolean result on success, otherwise error text.
 */
package com.privilin.hmcp.listeners;

public interface OnUpdataGameUIDListener {
    void success(boolean result);

    void fail(String error);
}
