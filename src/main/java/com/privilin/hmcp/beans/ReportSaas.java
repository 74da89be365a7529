/*
 * Event payload recording a SaaS URL and an operation type, together with the event version and
 * retry count inherited from ReportInfo; toString prints all four.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportSaas extends ReportInfo implements Serializable {

    public String saasUrl;
    public String opType;

    public ReportSaas(String saasUrl, String opType) {
        this.saasUrl = saasUrl;
        this.opType = opType;
    }

    @Override
    public String toString() {
        return "ReportSaas{" +
                "saasUrl='" + saasUrl + '\'' +
                ", opType='" + opType + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
