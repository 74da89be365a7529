/*
 * Event payload holding a screen URL and the inherited event version. toString wraps both values
 * in single quotes, so a null URL prints as 'null'.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportScreenUrl extends ReportEventDataVer implements Serializable {
    public String screenUrl;

    public ReportScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }

    @Override
    public String toString() {
        return "ReportScreenUrl{" +
                "screenUrl='" + screenUrl + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
