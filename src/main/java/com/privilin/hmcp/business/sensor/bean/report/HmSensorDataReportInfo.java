package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Readings of one sensor type buffered between two data reports.
 */
public class HmSensorDataReportInfo extends ReportInfo {
    public int type;
    public List<InnerData> data = new ArrayList<>();

    public static class InnerData {
        public long timestamp;
        public float[] value;
    }
}
