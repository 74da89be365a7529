/*
 * Feeds three accelerometer readings through Robolectric's sensor shadow into HmSensorManager and
 * reads back the analytics event it posts to a local CloudStandIn server. The test mutates and
 * resends one SensorEvent, so the report only shows 1, 2, 3 if each reading's values were taken as
 * they were when delivered. tearDown puts HmSensorConfig back to switch 0 and a 10000 ms interval
 * and clears the Countly info, since the singleton and CountlyUtil keep their state between tests.
 */
package com.privilin.hmcp.business.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.CloudStandIn;

/**
 * HmSensorManager's sensor data reports, sent to the stand-in's analytics endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class HmSensorManagerTest {
    private final CloudStandIn server = new CloudStandIn(0);

    @After
    public void tearDown() throws Exception {
        HmSensorConfig.getInstance().setSensorCountlySwitch(0);
        HmSensorConfig.getInstance().setCountlyDataIntervalMs(10000);
        CountlyUtil.setCountlyInfo(null, null);
        server.stop();
    }

    /** Readings buffered for one report keep their own values though the framework reuses the event. */
    @Test
    public void dataReportKeepsEachBufferedReading() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        // The analytics base URL is the server's API URL with /api replaced by /countly, so events
        // land where analyticsEvents reads them.
        CountlyUtil.init(app, server.apiUrl().replace("/api", "/countly"), "test-access-key");
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // Switch 1 enables the data reports checked below.
        HmSensorConfig.getInstance().setSensorCountlySwitch(1);
        HmSensorManager manager = HmSensorManager.newInstance(app, new WebSocketManager(app));
        // sensorType 1 equals Sensor.TYPE_ACCELEROMETER, the sensor registered above.
        manager.processSensorSingle("{\"type\":\"sensor\",\"data\":{\"cmd\":1,\"sensorType\":1,\"samplingPeriodUs\":3,\"sendPeriodMs\":0}}");

        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[]{1, 0, 0}).setTimestamp(1).build();
        sensors.sendSensorEventToListeners(event);
        // The array the manager was just given is changed in place: a reading kept by reference
        // would turn into 2 here and 3 later.
        event.values[0] = 2;
        sensors.sendSensorEventToListeners(event);
        // the report interval ends with the third reading
        HmSensorConfig.getInstance().setCountlyDataIntervalMs(0);
        event.values[0] = 3;
        sensors.sendSensorEventToListeners(event);

        JSONObject report = null;
        // Each turn advances the main looper by 200 ms of virtual time and scans every analytics
        // event for key 13296, whose segmentation data holds the report as a JSON string; the loop
        // gives up after 10 s of wall time.
        for (long end = System.currentTimeMillis() + 10000; report == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (JSONObject e : server.analyticsEvents()) {
                if ("13296".equals(e.getString("key"))) {
                    report = JSON.parseObject(e.getJSONObject("segmentation").getString("data"));
                }
            }
            Thread.sleep(20);
        }
        assertTrue("no sensor data report", report != null);
        List<Float> firstValues = new ArrayList<>();
        for (Object reading : report.getJSONArray("data")) {
            firstValues.add(((JSONObject) reading).getJSONArray("value").getFloat(0));
        }
        // The first value of each buffered reading, in order, must be 1, 2, 3; three 3s would mean
        // the readings shared one array.
        assertEquals(List.of(1f, 2f, 3f), firstValues);
    }
}
