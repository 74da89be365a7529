/*
 * Event whose only content is its own event version field, set to "1.0".
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportInputDisconnect extends ReportEventDataVer implements Serializable {
    public String eventDataVer = "1.0";
}
