/*
 * Plays an HmcpVideoView through PlayHarness, drives its controls and checks what reached the
 * server. calls() pulls the data of each logged API call with a given actId, so a test can assert
 * on the opType, bitRate, confirm or user fields that were sent. State changes collect in
 * harness.statuses: playingCount uses them to see a stream restart, and the queue test uses them
 * to see the order of states. Each test gets a fresh harness, and PlayHarness.waitFor polls the
 * conditions, with screenFramesSettled and events() as two of them.
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * HmcpVideoView's controls against the stand-in service: resolution switches (201 opType 2), the
 * queue (201 confirm 1, release), the user change (214), finish reports, mute, capture, button
 * mapping mode, recording after the permission is granted, and the transfer channel.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewControlTest {
    /**
     * Built before each test and closed after it, so the server's call log starts empty for every
     * test.
     */
    private PlayHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new PlayHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    @Test
    public void switchesResolutionByIdAndByBitRate() throws Exception {
        HmcpVideoView view = harness.play(harness.bundle(0));
        // The configuration offers four resolutions, and playback starts on id "2".
        List<ResolutionInfo> list = view.getResolutionList();
        assertEquals(4, list.size());
        assertEquals("2", view.getCurResolution().id);

        // an id the config does not offer asks nothing
        view.onSwitchResolution("9");
        assertEquals(0, calls(201).size());

        // A switch sends 201 with opType 2, the chosen id and its bit rate, then restarts the
        // stream, so STATE_PLAYING appears a second time.
        view.onSwitchResolution("3");
        PlayHarness.waitFor("switch to 3", () -> "3".equals(view.getCurResolution().id) && playingCount() == 2);
        JSONObject sent = calls(201).get(0);
        assertEquals(2, sent.getIntValue("opType"));
        assertEquals("3", sent.getString("resolution"));
        assertEquals(1500, sent.getIntValue("bitRate"));

        // The last list entry is expected to be id "4" with a bit rate of 800.
        ResolutionInfo lowest = list.get(3);
        // This is the switch by bit rate: the parsed bit rate is passed together with its
        // ResolutionInfo.
        view.onSwitchResolution(Integer.parseInt(lowest.bitRate), lowest, 0);
        PlayHarness.waitFor("switch to 4", () -> "4".equals(view.getCurResolution().id) && playingCount() == 3);
        assertEquals(800, calls(201).get(1).getIntValue("bitRate"));
        // getBitRate follows the switch.
        assertEquals(800, view.getBitRate());
    }

    @Test
    public void switchesResolutionOfWebRtcWhenTheAnswerHasNoAddress() throws Exception {
        HmcpVideoView view = harness.play(harness.bundle(1));
        String before = view.getStreamUrl();
        // The 201 answer comes without addressInfo. The view must still reach playing again, and
        // its stream URL must change.
        harness.server.leaveOut(201, "addressInfo");
        view.onSwitchResolution("3");
        PlayHarness.waitFor("switch to 3", () -> "3".equals(view.getCurResolution().id) && playingCount() == 2);
        assertFalse(before.equals(view.getStreamUrl()));
    }

    @Test
    public void entersTheQueueAndLeavesIt() throws Exception {
        final List<String> ui = new CopyOnWriteArrayList<>();
        // One player ahead means start offers the queue instead of playing, as the next two checks
        // show.
        harness.server.setQueueAhead(1);
        HmcpVideoView view = harness.start(harness.bundle(1));
        view.setUIListener(new UiRecorder(ui));
        PlayHarness.waitFor("queue offer", () -> harness.statuses.contains(BaseVideoView.OPERATION_QUEUE));
        assertFalse(harness.statuses.contains(BaseVideoView.STATE_PLAYING));

        // Entering the queue sends 201 with confirm 1. OPERATION_WAITING must be recorded before
        // STATE_PLAYING.
        view.entryQueue();
        PlayHarness.waitFor("played after the queue", () -> harness.statuses.contains(BaseVideoView.STATE_PLAYING));
        assertTrue(harness.statuses.indexOf(BaseVideoView.OPERATION_WAITING) < harness.statuses.indexOf(BaseVideoView.STATE_PLAYING));
        assertEquals(1, calls(201).get(0).getIntValue("confirm"));

        // a second session of another game waits in the queue; the player leaves it
        harness.server.setQueueAhead(5);
        // statuses is cleared so the second queue offer is not confused with the first one.
        harness.statuses.clear();
        Bundle other = harness.bundle(1);
        other.putString(BaseVideoView.APP_NAME, "com.example.other");
        view.play(other);
        PlayHarness.waitFor("second queue offer", () -> harness.statuses.contains(BaseVideoView.OPERATION_QUEUE));
        view.exitQueue();
        // Leaving the queue sends 202 exactly once, and the UI listener hears onExitQueue exactly
        // once.
        PlayHarness.waitFor("released", () -> calls(202).size() == 1);
        assertEquals(1, ui.size());
        assertEquals("exit", ui.get(0));
    }

    @Test
    public void changesTheUserAndReportsTheEnd() throws Exception {
        HmcpVideoView view = harness.play(harness.bundle(0));
        // null means no answer yet, so the wait can tell no answer apart from false.
        final Boolean[] result = new Boolean[1];
        final List<String> failures = new CopyOnWriteArrayList<>();
        // The Bundle keys "userid" and "cToken" are expected in the 214 data as userInfo.userId
        // and cToken.
        Bundle user = new Bundle();
        user.putString("userid", "user-2");
        user.putString("cToken", "ctoken-2");
        view.updateGameUID(user, new OnUpdataGameUIDListener() {
            @Override
            public void success(boolean ok) {
                result[0] = ok;
            }

            @Override
            public void fail(String msg) {
                failures.add(msg);
            }
        });
        PlayHarness.waitFor("214 answer", () -> result[0] != null);
        assertTrue(failures.toString(), result[0]);
        JSONObject sent = calls(214).get(0);
        assertEquals("user-2", sent.getJSONObject("userInfo").getString("userId"));
        assertEquals("ctoken-2", sent.getString("cToken"));

        view.sendSceneStopMessage(7L, "com.example.game");
        view.reportFinishInfo(3, "cid-x", "t", "1", "com.example.game", "s1", "ap1", "user quit");
        // Idling 2 s of the looper clock runs any delayed sending. Between them, the scene stop
        // and the finish report must produce analytics keys 12097 and 12098.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        PlayHarness.waitFor("finish events", () -> events("12097") && events("12098"));

        // a released instance can no longer change its user
        view.release();
        result[0] = null;
        view.updateGameUID(user, new OnUpdataGameUIDListener() {
            @Override
            public void success(boolean ok) {
                result[0] = ok;
            }

            @Override
            public void fail(String msg) {
                failures.add(msg);
            }
        });
        PlayHarness.waitFor("refusal", () -> !failures.isEmpty());
        // A failure message is required, and success, if it comes at all, must not report true.
        assertTrue(result[0] == null || !result[0]);
    }

    @Test
    public void mutesCapturesMapsAndRecords() throws Exception {
        HmcpVideoView view = harness.play(harness.bundle(1));
        assertTrue(view.isOnSound());
        view.setAudioMute(true);
        assertFalse(view.isOnSound());
        view.setAudioMute(false);
        assertTrue(view.isOnSound());
        // PlayHarness runs its own mute check on the view after the toggles above.
        PlayHarness.checkMute(view);

        // no transfer channel unless the config opens it
        assertNull(view.getTransferDelegate());

        // Mode 2 is accepted and mode 3 is refused.
        assertTrue(view.setButtonMappingMode(2));
        assertFalse(view.setButtonMappingMode(3));

        // the renderer's picture is one colour, the frame's (not black once past the first frame);
        // the threshold is the share of the samples (every 10th pixel both ways), 100 = all of them
        PlayHarness.waitFor("a coloured frame", () -> view.checkBitmap(view.getShortcut(), 100) == BaseVideoView.BITMAP_PURE_COLOR);
        // Samples fall where x and y are multiples of 10, so x + y modulo 20 is 0 or 10. (0,0)
        // samples red and (10,0) samples blue, so the samples hold both colours.
        Bitmap mixed = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                mixed.setPixel(x, y, (x + y) % 20 < 10 ? Color.RED : Color.BLUE);
            }
        }
        assertEquals(BaseVideoView.BITMAP_NORMAL_COLOR, view.checkBitmap(mixed, 100));
        Bitmap black = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // An all-black picture gets its own result, separate from the pure-colour one.
        black.eraseColor(Color.BLACK);
        assertEquals(BaseVideoView.BITMAP_PURE_BLACK_COLOR, view.checkBitmap(black, 100));

        // the game asks to record: without RECORD_AUDIO the app is told, and records once granted
        String cid = HmcpManager.getInstance().getCloudId();
        // The game's commands come on the screen socket. The record request makes the view ask the
        // app for RECORD_AUDIO instead of sending audio.
        harness.server.send(cid, "screen", "{\"cmd\":0}");
        harness.server.send(cid, "screen", "{\"cmd\":1,\"parm\":\"16000,1\"}");
        PlayHarness.waitFor("permission asked", () -> harness.permissions.contains(Manifest.permission.RECORD_AUDIO));
        // No audio frame may reach the screen socket before the permission is granted.
        assertFalse(harness.server.received("screen").toString().contains("<binary"));
        shadowOf(harness.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is granted in the shadow and the result is then handed to the view. The
        // recording starts, and binary frames appear on the screen socket.
        view.handlePermissionResult(Manifest.permission.RECORD_AUDIO, true);
        PlayHarness.waitFor("audio on screen socket", () -> harness.server.received("screen").toString().contains("<binary"));
        // cmd 2 ends the recording. The wait lasts until the screen socket's frame count stops
        // changing.
        harness.server.send(cid, "screen", "{\"cmd\":2}");
        PlayHarness.waitFor("recording stopped", this::screenFramesSettled);
    }

    @Test
    public void exchangesOnTheTransferChannel() throws Exception {
        // The configuration now opens the transfer channel, unlike in the other tests.
        harness.server.setTransfer(true);
        HmcpVideoView view = harness.play(harness.bundle(0));
        // The channel is ready when it is connected and the server has received text that contains
        // the channel-type config key.
        PlayHarness.waitFor("transfer channel", () -> view.getTransferDelegate() != null
                && view.getTransferDelegate().isConnected()
                && harness.server.received("transfer").toString().contains("hm_sys_config_channelType\""));
        TransferHelper transfer = view.getTransferDelegate();
        final List<byte[]> binary = new CopyOnWriteArrayList<>();
        transfer.setCallback(new TransferHelper.Callback() {
            @Override
            public void onConnect(boolean isReconnect) {
            }

            @Override
            public void onTextMessage(String message) {
            }

            @Override
            public void onBinaryMessage(byte[] data) {
                binary.add(data);
            }

            @Override
            public void onClose() {
            }
        });
        byte[] data = "frame-1".getBytes(StandardCharsets.UTF_8);
        // send returns the number of bytes sent. The server echoes the frame, and it arrives
        // through onBinaryMessage.
        assertEquals(data.length, transfer.send(data));
        PlayHarness.waitFor("echo", () -> !binary.isEmpty());
        assertEquals("frame-1", new String(binary.get(0), StandardCharsets.UTF_8));

        // the app's messages now travel on the transfer channel, and the game's answer comes back on it
        final boolean[] sentOk = new boolean[1];
        view.sendMessage("hello over transfer", MessageType.PAY_TYPE, new OnSendMessageListener() {
            @Override
            public void result(boolean success, String mid) {
                sentOk[0] = success;
            }
        });
        // The wait ends when the game's reply is logged by the harness.
        PlayHarness.waitFor("game reply", () -> harness.messages.toString().contains("hello over transfer"));
        assertTrue(harness.server.received("transfer").toString().contains("hello over transfer"));
        // The message travels only on the transfer channel and never on the access socket.
        assertFalse(harness.server.received("access").toString().contains("hello over transfer"));
    }

    /**
     * Returns the data object of each logged API call with this actId, in log order.
     * calls(201).get(0) is the first 201 sent.
     */
    private List<JSONObject> calls(int actId) {
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        for (JSONObject call : harness.server.apiCalls()) {
            if (call.getIntValue("actId") == actId) {
                found.add(call.getJSONObject("data"));
            }
        }
        return found;
    }

    /**
     * Kept between polls of screenFramesSettled. -1 makes the first poll always count as a change.
     */
    private int lastScreenFrames = -1;
    private long lastScreenChange;

    /** True once no audio frame reached the screen socket for 300 ms. */
    private boolean screenFramesSettled() {
        int frames = harness.server.received("screen").size();
        if (frames != lastScreenFrames) {
            lastScreenFrames = frames;
            lastScreenChange = System.currentTimeMillis();
        }
        // If the count stays at the same value from t to t + 301 ms, this returns true.
        return System.currentTimeMillis() - lastScreenChange > 300;
    }

    private int playingCount() {
        int n = 0;
        for (int s : harness.statuses) {
            // A switch or a queue exit shows up as one more STATE_PLAYING, so counting the entries
            // tells how many times playback started.
            n += s == BaseVideoView.STATE_PLAYING ? 1 : 0;
        }
        return n;
    }

    /**
     * True as soon as any analytics event the server logged has this key.
     */
    private boolean events(String key) {
        for (JSONObject e : harness.server.analyticsEvents()) {
            if (key.equals(e.getString("key"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records only onExitQueue, so the queue test can count exits. The other callbacks are
     * ignored.
     */
    private static class UiRecorder implements HmcpUIListener {
        private final List<String> out;

        UiRecorder(List<String> out) {
            this.out = out;
        }

        @Override
        public void HmcpPlayerStatus(String status) {
        }

        @Override
        public void onSceneChanged(String sceneId) {
        }

        @Override
        public void onExitQueue() {
            out.add("exit");
        }

        @Override
        public void CloudServiceState(int status) {
        }
    }
}
