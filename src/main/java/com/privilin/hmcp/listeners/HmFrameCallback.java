/*
 * Receives one video frame encoded as a Base64 string.
 */
package com.privilin.hmcp.listeners;

public interface HmFrameCallback {
    void onFrame(String base64String);
}
