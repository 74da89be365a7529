/*
 * Report of a get-cloud-service V2 request with its stream type and APK type as strings. One class
 * serves both start and success, which differ only in whether apkType is empty. The failure report
 * repeats the same two fields.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Start (apkType "") or success (apkType set) of a get-cloud-service V2 (211) request.
 */
public class ReportGetCloudService2 extends ReportInfo implements Serializable {

    public String streamType;
    public String apkType;

    public ReportGetCloudService2(String streamType, String apkType) {
        this.streamType = streamType;
        this.apkType = apkType;
    }

    @Override
    public String toString() {
        return "ReportGetCloudService2{" +
                "streamType='" + streamType + '\'' +
                ", apkType='" + apkType + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
