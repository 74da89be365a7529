/*
 * Reports whether a configuration step succeeded, or why it failed as text.
 */
package com.privilin.hmcp.listeners;

public interface OnConfigListener {
    void onSuccess();

    void onFail(String error);
}
