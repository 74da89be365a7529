/*
 * Report of one sensor type's accuracy, holding the type and the accuracy exactly as the
 * constructor is given them.
 */
package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

public class HmSensorAccuracyReportInfo extends ReportInfo {
    public int sensorType;
    public int accuracy;

    public HmSensorAccuracyReportInfo(int sensorType, int accuracy) {
        this.sensorType = sensorType;
        this.accuracy = accuracy;
    }
}
