package com.privilin.hmcp.beans;

/**
 * One timed SaaS request for the network test report. index is the entry's place in the list,
 * negative (-1) until it is added.
 */
public class NetTestData {
    public String action;
    public String cid;
    public String uid;
    public String url;
    public String transId;
    public String packageName;
    /**
     * "success", "fail", or "" while pending
     */
    public String result;
    public String msg;
    public String DNS;
    public long startTime;
    public long responseTime;
    /**
     * responseTime - startTime, ms
     */
    public long time;
    public int index = -1;

    @Override
    public String toString() {
        return "NetTestData{" +
                "action='" + action + '\'' +
                ", cid='" + cid + '\'' +
                ", uid='" + uid + '\'' +
                ", url='" + url + '\'' +
                ", transId='" + transId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", result='" + result + '\'' +
                ", msg='" + msg + '\'' +
                ", DNS='" + DNS + '\'' +
                ", startTime=" + startTime +
                ", responseTime=" + responseTime +
                ", time=" + time +
                ", index=" + index +
                '}';
    }
}
