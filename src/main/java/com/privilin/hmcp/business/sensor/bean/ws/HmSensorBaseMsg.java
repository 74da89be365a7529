package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * Envelope of the sensor messages on the ws-server socket, both ways.
 */
public class HmSensorBaseMsg<T> {
    public String type;
    public String cloudId;
    public String accessKey;
    public String mid;
    public T data;

    public HmSensorBaseMsg() {
    }

    public HmSensorBaseMsg(String type, String cloudId, String accessKey) {
        this.type = type;
        this.cloudId = cloudId;
        this.accessKey = accessKey;
    }
}
