/*
 * Event payload pairing an instance URL with its trace-route log text, plus the event version from
 * ReportEventDataVer; toString prints the URL, the log and the version in that order.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportTranceRoute extends ReportEventDataVer implements Serializable {

    public String instanceUrl;
    public String traceRouteLog;

    public ReportTranceRoute(String instanceUrl, String traceRouteLog) {
        this.instanceUrl = instanceUrl;
        this.traceRouteLog = traceRouteLog;
    }

    @Override
    public String toString() {
        return "ReportTranceRoute{" +
                "instanceUrl='" + instanceUrl + '\'' +
                ", traceRouteLog='" + traceRouteLog + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
