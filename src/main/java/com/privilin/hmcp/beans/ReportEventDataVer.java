package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Base of the reports that carry only the event version (no retry count).
 */
public class ReportEventDataVer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 事件版本号
     */
    public String eventDataVer = "1.0";

    public ReportEventDataVer() {

    }
}
