/*
 * Report sent when a configure (108) request starts, naming the app channel and package name it
 * was made for. ReportGetConfigInfoFailed repeats both fields on failure, and the event version
 * and retry count come from ReportInfo.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Start of a configure (108) request.
 */
public class ReportGetConfig extends ReportInfo implements Serializable {

    public String appChannel;
    public String packageName;

    public ReportGetConfig(String appChannel, String packageName) {
        this.appChannel = appChannel;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ReportGetConfig{" +
                "appChannel='" + appChannel + '\'' +
                ", packageName='" + packageName + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
