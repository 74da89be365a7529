/*
 * Registers Android sensors on request from server messages and streams their readings back over
 * the instance WebSocket channel. processSensorSingle and processSensorList parse fastjson
 * payloads into HmSensorReceivedMsg commands. A single command with cmd 1, and every list entry,
 * registers a sensor type with a sampling period and a send period, stored in mLocalDataMap; other
 * single commands unregister that type. onSensorChanged throttles each type to its send period,
 * flips gyroscope axes for some screen rotations and sends the reading. When the analytics switch
 * is on, it also batches readings and flushes them as event 13296 on a configured interval. Each
 * lifecycle step is recorded as a numbered Countly event.
 */
package com.privilin.hmcp.business.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.privilin.hmcp.beans.ReportInfo;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.sensor.bean.HmSensorLocalData;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorAccuracyReportInfo;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorActionListReportInfo;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorActionReportInfo;
import com.privilin.hmcp.business.sensor.bean.report.HmSensorDataReportInfo;
import com.privilin.hmcp.business.sensor.bean.ws.HmSensorBaseMsg;
import com.privilin.hmcp.business.sensor.bean.ws.HmSensorReceivedMsg;
import com.privilin.hmcp.business.sensor.bean.ws.HmSensorSendMsg;
import com.privilin.hmcp.countly.CountlyUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HmSensorManager implements SensorEventListener {
    private final String TAG = HmSensorManager.class.getSimpleName();
    /**
     * Names written into the outgoing message envelope: "sensor" for readings and "getSensorList"
     * for the list request.
     */
    private final String SENSOR_ORIGIN_DATA_MSG_KEY = "sensor";
    private final String SENSOR_GET_SENSOR_LIST_MSG_KEY = "getSensorList";

    /**
     * Per-sensor-type state holding the send period, the last send and report times, and the
     * pending report batch; onSensorChanged accepts an event only when its type has an entry here.
     */
    private final Map<Integer, HmSensorLocalData> mLocalDataMap = new HashMap<>();

    /**
     * Sensor Manager.
     */
    private SensorManager mSensorManager;

    private WindowManager mWindowManager = null;

    /**
     * The socket manager.
     */
    private IWebSocket mWebSocketManager;

    /**
     * Sensor status listener.
     */
    private IHmSensorStatusListener mIHmSensorStatusListener;

    /**
     * SensorManager constructor.
     *
     * @param context   object.
     * @param webSocket Object.
     */
    private HmSensorManager(Context context, IWebSocket webSocket) {
        // With a null context or socket the system managers stay null, so registration and sending
        // become no-ops, yet newInstance still returns the object.
        if (context == null || webSocket == null) {
            LogUtils.e(TAG, "HmSensorManager init failed : Context is" + context + ",IWebSocket is " + webSocket);
            return;
        }
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWebSocketManager = webSocket;
    }

    /**
     * Each call builds a fresh instance with its own registration map.
     */
    public static HmSensorManager newInstance(Context context, IWebSocket webSocket) {
        return new HmSensorManager(context, webSocket);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int eventType = event.sensor.getType();
        HmSensorLocalData localData = mLocalDataMap.get(eventType);
        if (localData == null) {
            LogUtils.e(TAG, "eventType=" + eventType + " has not been registered!");
            return;
        }

        int sendPeriodMs = localData.sendPeriodMs;
        long currentTime = System.currentTimeMillis();
        HmSensorDataReportInfo hmSensorDataReportInfo = localData.report;

        // The first event only seeds the timestamp, so with sendPeriodMs 100 and events at 0, 40
        // and 110 ms, only the one at 110 is sent. With sendPeriodMs 0, every event including the
        // first is sent.
        if (localData.timeStamp == 0L) {
            localData.timeStamp = currentTime;
        }
        if (currentTime - localData.timeStamp >= sendPeriodMs) {
            localData.timeStamp = currentTime;
            // correctData changes event.values in place before both the send and the report copy,
            // so both see the corrected values.
            correctData(eventType, event.values);
            HmSensorSendMsg sendMsg = new HmSensorSendMsg(eventType, event.accuracy, event.values);
            sendSensorData(sendMsg);

            if (isSensorDataReport() && hmSensorDataReportInfo != null) {
                hmSensorDataReportInfo.type = eventType;
                List<HmSensorDataReportInfo.InnerData> data = hmSensorDataReportInfo.data;
                if (data != null) {
                    HmSensorDataReportInfo.InnerData info = new HmSensorDataReportInfo.InnerData();
                    info.timestamp = currentTime;
                    // Cloned so the batched sample keeps its own array rather than sharing the
                    // event's.
                    info.value = event.values.clone();
                    data.add(info);
                }
            }
        }

        // The report flush has its own clock, separate from the send throttle, and is checked on
        // every event even when nothing was sent.
        if (isSensorDataReport()) {
            if (localData.reportTimeStamp == 0L) {
                localData.reportTimeStamp = currentTime;
            }
            if (currentTime - localData.reportTimeStamp >= HmSensorConfig.getInstance().getCountlyDataIntervalMs()) {
                localData.reportTimeStamp = currentTime;
                reportImmediately("13296", hmSensorDataReportInfo);
                // Clears the same list that hmSensorDataReportInfo refers to, so the batch object
                // is reused instead of replaced; the flush also happens when the list is empty.
                localData.report.data.clear();
            }
        }

    }

    /**
     * Only gyroscope readings are changed, and only at ROTATION_180 or ROTATION_270: values {1, 2,
     * 3} become {-1, -2, 3}, while rotations 0 and 90 leave them as they are.
     */
    private void correctData(int eventType, float[] values) {
        if (!needCorrect(eventType) || mWindowManager == null) {
            return;
        }
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                break;
            case Surface.ROTATION_180:
                // same correction as ROTATION_270
            case Surface.ROTATION_270:
                if (eventType == Sensor.TYPE_GYROSCOPE) {
                    minusData(0, values);
                    minusData(1, values);
                }
                break;
            case Surface.ROTATION_0:
            default:
                break;
        }
    }

    private void minusData(int index, float[] values) {
        // Skips an index past the end, so a shorter values array is left alone.
        if (index > values.length - 1) {
            return;
        }
        values[index] = -(values[index]);
    }

    /**
     * Sends an empty-data request whose mid is "A" followed by the current time in milliseconds;
     * this class keeps no record of the mid.
     */
    public void sendToGetSensorList() {
        LogUtils.d(TAG, "getSensorList from screen_ws");
        HmSensorBaseMsg baseMsg = newMsgInstance(SENSOR_GET_SENSOR_LIST_MSG_KEY);
        baseMsg.data = "";
        baseMsg.mid = "A" + System.currentTimeMillis();
        String content = JSON.toJSONString(baseMsg);
        sendWsMsg(content);
    }

    /**
     * Stop all the sensors.
     */
    public void stopAllSensors() {
        LogUtils.d(TAG, "stop all the sensors");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        for (Integer eventType : mLocalDataMap.keySet()) {
            reportImmediately("13293", new HmSensorActionReportInfo(eventType));
        }
        mLocalDataMap.clear();
    }

    /**
     * A parse error is logged and then handled like empty content. cmd 1 registers the sensor, and
     * any other cmd value reports event 13293 and unregisters that type.
     */
    public void processSensorSingle(String content) {
        LogUtils.d(TAG, "start processSensorSingle : " + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        HmSensorBaseMsg<HmSensorReceivedMsg> baseMsg = null;

        try {
            TypeReference<HmSensorBaseMsg<HmSensorReceivedMsg>> typeReference = new TypeReference<HmSensorBaseMsg<HmSensorReceivedMsg>>() {};
            baseMsg = JSON.parseObject(content, typeReference);
        } catch (Exception e) {
            LogUtils.e(TAG, "processSensorSingle : parse json exception : " + e);
        }

        if (baseMsg == null || baseMsg.data == null) {
            LogUtils.e(TAG, "processSensorSingle content is empty!");
            return;
        }
        if (baseMsg.data.cmd == 1) {
            processSensorInternal(baseMsg.data, SourceFrom.SINGLE);
        } else {
            int sensorType = baseMsg.data.sensorType;
            //action 13293
            reportImmediately("13293", new HmSensorActionReportInfo(sensorType));
            unregisterSensor(sensorType);
        }
    }

    /**
     * Every non-null entry is registered with source LIST whatever its cmd is. One 13297 summary
     * then lists each entry with its raw samplingPeriodUs, before clamping, and includes entries
     * whose sensor was missing.
     */
    public void processSensorList(String content) {
        LogUtils.d(TAG, "start processSensorList : " + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        HmSensorBaseMsg<List<HmSensorReceivedMsg>> baseMsgList = null;
        try {
            TypeReference<HmSensorBaseMsg<List<HmSensorReceivedMsg>>> typeReference = new TypeReference<HmSensorBaseMsg<List<HmSensorReceivedMsg>>>() {};
            baseMsgList = JSON.parseObject(content, typeReference);
        } catch (Exception e) {
            LogUtils.e(TAG, "parse json exception : " + e);
        }
        if (baseMsgList == null || baseMsgList.data == null) {
            return;
        }
        //2-13297
        HmSensorActionListReportInfo hmSensorActionListReportInfo = new HmSensorActionListReportInfo();
        List<HmSensorActionReportInfo> sensors = new ArrayList<>();

        List<HmSensorReceivedMsg> list = baseMsgList.data;
        for (int i = 0; i < list.size(); i++) {
            HmSensorReceivedMsg hmSensorReceivedMsg = list.get(i);
            processSensorInternal(hmSensorReceivedMsg, SourceFrom.LIST);
            if (hmSensorReceivedMsg != null) {
                sensors.add(new HmSensorActionReportInfo(hmSensorReceivedMsg.sensorType, hmSensorReceivedMsg.samplingPeriodUs, hmSensorReceivedMsg.sendPeriodMs));
            }
        }
        hmSensorActionListReportInfo.sensors.addAll(sensors);
        reportImmediately("13297", hmSensorActionListReportInfo);
    }

    /**
     * Process sensor internal.
     *
     * @param receivedMsg
     */
    private void processSensorInternal(HmSensorReceivedMsg receivedMsg, @SourceFrom int from) {
        if (receivedMsg == null) {
            return;
        }
        int sensorType = receivedMsg.sensorType;
        int sendPeriodMs = receivedMsg.sendPeriodMs;

        int samplingPeriodUs = processSamplingPeriodUs(receivedMsg.samplingPeriodUs);
        LogUtils.d(TAG, "start processSensorInternal," + "sensorType is " + sensorType + ",samplingPeriodUs is " + samplingPeriodUs + ",sendPeriodMs is " + sendPeriodMs);

        //13290
        reportImmediately("13290", new HmSensorActionReportInfo(sensorType, samplingPeriodUs, sendPeriodMs));

        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
            if (sensor == null) {
                LogUtils.e(TAG, "sensorType is " + sensorType + ",getDefaultSensor failed!");
                onFailedProcess(sensorType);
                //2-13292
                reportImmediately("13292", new HmSensorActionReportInfo(sensorType, samplingPeriodUs, sendPeriodMs));
                return;
            }

            if (samplingPeriodUs >= 0) {
                LogUtils.d(TAG, "sensorType =" + sensorType + " register succeed!");
                // A fresh entry resets both timestamps and the batch, so a repeated request drops
                // any readings not yet flushed.
                HmSensorLocalData localData = new HmSensorLocalData(sendPeriodMs, new HmSensorDataReportInfo());
                mLocalDataMap.put(sensorType, localData);
                // Unregistering first lets a repeated request replace the earlier sampling rate
                // instead of adding a second registration.
                mSensorManager.unregisterListener(this, sensor);
                mSensorManager.registerListener(this, sensor, samplingPeriodUs);

                //13291
                reportImmediately("13291", new HmSensorActionReportInfo(sensorType, samplingPeriodUs, sendPeriodMs, from));
            }
        }
    }

    private int processSamplingPeriodUs(int samplingPeriodUs) {
        // On API 31 and above, any value other than the GAME, UI and NORMAL delay constants is
        // raised to the configured minimum when at or below it. With a minimum of 5000, a request
        // of 2000 becomes 5000, and SENSOR_DELAY_FASTEST (0) is raised too.
        if (Build.VERSION.SDK_INT >= 31 && samplingPeriodUs != SensorManager.SENSOR_DELAY_GAME
                && samplingPeriodUs != SensorManager.SENSOR_DELAY_UI
                && samplingPeriodUs != SensorManager.SENSOR_DELAY_NORMAL) {
            if (samplingPeriodUs <= getSensorSampleMin()) {
                samplingPeriodUs = getSensorSampleMin();
            }
        }
        return samplingPeriodUs;
    }

    /**
     * us为单位
     */
    private int getSensorSampleMin() {
        return HmSensorConfig.getInstance().getSensorSamplingMinUs();
    }

    /**
     * The map entry is removed even when the device has no such sensor; the caller records event
     * 13293 itself.
     */
    private void unregisterSensor(int sensorType) {
        LogUtils.d(TAG, "unregister the sensor which type is " + sensorType);
        if (mSensorManager != null) {
            Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
            if (sensor != null) {
                mSensorManager.unregisterListener(this, sensor);
            }
        }

        mLocalDataMap.remove(sensorType);
    }

    /**
     * Wraps the reading in a "sensor" envelope and serializes it with fastjson.
     */
    private void sendSensorData(HmSensorSendMsg content) {
        HmSensorBaseMsg baseMsg = newMsgInstance(SENSOR_ORIGIN_DATA_MSG_KEY);
        baseMsg.data = content;
        String msg = JSON.toJSONString(baseMsg);
        sendWsMsg(msg);
    }

    private void sendWsMsg(String content) {
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER,
                    content);
        }
    }

    /**
     * Raw HmSensorBaseMsg so that data can hold any object; the cloud id and access key are read
     * from CountlyUtil's static fields at call time.
     */
    private HmSensorBaseMsg newMsgInstance(String name) {
        return new HmSensorBaseMsg(name, CountlyUtil.mCloudID, CountlyUtil.mAccessKey);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        HmSensorAccuracyReportInfo info = new HmSensorAccuracyReportInfo(sensor.getType(), accuracy);
        reportImmediately("13298", info);
    }

    /**
     * A null info is skipped; otherwise it is serialized with fastjson and recorded under eventId.
     */
    public void reportImmediately(String eventId, ReportInfo info) {
        if (info == null) {
            return;
        }
        String jsonContent = JSON.toJSONString(info);
        LogUtils.d(TAG, "jsonContent reportImmediately " + eventId);
        CountlyUtil.recordEvent(eventId, jsonContent);
    }

    /**
     * Read on every event, so a config change takes effect without registering sensors again.
     */
    private boolean isSensorDataReport() {
        return HmSensorConfig.getInstance().getSensorCountlySwitch() == 1;
    }

    /**
     * Source tags passed to processSensorInternal and carried into the 13291 event.
     */
    public @interface SourceFrom {
        int LIST = 0;
        int SINGLE = 1;
    }

    /**
     * Sends {"sensorType": n} to the status listener; with no listener set nothing happens.
     */
    private void onFailedProcess(int sensorType) {
        if (mIHmSensorStatusListener != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sensorType", sensorType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mIHmSensorStatusListener.onSensorFailure(jsonObject.toString());
        }
    }

    /**
     * Can be set at any time; it is read only when a requested sensor is missing.
     */
    public void setSensorStatusListener(IHmSensorStatusListener iHmSensorStatusListener) {
        this.mIHmSensorStatusListener = iHmSensorStatusListener;
    }

    private boolean needCorrect(int eventType) {
        return eventType == Sensor.TYPE_GYROSCOPE;
    }
}
