/*
 * Drives one played HmcpVideoView through activity callbacks, game pause and restart calls, a
 * replay of the running session and its end. Each step is checked against the harness: its status
 * list counts STATE_PLAYING events, and its server records API calls and reports whether a socket
 * of a cloud id still takes sends. Each test creates the shared harness field and tearDown closes
 * it. A test that destroys the view itself nulls harness.view afterwards.
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.business.TransferHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A playing HmcpVideoView follows the activity: in the background the stream stops and the relay
 * channel holds its messages, on resume both go on; the game pauses and restarts its stream (after
 * the delay asked for), a play while it runs gets the session back, and the end of the view releases
 * the cloud session (202) and closes its sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewLifecycleTest {
    private PlayHarness harness;

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    @Test
    public void pausesAndRestartsWithTheActivityUntilDestroyed() throws Exception {
        harness = new PlayHarness();
        // Turns the relay channel on, so the view has a transfer delegate that can connect.
        harness.server.setTransfer(true);
        HmcpVideoView view = harness.play(harness.bundle(0));
        String cid = HmcpManager.getInstance().getCloudId();
        TransferHelper transfer = view.getTransferDelegate();
        // Waits for the relay channel first, so the -1 below comes from the pause and not from a
        // channel that was never up.
        PlayHarness.waitFor("relay channel", () -> transfer.isConnected());

        view.onPause();
        assertNull("no stream in the background", view.getIMediaPlayer(false));
        assertEquals("nothing is relayed in the background", -1, transfer.sendMessage("paused"));
        view.onStop();
        view.onStart();
        view.onResume();
        // Each resume or restart plays again, so the STATE_PLAYING count rises by one per step: 1
        // from the first play, 2 after onResume, then 3 to 6 for restartGame, onRestart,
        // backToGame and the replay.
        waitForPlays(2);
        assertTrue(transfer.sendMessage("resumed") > 0);

        view.pauseGame();
        assertNull(view.getIMediaPlayer(false));
        view.restartGame(1000);
        // Running only the tasks already due must leave the stream stopped; advancing the main
        // looper one second lets the 1000 ms restart run.
        ShadowLooper.idleMainLooper();
        assertNull("no restart before its delay", view.getIMediaPlayer(false));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForPlays(3);
        view.pauseGame();
        view.onRestart(0);
        waitForPlays(4);
        view.pauseGame();
        view.backToGame();
        waitForPlays(5);

        // played again while it runs: 211 hands the session back, and its stream with it
        BaseVideoView.hmcpVideoViewInterface.releaseNotStop();
        view.play(harness.bundle(0));
        waitForPlays(6);
        // The unchanged cloud id shows that the replay reused the session rather than opening a
        // new one.
        assertEquals(cid, HmcpManager.getInstance().getCloudId());

        view.onDestroy();
        harness.view = null;
        // The release is polled for: exactly one 202 call naming this cid must arrive.
        PlayHarness.waitFor("202", () -> stops(cid) == 1);
        // Each send returns false once the server no longer holds that socket for the cid, so
        // three falses mean the access, input and transfer sockets are all closed.
        PlayHarness.waitFor("sockets closed", () -> !harness.server.send(cid, "access", "{}")
                && !harness.server.send(cid, "input", "") && !harness.server.send(cid, "transfer", "{}"));
    }

    @Test
    public void stopAndDismissReleasesTheSessionAndFinishes() throws Exception {
        harness = new PlayHarness();
        HmcpVideoView view = harness.play(harness.bundle(1));
        String cid = HmcpManager.getInstance().getCloudId();
        view.stopAndDismiss(harness.activity, 0);
        PlayHarness.waitFor("activity finished", () -> harness.activity.isFinishing());
        PlayHarness.waitFor("202", () -> stops(cid) == 1);
        PlayHarness.waitFor("sockets closed", () -> !harness.server.send(cid, "access", "{}"));
        // The later release and onDestroy must not release the session again, so the count of 202
        // calls stays at one.
        view.release();
        view.onDestroy();
        harness.view = null;
        assertEquals("one release only", 1, stops(cid));
        // The status list is the failure message, and any reported error that mentions a
        // connection error fails the test.
        assertFalse(harness.statuses.toString(), harness.errors.toString().contains("connection error"));
    }

    private void waitForPlays(int n) throws InterruptedException {
        // Counts rather than presence, because STATE_PLAYING repeats across restarts; the count
        // must equal n exactly.
        PlayHarness.waitFor(n + " plays", () -> harness.statuses.stream().filter(s -> s == BaseVideoView.STATE_PLAYING).count() == n);
    }

    /**
     * Counts the recorded API calls with actId 202 whose data cid matches; calls for other
     * sessions are ignored. Two 202 calls, one for cid and one for another session, give 1.
     */
    private int stops(String cid) {
        int n = 0;
        for (JSONObject call : harness.server.apiCalls()) {
            if (call.getIntValue("actId") == 202 && cid.equals(call.getJSONObject("data").getString("cid"))) {
                n++;
            }
        }
        return n;
    }
}
