/*
 * Keeps the sensor settings as one process-wide instance. The fields are volatile, so a value set
 * on one thread is seen by the next getter on any thread. No range checks are made, so each setter
 * stores whatever value it is given.
 */
package com.privilin.hmcp.business.sensor;

/**
 * Sensor settings handed down by the configure response.
 */
public class HmSensorConfig {
    private static final HmSensorConfig sInstance = new HmSensorConfig();

    /**
     * 1 reports buffered sensor readings; any other value does not.
     */
    private volatile int mSensorCountlySwitch = 0;
    /**
     * Defaults to 10000 until a setter replaces it.
     */
    private volatile int mCountlyDataIntervalMs = 10000;
    /**
     * Defaults to 20000 until a setter replaces it.
     */
    private volatile int mSensorSamplingMinUs = 20000;

    private HmSensorConfig() {
    }

    public static HmSensorConfig getInstance() {
        return sInstance;
    }

    public int getSensorCountlySwitch() {
        return mSensorCountlySwitch;
    }

    public void setSensorCountlySwitch(int sensorCountlySwitch) {
        mSensorCountlySwitch = sensorCountlySwitch;
    }

    public int getCountlyDataIntervalMs() {
        return mCountlyDataIntervalMs;
    }

    public void setCountlyDataIntervalMs(int countlyDataIntervalMs) {
        mCountlyDataIntervalMs = countlyDataIntervalMs;
    }

    public int getSensorSamplingMinUs() {
        return mSensorSamplingMinUs;
    }

    public void setSensorSamplingMinUs(int sensorSamplingMinUs) {
        mSensorSamplingMinUs = sensorSamplingMinUs;
    }
}
