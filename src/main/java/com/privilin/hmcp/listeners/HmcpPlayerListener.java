package com.privilin.hmcp.listeners;

import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;

/**
 * Main player listener of the application. A Context that implements it becomes the default
 * listener of a BaseVideoView.
 */
public interface HmcpPlayerListener {
    /**
     * Player status as a JSON string (status code and data).
     */
    void HmcpPlayerStatusCallback(String statusJson);

    void onCloudDeviceStatus(String status);

    void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status);

    void onInterceptIntent(String intentData);

    void onPermissionNotGranted(String permission);

    void onMessage(String message);

    void onInputDevice(int deviceType, int dataType);

    void onPlayerError(String errorCode, String errorMsg);

    void onError(ErrorType errorType, String errorMsg);
}
