package com.privilin.hmcp.beans;

/**
 * Parameters of the start (308) and stop (309) force-keep-alive requests.
 */
public class ForceKeepAliveParameters implements IParameter {
    public String cid;
    /**
     * 挂机时长，单位秒
     */
    public long hangupTimeSeconds;

    @Override
    public String toString() {
        return "ForceKeepAliveParameters{" +
                "cid='" + cid + '\'' +
                ", hangupTimeSeconds=" + hangupTimeSeconds +
                '}';
    }
}
