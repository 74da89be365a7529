package com.privilin.hmcp.enums;

/**
 * Whether the cloud player's soft keyboard is shown, as reported to HmcpPlayerListener.
 */
public enum CloudPlayerKeyboardStatus {
    CLOUD_PLAYER_KEYBOARD_STATUS_SHOW,
    CLOUD_PLAYER_KEYBOARD_STATUS_HIDE
}
