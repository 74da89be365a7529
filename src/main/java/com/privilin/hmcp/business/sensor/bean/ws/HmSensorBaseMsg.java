package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * Envelope of the sensor messages on the ws-server socket, both ways.
 */
public class HmSensorBaseMsg<T> {
    public String name;
    public String cloudId;
    public String accessKey;
    public String mid;
    public T data;

    public HmSensorBaseMsg() {
    }

    public HmSensorBaseMsg(String name, String cloudId, String accessKey) {
        this.name = name;
        this.cloudId = cloudId;
        this.accessKey = accessKey;
    }
}
