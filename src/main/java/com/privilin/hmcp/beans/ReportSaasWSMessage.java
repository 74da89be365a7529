/*
 * Event payload describing a SaaS web-socket message by its type, operation and payload text, plus
 * the event version from ReportEventDataVer. toString prints the three message fields followed by
 * the version.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportSaasWSMessage extends ReportEventDataVer implements Serializable {

    public String type;

    public String operation;

    public String payload;

    public ReportSaasWSMessage(String type, String operation, String payload) {
        this.type = type;
        this.operation = operation;
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "ReportSaasWSMessage{" +
                "type='" + type + '\'' +
                ", operation='" + operation + '\'' +
                ", payload='" + payload + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
