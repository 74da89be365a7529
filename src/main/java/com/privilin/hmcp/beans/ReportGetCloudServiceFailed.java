/*
 * Failure report of a get-cloud-service (201) request. It holds ReportBaseFailed's error code and
 * message, HTTP status and message, and timeout, plus the confirm and opType values that
 * ReportGetCloudService reports at the start.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportGetCloudServiceFailed extends ReportBaseFailed implements Serializable {

    public int confirm;
    public int opType;

    public ReportGetCloudServiceFailed(String errorCode, String errorMsg, int httpStatusCode, String httpMsg, int timeoutMS,
                                       int confirm, int opType) {
        // The shared failure data goes to the superclass, and confirm and opType come last in the
        // argument list.
        super(errorCode, errorMsg, httpStatusCode, httpMsg, timeoutMS);
        this.confirm = confirm;
        this.opType = opType;
    }

    @Override
    public String toString() {
        return "ReportGetCloudServiceFailed{" +
                "confirm=" + confirm +
                ", opType=" + opType +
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
