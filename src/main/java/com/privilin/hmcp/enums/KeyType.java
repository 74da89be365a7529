package com.privilin.hmcp.enums;

/**
 * Keys an application can send to the cloud instance with sendKeyEvent.
 */
public enum KeyType {
    KEY_BACK
}
