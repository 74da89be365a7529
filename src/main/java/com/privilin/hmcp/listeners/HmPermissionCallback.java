package com.privilin.hmcp.listeners;

/**
 * Kept per permission key by HmPermissionHandler.request until the permission is handled.
 */
public interface HmPermissionCallback {
}
