/*
 * Report bean pairing an error code with its message. It inherits the event version "1.0" from
 * ReportEventDataVer and, unlike the failure reports, carries no HTTP status, timeout or retry
 * count.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * An error with a code (may be empty) and a message.
 */
public class ReportBaseError extends ReportEventDataVer implements Serializable {

    public String errorCode;
    public String errorMsg;

    public ReportBaseError(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ReportBaseError{" +
                "errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
