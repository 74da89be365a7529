package com.privilin.hmcp.enums;

/**
 * Requested orientation of the game screen. LANDSCAPE is sent as 0 and any other value as 1.
 */
public enum ScreenOrientation {
    LANDSCAPE,
    PORTRAIT
}
