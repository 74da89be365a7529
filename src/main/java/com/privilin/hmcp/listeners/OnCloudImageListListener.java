/*
 * Reports a cloud image list request: a websocket string on success, otherwise error text.
 */
package com.privilin.hmcp.listeners;

public interface OnCloudImageListListener {
    void onSuccess(String websocket);

    void onError(String error);
}
