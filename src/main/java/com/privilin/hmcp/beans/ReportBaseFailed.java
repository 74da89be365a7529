/*
 * Holds the fields shared by the per-request failure reports. Each subclass passes the five common
 * values through this constructor and adds the fields that identify its own request. The event
 * version and retry count are inherited from ReportInfo, as toString reads both.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Base of the failure reports: the error code and message, the HTTP status and message, and the
 * timeout the request ran with.
 */
public class ReportBaseFailed extends ReportInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String errorCode;
    public String errorMsg;
    public int httpStatusCode;
    public String httpMsg;
    public int timeoutMS;

    /**
     * This is the only constructor and there is no no-argument form, so every subclass constructor
     * must call it with all five values.
     */
    public ReportBaseFailed(String errorCode, String errorMsg, int httpStatusCode, String httpMsg, int timeoutMS) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.httpStatusCode = httpStatusCode;
        this.httpMsg = httpMsg;
        this.timeoutMS = timeoutMS;
    }

    @Override
    public String toString() {
        return "ReportBaseFailed{" +
                "errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", httpStatusCode=" + httpStatusCode +
                ", httpMsg='" + httpMsg + '\'' +
                ", timeoutMS=" + timeoutMS +
                ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
