/*
 * Report bean carrying the raw text of one input-method message, with the event version inherited
 * from ReportEventDataVer. It has no retry count.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * An input-method message received on the input socket.
 */
public class ReportImEvent extends ReportEventDataVer implements Serializable {

    public String message;

    public ReportImEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ReportImEvent{" +
                "message='" + message + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
