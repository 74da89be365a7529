package com.privilin.hmcp.business.sensor.bean;

import com.privilin.hmcp.business.sensor.bean.report.HmSensorDataReportInfo;

/**
 * Per registered sensor: the send period and when data was last sent and last reported.
 */
public class HmSensorLocalData {
    public int sendPeriodMs;
    public long timeStamp;
    public long reportTimeStamp;
    public HmSensorDataReportInfo report;

    public HmSensorLocalData(int sendPeriodMs, HmSensorDataReportInfo report) {
        this.sendPeriodMs = sendPeriodMs;
        this.report = report;
    }
}
