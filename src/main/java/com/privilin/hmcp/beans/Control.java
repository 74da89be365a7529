package com.privilin.hmcp.beans;

import com.privilin.hmcp.enums.ScreenOrientation;

import java.io.Serializable;

/**
 * Parameters of contronPlay: the cloud id of the session to take over and the pin code its owner
 * got, the screen orientation and the language config.
 */
public class Control implements Serializable {
    public String cid;
    public String pinCode;
    public ScreenOrientation orientation;
    public String languageConfig;

    @Override
    public String toString() {
        return "Control{orientation=" + orientation + ", languageConfig='" + languageConfig + "'}";
    }
}
