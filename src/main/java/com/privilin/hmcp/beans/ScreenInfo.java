package com.privilin.hmcp.beans;

// Screen Size
public class ScreenInfo {

    /**
     * Resolution and dpi are both kept as strings.
     */
    public String resolution;

    /**
     * 屏幕的dpi
     */
    public String dpi;
}
