/*
 * Checks the live-push and control-transfer calls of a played HmcpVideoView by what the harness
 * server records and by what listeners and the harness status list receive. A Recorder turns each
 * listener callback into a string in one thread-safe list. The tests poll that list while
 * callbacks arrive and compare it with exact strings. setUp gives each test a fresh harness and
 * tearDown closes it.
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Living and control transfer on a playing HmcpVideoView against the stand-in: start and stop a
 * live push (219/223, OP 51/53), and a pin code (220, OP 52) with which another contronPlay takes
 * the session over (221, OP 54 to the owner, whose contronPlay listener hears the loss) once.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewLivingTest {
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
    public void startsAndStopsLiving() throws Exception {
        // Bundle 1 gives a session whose living capability is SUPPORTED, while bundle 0 in the
        // other test reports UNKNOWN.
        HmcpVideoView view = harness.play(harness.bundle(1));
        assertEquals(ELivingCapabilityStatus.SUPPORTED, view.getLivingCapabilityStatus());
        String cid = HmcpManager.getInstance().getCloudId();
        Recorder living = new Recorder();

        // The start is checked in two ways: OP 51 on the status list, and a 219 call carrying the
        // cid, the living id and the push URL.
        view.startLiving("live-7", "rtmp://127.0.0.1/push/live-7", living);
        PlayHarness.waitFor("OP 51", () -> harness.statuses.contains(AbsIjkVideoView.OPERATION_START_LIVING));
        JSONObject start = lastCall(219);
        assertEquals(cid, start.getString("cid"));
        assertEquals("live-7", start.getString("livingId"));
        assertEquals("rtmp://127.0.0.1/push/live-7", start.getString("pushStreamUrl"));

        view.stopLiving("live-7", living);
        PlayHarness.waitFor("OP 53", () -> harness.statuses.contains(AbsIjkVideoView.OPERATION_STOP_LIVING));
        assertEquals("live-7", lastCall(223).getString("livingId"));
        // Both listener results must arrive, in order. Each begins with its kind and true,
        // followed by a JSON text that opens with the living id.
        PlayHarness.waitFor("both successes", () -> living.calls.size() == 2);
        assertTrue(living.calls.toString(), living.calls.get(0).startsWith("start true {\"livingId\":\"live-7\"")
                && living.calls.get(1).startsWith("stop true {\"livingId\":\"live-7\""));
    }

    @Test
    public void takesTheSessionOverWithItsPinCodeOnce() throws Exception {
        HmcpVideoView view = harness.play(harness.bundle(0));
        assertEquals(ELivingCapabilityStatus.UNKNOWN, view.getLivingCapabilityStatus());
        String master = HmcpManager.getInstance().getCloudId();
        Recorder owner = new Recorder();
        view.getPinCode(owner);
        PlayHarness.waitFor("pin code", () -> !owner.calls.isEmpty());
        // The pin arrives as "pin true " followed by six digits. substring(9) strips that
        // nine-character prefix, so "pin true 123456" gives "123456".
        assertTrue(owner.calls.toString(), owner.calls.get(0).matches("pin true \\d{6}"));
        String pin = owner.calls.get(0).substring(9);

        Recorder old = new Recorder();
        // The string-argument contronPlay answers at once and only through its listener with a
        // deprecation refusal, so it is checked without waiting.
        view.contronPlay(master, "ctoken-1", "app", false, "com.example.game", "2", "RTMP", old);
        assertEquals(Collections.singletonList("result false This method is Deprecated, please see "
                + "contronPlay(int streamType, Control controlPara, OnContronListener listener)"), old.calls);

        Control control = new Control();
        control.cid = master;
        control.pinCode = pin;
        control.orientation = ScreenOrientation.LANDSCAPE;
        // Clearing the statuses makes sure the STATE_PLAYING and OP 54 awaited below come from the
        // take-over and not from the first play.
        harness.statuses.clear();
        Recorder taker = new Recorder();
        view.contronPlay(0, control, taker);
        PlayHarness.waitFor("control", () -> taker.calls.stream().anyMatch(c -> c.startsWith("result")));
        String cid = HmcpManager.getInstance().getCloudId();
        // The take-over switches the manager to a new cloud id. The success message carries that
        // id and the stream URL path contains it.
        assertNotEquals(master, cid);
        assertTrue(taker.calls.toString(), taker.calls.contains("result true " + cid));
        // The 221 call must carry the pin the owner was given.
        assertEquals(pin, lastCall(221).getString("pin"));
        PlayHarness.waitFor("playing the taken session", () -> harness.statuses.contains(BaseVideoView.STATE_PLAYING));
        assertTrue(view.getStreamUrl(), view.getStreamUrl().contains("/stream/" + cid + "/rtmp?"));
        PlayHarness.waitFor("owner told", () -> harness.statuses.contains(AbsIjkVideoView.OPERATION_LOST_CONTRON));

        // one SDK plays both sides here: the owner's OP 54 reaches the view playing now (maybe before
        // the 221 answer), whose contronPlay listener hears the loss
        PlayHarness.waitFor("control lost", () -> taker.calls.contains("lost"));

        // the pin served its one take-over
        Recorder again = new Recorder();
        // Reusing the same Control must be refused, because the pin was used up by the first
        // take-over.
        view.contronPlay(0, control, again);
        PlayHarness.waitFor("refusal", () -> !again.calls.isEmpty());
        assertEquals(Collections.singletonList("result false wrong pin or unknown masterId"), again.calls);
    }

    /**
     * Scans every recorded API call and keeps the data of the last one with this actId, so a
     * repeated call is checked by its newest data. Fails the test when no such call was made.
     */
    private JSONObject lastCall(int actId) {
        JSONObject last = null;
        for (JSONObject call : harness.server.apiCalls()) {
            if (call.getIntValue("actId") == actId) {
                last = call.getJSONObject("data");
            }
        }
        assertTrue("no call " + actId, last != null);
        return last;
    }

    /**
     * Implements both listener interfaces, so one object serves startLiving, stopLiving,
     * getPinCode and contronPlay. Its entries are "start", "stop", "result" or "pin" followed by
     * the flag and a text, or just "lost".
     */
    private static class Recorder implements OnLivingListener, OnContronListener {
        /**
         * Callbacks may be added from other threads while the test thread polls and reads, hence a
         * copy-on-write list.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void start(boolean result, String error) {
            calls.add("start " + result + " " + error);
        }

        @Override
        public void stop(boolean result, String error) {
            calls.add("stop " + result + " " + error);
        }

        @Override
        public void contronResult(boolean isSuccess, String message) {
            calls.add("result " + isSuccess + " " + message);
        }

        @Override
        public void contronLost() {
            calls.add("lost");
        }

        @Override
        public void pinCodeResult(boolean isSuccess, String pinCode, String message, String data) {
            // Keeps only the flag and the pin, dropping message and data, so the prefix the test
            // strips stays nine characters long.
            calls.add("pin " + isSuccess + " " + pinCode);
        }
    }
}
