/*
 * Report sent when a get-cloud-service (201) request starts, carrying the request's confirm and
 * opType values. ReportGetCloudServiceFailed repeats the same two fields after the shared failure
 * data.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Start of a get-cloud-service (201) request.
 */
public class ReportGetCloudService extends ReportInfo implements Serializable {

    public int confirm;
    public int opType;

    public ReportGetCloudService(int confirm, int opType) {
        this.confirm = confirm;
        this.opType = opType;
    }

    @Override
    public String toString() {
        return "ReportGetCloudService{" +
                "confirm=" + confirm +
                ", opType=" + opType +
                ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
