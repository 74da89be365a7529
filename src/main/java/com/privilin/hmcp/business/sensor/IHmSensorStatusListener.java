package com.privilin.hmcp.business.sensor;

public interface IHmSensorStatusListener {
    /**
     * @param json the sensor that could not be registered, e.g. {"sensorType":4}
     */
    void onSensorFailure(String json);
}
