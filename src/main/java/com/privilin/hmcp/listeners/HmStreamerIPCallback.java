package com.privilin.hmcp.listeners;

/**
 * Set on a video view through setHmStreamerIPCallback.
 */
public interface HmStreamerIPCallback {
}
