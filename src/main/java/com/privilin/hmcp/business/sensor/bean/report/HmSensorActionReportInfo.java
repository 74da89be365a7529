/*
 * Report of one sensor action. The three constructors chain, each setting more fields than the one
 * before, so any field a shorter constructor leaves out keeps Java's default of 0.
 */
package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

/**
 * A sensor being registered or stopped. from is HmSensorManager.SourceFrom.
 */
public class HmSensorActionReportInfo extends ReportInfo {
    public int sensorType;
    public int samplingPeriodUs;
    public int sendPeriodMs;
    public int from;

    public HmSensorActionReportInfo(int sensorType) {
        this.sensorType = sensorType;
    }

    public HmSensorActionReportInfo(int sensorType, int samplingPeriodUs, int sendPeriodMs) {
        this(sensorType);
        this.samplingPeriodUs = samplingPeriodUs;
        this.sendPeriodMs = sendPeriodMs;
    }

    /**
     * With this constructor from takes the given value; the shorter ones leave it at 0.
     */
    public HmSensorActionReportInfo(int sensorType, int samplingPeriodUs, int sendPeriodMs, int from) {
        this(sensorType, samplingPeriodUs, sendPeriodMs);
        this.from = from;
    }
}
