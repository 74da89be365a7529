/*
 * Failure report of a get-cloud-service V2 (211) request. It holds the error, HTTP status and
 * timeout data of ReportBaseFailed plus the streamType and apkType of the request. These are the
 * same fields ReportGetCloudService2 reports, so start, success and failure line up field by
 * field.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportGetCloudService2Failed extends ReportBaseFailed implements Serializable {

    public String streamType;
    public String apkType;

    public ReportGetCloudService2Failed(String errorCode, String errorMsg, int httpStatusCode, String httpMsg, int timeoutMS,
                                        String streamType, String apkType) {
        // The five shared values go to ReportBaseFailed, and the two request strings follow the
        // timeout in the argument list, so callers must keep that order.
        super(errorCode, errorMsg, httpStatusCode, httpMsg, timeoutMS);
        this.streamType = streamType;
        this.apkType = apkType;
    }

    @Override
    public String toString() {
        return "ReportGetCloudService2Failed{" +
                "streamType='" + streamType + '\'' +
                ", apkType='" + apkType + '\'' +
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
