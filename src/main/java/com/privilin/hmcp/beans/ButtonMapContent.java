/*
 * Key-mapping settings: a list of ButtonMappings plus a version and display and mode switches. It
 * has only a no-argument constructor and public fields.
 */
package com.privilin.hmcp.beans;

import java.util.List;

public class ButtonMapContent {
    public List<ButtonMappings> buttonMappingsList;
    public String version;
    public boolean isJoypad2Dpad;
    public boolean defaultMouseMode;
    public boolean showTips;
    public boolean showMaps;
    public boolean showTipsWindow;

    public ButtonMapContent() {
    }
}
