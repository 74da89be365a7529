/*
 * Plays one HmcpVideoView per test through a PlayHarness subclass that also records device-status,
 * intercepted-intent and keyboard callbacks. Each test then sends messages, ws messages, server
 * pushes and input, and checks both directions: what the harness server received on each socket
 * (access, screen, input, transfer) and what listeners and callbacks recorded. play must run first
 * in every test, because it sets the harness, view and cid fields that push and the assertions
 * use; tearDown closes the harness. The callback lists are copy-on-write, so the test thread can
 * poll them while other threads add to them.
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.business.sensor.HmSensorManager;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Messages and input of a playing HmcpVideoView against the stand-in: the app's messages on the
 * access socket and the ws server with their listeners' results, the game's messages, the pushes
 * of the ws server, and text, keys and the IME on the input socket.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewMessageTest {
    /**
     * Shared by several kinds of result. Message callbacks add entries like "pay true", ws
     * listeners add "name ok" or "name fail error", and IME switches add "result description".
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<String> deviceStatus = new CopyOnWriteArrayList<>();
    private final List<String> intents = new CopyOnWriteArrayList<>();
    private final List<CloudPlayerKeyboardStatus> keyboard = new CopyOnWriteArrayList<>();
    private PlayHarness harness;
    private HmcpVideoView view;
    private String cid;

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    private void play() throws Exception {
        play(0, false);
    }

    /**
     * noInputSeconds goes into the bundle as NO_INPUT_LIMIT_TIME, and play() passes 0. transfer
     * turns the server's relay channel on before playing.
     */
    private void play(int noInputSeconds, boolean transfer) throws Exception {
        harness = new PlayHarness() {
            @Override
            public void onCloudDeviceStatus(String status) {
                deviceStatus.add(status);
            }

            @Override
            public void onInterceptIntent(String intentData) {
                intents.add(intentData);
            }

            @Override
            public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
                keyboard.add(status);
            }
        };
        harness.server.setTransfer(transfer);
        Bundle bundle = harness.bundle(0);
        bundle.putInt(BaseVideoView.NO_INPUT_LIMIT_TIME, noInputSeconds);
        view = harness.play(bundle);
        harness.activity.setContentView(view);
        cid = HmcpManager.getInstance().getCloudId();
    }

    /** PAY messages are acked and answered by the game; SYSTEM ones are refused; each ws message type gets its result. */
    @Test
    public void sendsMessagesAndGetsTheirResults() throws Exception {
        play();
        // PAY is accepted and its result comes later through the callback. The SYSTEM message is
        // refused with false and never reaches the access socket.
        assertTrue(view.sendMessage("hello game", MessageType.PAY_TYPE, (ok, mid) -> results.add("pay " + ok)));
        view.sendMessage("system", MessageType.SYSTEM_TYPE, (ok, mid) -> results.add("system " + ok));
        PlayHarness.waitFor("game reply", () -> harness.messages.toString().contains("\"received\":\"hello game\""));
        PlayHarness.waitFor("pay result", () -> results.contains("pay true"));
        assertTrue(results.contains("system false"));
        assertFalse(harness.server.received("access").toString().contains("system"));

        // two ws messages made in one millisecond get their own mids
        AbsIjkVideoView child = (AbsIjkVideoView) view.getChildAt(0);
        // Two calls in a row must get distinct mids, even when both fall in the same millisecond.
        assertNotEquals(child.obtainWsMessage(WsMessageType.INTENT_TYPE, cid, "", "{}").mid,
                child.obtainWsMessage(WsMessageType.INTENT_TYPE, cid, "", "{}").mid);
        view.sendWsMessage("{\"action\":\"view\"}", WsMessageType.INTENT_TYPE, listener("intent"));
        view.sendWsMessage("{\"latitude\":31.2,\"longitude\":121.5}", WsMessageType.GPS_TYPE, listener("gps"));
        view.sendWsMessage("{\"data\":[{\"itemType\":\"text/plain\",\"itemData\":\"copied\"}]}",
                WsMessageType.CLIPBOARD_TYPE, listener("clipboard"));
        view.sendWsMessage("{\"view\":1}", WsMessageType.UPDATE_VIEW_TYPE, listener("update_view"));
        // Latitude 91 lies outside the -90 to 90 range, so this GPS message fails while the four
        // valid ones succeed.
        view.sendWsMessage("{\"latitude\":91}", WsMessageType.GPS_TYPE, listener("bad gps"));
        // Seven results in all: pay and system from above, plus the five ws listeners.
        PlayHarness.waitFor("ws results", () -> results.size() == 7);
        assertTrue(results.toString(), results.containsAll(List.of("intent ok", "gps ok", "clipboard ok", "update_view ok")));
        assertTrue(results.toString(), results.stream().anyMatch(r -> r.startsWith("bad gps fail")));
        String screen = harness.server.received("screen").toString();
        assertTrue(screen, screen.contains("\"type\":\"gps\"") && screen.contains("copied") && screen.contains("update_view"));
    }

    /** Once the relay channel is up, the app's messages (TRANSFER and PAY alike) go over it and are acked and answered there. */
    @Test
    public void relaysMessagesOverTheTransferChannel() throws Exception {
        play(0, true);
        // Waits both for the connection and for the channel config message on the transfer socket,
        // so the messages below take the relay path.
        PlayHarness.waitFor("relay channel", () -> view.getTransferDelegate().isConnected()
                && harness.server.received("transfer").toString().contains("hm_sys_config_channelType\""));
        view.sendMessage("relayed", MessageType.TRANSFER, (ok, mid) -> results.add("transfer " + ok));
        PlayHarness.waitFor("relayed reply", () -> harness.messages.toString().contains("\"received\":\"relayed\""));
        view.sendMessage("paid", MessageType.PAY_TYPE, (ok, mid) -> results.add("pay " + ok));
        PlayHarness.waitFor("results", () -> results.size() == 2);
        // PAY is relayed too: it reaches the transfer socket and not the access socket.
        assertEquals(List.of("transfer true", "pay true"), results);
        assertTrue(harness.server.received("transfer").toString().contains("paid"));
        assertFalse(harness.server.received("access").toString().contains("paid"));

        // After the server drops the transfer socket, the next TRANSFER message must still be
        // relayed and acked true.
        assertTrue(harness.server.drop(cid, "transfer"));
        view.sendMessage("after the drop", MessageType.TRANSFER, (ok, mid) -> results.add("again " + ok));
        PlayHarness.waitFor("relayed again", () -> results.contains("again true"));
        assertTrue(harness.server.received("transfer").toString().contains("after the drop"));
    }

    /**
     * What the ws server pushes: intent (acked), clipboard, GPS, sensors to stream, the brightness;
     * the sensor list is asked for and turns on the game's sensors.
     */
    @Test
    public void handlesThePushesOfTheWsServer() throws Exception {
        play();
        SensorManager sensors = (SensorManager) harness.activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Only the accelerometer is added before the pushes, so the type 1 sensor push can
        // register a listener while the gyroscope request finds no sensor.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);

        // The intent's data is itself a JSON string, escaped once more inside the Java literal.
        push("{\"type\":\"intent\",\"mid\":\"S100\",\"data\":\"{\\\"uri\\\":\\\"https://example.com\\\"}\"}");
        push("{\"type\":\"clipboard\",\"mid\":\"S101\",\"data\":{\"data\":[{\"itemType\":\"text/plain\",\"itemData\":\"from cloud\"}]}}");
        push("{\"type\":\"gps\",\"mid\":\"S102\",\"data\":\"request\"}");
        // Sensor types 4 and 1 are Android's gyroscope and accelerometer. The gyroscope is asked
        // for first, while the device has none.
        push("{\"type\":\"sensor\",\"mid\":\"S104\",\"data\":{\"cmd\":1,\"sensorType\":4,\"samplingPeriodUs\":3,\"sendPeriodMs\":0}}");
        push("{\"type\":\"sensor\",\"mid\":\"S103\",\"data\":{\"cmd\":1,\"sensorType\":1,\"samplingPeriodUs\":3,\"sendPeriodMs\":0}}");
        // The brightness check at the end waits for this push's effect on the activity window.
        push("{\"type\":\"screen\",\"data\":{\"data\":51}}");
        PlayHarness.waitFor("intent", () -> intents.toString().contains("example.com"));
        // At least two device-status callbacks are expected: one carrying the clipboard text and
        // one for the GPS request.
        PlayHarness.waitFor("clipboard and gps", () -> deviceStatus.size() >= 2);
        assertTrue(deviceStatus.toString(), deviceStatus.toString().contains("from cloud"));
        assertTrue(deviceStatus.toString(), deviceStatus.toString().contains("\"type\":\"gps\""));
        PlayHarness.waitFor("intent ack", () -> harness.server.received("screen").toString().contains("received intent data"));
        PlayHarness.waitFor("sensor registered", () -> !shadowSensors.getListeners().isEmpty());
        assertTrue("the sensors the game wants are asked for", harness.server.received("screen").toString().contains("\"type\":\"getSensorList\""));

        // A reading of 9.5 on the accelerometer's x axis must reach the screen socket as a sensor
        // message.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.5f, 0, 0})
                .setTimestamp(1).build());
        PlayHarness.waitFor("sensor reading", () -> harness.server.received("screen").toString().contains("9.5"));
        assertTrue(harness.server.received("screen").toString().contains("\"type\":\"sensor\""));
        PlayHarness.waitFor("brightness", () -> harness.activity.getWindow().getAttributes().screenBrightness == 0.2f);

        // the gyroscope the game wants was missing; once the device has one, the ws server's sensor list
        // (asked for again on reconnecting) turns it on
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowSensors.addSensor(gyroscope);
        // The SDK's sensor manager is the object registered as listener, so hasListener is checked
        // against it.
        HmSensorManager sdk = ((AbsIjkVideoView) view.getChildAt(0)).mHmSensorManager;
        assertFalse(shadowSensors.hasListener(sdk, gyroscope));
        // After the screen socket is dropped, each poll advances the main looper one second, so
        // the reconnect and the new sensor-list request can run.
        assertTrue(harness.server.drop(cid, "screen"));
        PlayHarness.waitFor("gyroscope on", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowSensors.hasListener(sdk, gyroscope);
        });
    }

    /** Text, keys, the cloud keyboard, the IME list and switch (to the other IME and back), the input timer. */
    @Test
    public void sendsInputToTheInstance() throws Exception {
        play();
        PlayHarness.waitFor("ime list", () -> harness.server.received("screen").toString().contains("ime_list"));
        // Taken before any input, so the later check shows the timestamp never goes backwards.
        long before = view.getLastUserOperationTimestamp();
        // one text a second, shared by all views: an earlier test's text may still hold the gate
        PlayHarness.waitFor("text accepted", () -> view.inputText("typed text"));
        // A second text within one second is refused, and so is an empty text; neither reaches the
        // input socket.
        assertFalse("a second text within a second", view.inputText("too soon"));
        assertFalse(view.inputText(""));
        view.sendKeyEvent(KeyType.KEY_BACK);
        // Waiting for keyUp means the back key's full event has arrived. The text must be there as
        // well, and the refused text must not.
        PlayHarness.waitFor("text and keys", () -> harness.server.received("input").toString().contains("keyUp:"));
        String input = harness.server.received("input").toString();
        assertTrue(input, input.contains("textIM:typed text") && input.contains("keyDown:") && !input.contains("too soon"));
        assertTrue(view.getLastUserOperationTimestamp() >= before);

        // The server sends the IME start command on the input socket, and the view reports it as
        // keyboard SHOW.
        harness.server.send(cid, "input", "IME:StartIM:0:1:0");
        PlayHarness.waitFor("keyboard shown", () -> keyboard.contains(CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_SHOW));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the keyboard comes up 100 ms later
        view.hideKeyboard();
        assertTrue(keyboard.contains(CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_HIDE));
        PlayHarness.waitFor("keyboard stopped", () -> harness.server.received("input").toString().contains("IME:StopIM"));

        // Two switches at once: the second answers first with result 2 while the first is pending,
        // then the first answers 1. A third switch returns to the original IME, and the screen
        // socket shows the instance IME event before the latin IME event.
        view.switchIME((result, description) -> results.add(result + " " + description));
        view.switchIME((result, description) -> results.add(result + " " + description));
        PlayHarness.waitFor("ime switched", () -> results.size() == 2);
        assertTrue("the second switch waits for the first", results.get(0).startsWith("2 "));
        assertTrue(results.toString(), results.get(1).startsWith("1 "));
        view.switchIME((result, description) -> results.add(result + " " + description));
        PlayHarness.waitFor("ime switched back", () -> results.size() == 3);
        assertTrue(results.toString(), results.get(2).startsWith("1 "));
        String screen = harness.server.received("screen").toString();
        int to = screen.indexOf("\"event\":\"" + IMEConfig.INSTANCE_IME_NAME);
        assertTrue(screen, to >= 0 && screen.indexOf("\"event\":\"com.android.inputmethod.latin", to) > to);

        // Taken before resetInputTimer, so the new timestamp must be at least this value.
        long reset = System.currentTimeMillis();
        view.resetInputTimer();
        assertTrue(view.getLastUserOperationTimestamp() >= reset);
    }

    /**
     * The service ends a game whose input stopped for noInputLimitTime seconds (resetInputTimer
     * counts as input): the app gets OP 40.
     */
    @Test
    public void endsTheGameAfterTheNoInputTimeOut() throws Exception {
        play(1, false);
        view.sendKeyEvent(KeyType.KEY_BACK);
        // Twenty rounds of 100 ms, about two seconds, each end with resetInputTimer. This keeps
        // every gap under the one-second limit, so OP 40 must not have come yet.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            view.resetInputTimer();
        }
        assertFalse("reset within the time-out", harness.statuses.contains(BaseVideoView.OPERATION_NO_INPUT_TIMEOUT));
        long lastInput = System.currentTimeMillis();
        PlayHarness.waitFor("no-input time-out", () -> harness.statuses.contains(BaseVideoView.OPERATION_NO_INPUT_TIMEOUT));
        // The time-out must come at least 900 ms after the last reset, which is the one-second
        // limit less 100 ms of slack.
        assertTrue(System.currentTimeMillis() - lastInput >= 900);
        // The ended game closes its access socket, so sends to it fail.
        PlayHarness.waitFor("session ended", () -> !harness.server.send(cid, "access", "{}"));
    }

    /**
     * Sends a text as a ws server push on this session's screen socket. The test fails if the
     * server holds no such socket.
     */
    private void push(String text) {
        assertTrue(text, harness.server.send(cid, "screen", text));
    }

    /**
     * Each result is added as "name ok" or "name fail error", so the tests can tell the listeners
     * apart in the shared results list.
     */
    private OnSendWsMessageListener listener(String name) {
        return new OnSendWsMessageListener() {
            @Override
            public void sendWsMessageSuccess() {
                results.add(name + " ok");
            }

            @Override
            public void sendWsMessageFail(String error) {
                results.add(name + " fail " + error);
            }
        };
    }
}
