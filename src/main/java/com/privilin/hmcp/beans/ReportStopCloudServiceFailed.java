/*
 * Failure report that joins the cid, package name and app channel of ReportStopCloudService with
 * the error, HTTP and timeout details kept by ReportBaseFailed. toString lists the three
 * identifiers first, then the inherited error fields, the event version and the retry count. A log
 * line therefore shows which service failed before it shows why.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportStopCloudServiceFailed extends ReportBaseFailed implements Serializable {

    public String cid;
    public String pkgName;
    public String appChannel;

    /**
     * The first five arguments go to ReportBaseFailed in that order and the last three mirror
     * ReportStopCloudService.
     */
    public ReportStopCloudServiceFailed(String errorCode, String errorMsg, int httpStatusCode, String httpMsg, int timeoutMS, String cid, String pkgName, String appChannel) {
        super(errorCode, errorMsg, httpStatusCode, httpMsg, timeoutMS);
        this.cid = cid;
        this.pkgName = pkgName;
        this.appChannel = appChannel;
    }

    @Override
    public String toString() {
        // httpStatusCode, timeoutMS and retryRequestCount print without quotes; every string field
        // prints inside single quotes.
        return "ReportStopCloudServiceFailed{" +
                "cid='" + cid + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", appChannel='" + appChannel + '\'' +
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
