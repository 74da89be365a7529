package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Access-socket sys-notify status report; cli is the client label of the notify.
 */
public class ReportSysNotifyStatus extends ReportEventDataVer implements Serializable {

    private String cli;

    public String getCli() {
        return cli;
    }

    public void setCli(String cli) {
        this.cli = cli;
    }

    @Override
    public String toString() {
        return "ReportSysNotifyStatus{" +
                "cli='" + cli + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
