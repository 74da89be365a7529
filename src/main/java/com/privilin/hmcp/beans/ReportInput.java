/*
 * Event payload that records an input URL alongside the event version from ReportEventDataVer;
 * toString prints the version before the URL.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportInput extends ReportEventDataVer implements Serializable {

    public String inputUrl;

    public ReportInput(String inputUrl) {
        this.inputUrl = inputUrl;
    }

    @Override
    public String toString() {
        return "ReportInput{" +
                "eventDataVer='" + eventDataVer + '\'' +
                ", inputUrl='" + inputUrl + '\'' +
                '}';
    }
}
