/*
 * One reading to send. The values array passed in is stored as the same array, with no copy made.
 */
package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * One sensor reading sent to the server.
 */
public class HmSensorSendMsg {
    public int sensorType;
    public int accuracy;
    public float[] values;

    public HmSensorSendMsg(int sensorType, int accuracy, float[] values) {
        this.sensorType = sensorType;
        this.accuracy = accuracy;
        this.values = values;
    }
}
