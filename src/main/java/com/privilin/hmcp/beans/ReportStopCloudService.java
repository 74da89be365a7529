/*
 * Event payload that identifies a cloud service by cid, package name and app channel, along with
 * the inherited event version; toString prints those three fields and then the version.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportStopCloudService extends ReportEventDataVer implements Serializable {

    public String cid;

    public String pkgName;

    public String appChannel;

    public ReportStopCloudService(String cid, String pkgName, String appChannel) {
        this.cid = cid;
        this.pkgName = pkgName;
        this.appChannel = appChannel;
    }

    @Override
    public String toString() {
        return "ReportStopCloudService{" +
                "cid='" + cid + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", appChannel='" + appChannel + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
