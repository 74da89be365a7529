/*
 * Serializable base for report events. Every subclass inherits an event version that defaults to
 * "1.0" and a retry count that starts at -1.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 事件版本号
     */
    public String eventDataVer = "1.0";

    /**
     * 重试次数
     */
    public int retryRequestCount = -1;

    public ReportInfo() {

    }

}
