/*
 * Failure report of a configure request. It holds the shared error code and message, HTTP status
 * and message, and timeout from ReportBaseFailed, plus the app channel and package name that
 * ReportGetConfig reports when the request starts.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportGetConfigInfoFailed extends ReportBaseFailed implements Serializable {

    public String appChannel;
    public String packageName;

    public ReportGetConfigInfoFailed(String errorCode, String errorMsg, int httpStatusCode, String httpMsg, int timeoutMS,
                                     String appChannel, String packageName) {
        // The superclass takes the five shared values, and appChannel then packageName follow the
        // timeout, so these two adjacent strings must be passed in this order.
        super(errorCode, errorMsg, httpStatusCode, httpMsg, timeoutMS);
        this.appChannel = appChannel;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "ReportGetConfigInfoFailed{" +
                "appChannel='" + appChannel + '\'' +
                ", packageName='" + packageName + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", httpStatusCode=" + httpStatusCode +
                ", httpMsg='" + httpMsg + '\'' +
                ", timeoutMS=" + timeoutMS +
                ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
