package com.privilin.hmcp.beans;

/**
 * Camera permission settings. permissionCheckEachTimeServer comes from the meta
 * "open_camera_permission_check_by_server" (> 0): the app is asked for the permission on every
 * camera open, including a repeated request for the same key.
 */
public class CameraConfig {
    public boolean permissionCheckEachTimeServer;

    public boolean allowPermissionCheck() {
        return permissionCheckEachTimeServer;
    }
}
