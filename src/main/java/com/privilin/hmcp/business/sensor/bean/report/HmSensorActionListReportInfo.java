/*
 * Report of several sensor actions at once. The list starts empty, not null.
 */
package com.privilin.hmcp.business.sensor.bean.report;

import com.privilin.hmcp.beans.ReportInfo;

import java.util.ArrayList;
import java.util.List;

public class HmSensorActionListReportInfo extends ReportInfo {
    public List<HmSensorActionReportInfo> sensors = new ArrayList<>();
}
