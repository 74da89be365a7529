package com.privilin.hmcp.listeners;

public interface HmPermissionHandler {
    /**
     * Asks for the permission named by key; false when the request was not taken.
     */
    boolean request(String key, HmPermissionCallback callback);
}
