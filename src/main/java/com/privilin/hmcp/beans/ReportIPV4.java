/*
 * Serializable event payload that pairs a URL with an IPv4 address. It also carries the event
 * version and retry count inherited from ReportInfo, and toString renders all four fields.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportIPV4 extends ReportInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String ipv4Address;

    public ReportIPV4(String url, String ipv4Address) {
        this.url = url;
        this.ipv4Address = ipv4Address;
    }

    @Override
    public String toString() {
        // retryRequestCount prints as -1 unless a caller has set it, because ReportInfo starts it
        // there.
        return "ReportIPV4{" +
                "url='" + url + '\'' +
                ", ipv4Address='" + ipv4Address + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
