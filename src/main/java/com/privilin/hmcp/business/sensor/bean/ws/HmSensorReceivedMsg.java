package com.privilin.hmcp.business.sensor.bean.ws;

/**
 * A sensor command from the server: cmd 1 registers the sensor, any other value stops it.
 */
public class HmSensorReceivedMsg {
    public int cmd;
    public int sensorType;
    public int samplingPeriodUs;
    public int sendPeriodMs;
}
