package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.RtcSeiData;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.rtc.widgets.RtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVidewView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * HmcpVideoView plays a game against the stand-in service: init, config (108), cloud service (211),
 * access socket, OP 5 stream URL, the child view's renderer or player, first frame, playing state;
 * the queue prompts before OP 5, the measured delay, RTMP's surface and sound, WebRTC's SEI data, and a
 * play refused for a missing cToken or user token.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewPlayTest {
    private PlayHarness harness;
    private long playedAt;

    @After
    public void tearDown() throws Exception {
        if (harness != null) {
            harness.close();
        }
    }

    @Test
    public void playsRtmpThroughItsMediaPlayer() throws Exception {
        harness = new PlayHarness();
        HmcpVideoView view = play(0);
        assertTrue(view.getChildAt(0) instanceof RtmpVidewView);
        assertTrue(view.getStreamUrl(), view.getStreamUrl().contains("/rtmp?"));
        assertNotNull(view.getIMediaPlayer(false));
        // all steps met: video and sound connected, the instance socket too
        PlayHarness.waitFor("status code", () -> "100999008".equals(view.getCloudPlayStatusCode()));
        checkDelay(view);
        // the game's frame rate reaches the delay figures through the native bridge
        assertTrue(Integer.parseInt(view.getClockDiffVideoLatencyInfo().toReportString().split("\\|")[9]) > 0);
        // the clock offset from ping2/pong2 is measured (its round trip is in the figures), and the latency
        // taken from it and the frames' pts is the loopback's, not a clock's distance
        PlayHarness.waitFor("a clock offset", () -> Integer.parseInt(view.getClockDiffVideoLatencyInfo().toReportString().split("\\|")[12]) > 0);
        assertTrue(view.getVideoLatency() + " ms", view.getVideoLatency() < 1000);
        PlayHarness.checkMute(view);

        // the player draws into the render view's surface once it is available, and into the new one
        // after it is destroyed and made again
        TextureView render = (TextureView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 2; i++) {
            SurfaceTexture texture = new SurfaceTexture(0);
            AtomicInteger frames = new AtomicInteger();
            texture.setOnFrameAvailableListener(t -> frames.incrementAndGet());
            render.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1280, 720);
            PlayHarness.waitFor("frames on the surface", () -> frames.get() > 0);
            assertTrue(render.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture));
            texture.release();
        }
    }

    @Test
    public void playsWebRtcThroughItsRenderer() throws Exception {
        harness = new PlayHarness();
        HmcpVideoView view = play(1);
        assertTrue(view.getChildAt(0) instanceof RtcVideoView);
        assertTrue(view.getStreamUrl(), view.getStreamUrl().contains("/webrtc?"));
        assertEquals(null, view.getIMediaPlayer(false));
        assertEquals("", view.getCloudPlayStatusCode());
        checkDelay(view);
        // the WebRTC view reports the frames' SEI data, with the instance and the app's user
        List<RtcSeiData> sei = new CopyOnWriteArrayList<>();
        ((AbsIjkVideoView) view.getChildAt(0)).setSeiListener(sei::addAll);
        PlayHarness.waitFor("SEI data", () -> !sei.isEmpty());
        assertEquals(HmcpManager.getInstance().getCloudId(), sei.get(0).getCid());
        assertEquals("user-1", sei.get(0).getUid());
    }

    /** Two players ahead: OP 6 asks, the app enters the queue, OP 9 and OP 1 tell the place, OP 5 plays. */
    @Test
    public void queuesUntilTheStreamIsHandedOut() throws Exception {
        harness = new PlayHarness() {
            @Override
            public void HmcpPlayerStatusCallback(String statusJson) {
                super.HmcpPlayerStatusCallback(statusJson);
                if (JSONObject.parseObject(statusJson).getIntValue("status") == BaseVideoView.OPERATION_QUEUE) {
                    view.entryQueue();
                }
            }
        };
        harness.server.setQueueAhead(2);
        harness.play(harness.bundle(0));
        assertEquals("queue: place 2 of 3", data(BaseVideoView.OPERATION_QUEUE));
        assertEquals("waiting: place 2 of 3, 2s", data(BaseVideoView.OPERATION_WAITING));
        assertEquals("waiting: place 1 of 3, 1s", data(BaseVideoView.OPERATION_INTERVAL_TIME));
        assertTrue(harness.statuses.toString(), harness.statuses.indexOf(BaseVideoView.OPERATION_WAITING)
                < harness.statuses.indexOf(BaseVideoView.OPERATION_STREAM_URL));
    }

    /** Without a cToken no 211 is sent and the app gets a parameter error; an empty user token gets 10212. */
    @Test
    public void refusesAPlayWithoutCTokenOrUserToken() throws Exception {
        harness = new PlayHarness();
        Bundle noCToken = harness.bundle(0);
        noCToken.remove(BaseVideoView.C_TOKEN);
        harness.init();
        HmcpVideoView view = harness.view = new HmcpVideoView(harness.activity);
        UserInfo user = new UserInfo();
        user.userId = "user-1";
        user.userToken = "token-1";
        view.setUserInfo(user);
        view.setHmcpPlayerListener(harness);
        view.play(noCToken);
        PlayHarness.waitFor("parameter error", () -> harness.statuses.contains(BaseVideoView.OPERATION_HMCP_ERROR));
        assertTrue(harness.raw.toString(), harness.raw.toString().contains("100099100"));
        assertFalse(calls(211));

        user.userToken = "";
        view.setUserInfo(user);
        view.play(harness.bundle(0));
        PlayHarness.waitFor("token refused", () -> harness.messages.toString().contains("\"code\":101"));
        assertTrue(harness.errors.toString(), harness.errors.toString().contains("100000002"));
        assertTrue(calls(211));
        assertFalse(harness.statuses.contains(BaseVideoView.OPERATION_STREAM_URL));
    }

    /** The network drops the access and input sockets: the SDK connects both again and the game goes on. */
    @Test
    public void reconnectsDroppedSockets() throws Exception {
        harness = new PlayHarness();
        HmcpVideoView view = harness.play(harness.bundle(0));
        String cid = HmcpManager.getInstance().getCloudId();
        assertTrue(harness.server.drop(cid, "access"));
        assertTrue(harness.server.drop(cid, "input"));
        List<Boolean> results = new CopyOnWriteArrayList<>();
        view.sendMessage("after the drop", MessageType.PAY_TYPE, (ok, mid) -> results.add(ok));
        PlayHarness.waitFor("game reply after reconnecting", () -> harness.messages.toString().contains("after the drop"));
        assertEquals(List.of(true), results);
        PlayHarness.waitFor("input again", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return view.inputText("after the drop");
        });
        PlayHarness.waitFor("text", () -> harness.server.received("input").contains("textIM:after the drop"));
    }

    /** Plays one stream type until the playing state, then checks the order and the game's message. */
    private HmcpVideoView play(int streamType) throws Exception {
        playedAt = System.currentTimeMillis();
        HmcpVideoView view = harness.play(harness.bundle(streamType));
        assertTrue("OP 5 reported before the first frame", harness.statuses.indexOf(BaseVideoView.OPERATION_STREAM_URL)
                < harness.statuses.indexOf(BaseVideoView.STATE_PLAYING));
        assertTrue(harness.raw.toString(), view.getCloudPlayInfo().isFirstFrameArrival);
        PlayHarness.waitFor("game message", () -> harness.messages.toString().contains("game_started"));
        return view;
    }

    /**
     * The delay measured on the stream reaches the latency getters and, a second later, the report; whole
     * frames are counted, no more than the service sent (one per 33 ms at 30 fps).
     */
    private void checkDelay(HmcpVideoView view) throws Exception {
        PlayHarness.waitFor("a delay sample", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return view.getReportDelayInfo() != null;
        });
        assertNotNull(view.getClockDiffVideoLatencyInfo());
        assertTrue(view.getReportDelayInfo().isVaild());
        assertEquals(view.getClockDiffVideoLatencyInfo().getDelayTime(), (long) view.getVideoLatency(), 1000);
        assertTrue(view.getVideoLatency() >= 0);
        PlayHarness.waitFor("a later sample", () -> view.getClockDiffVideoLatencyInfo().getReciveFrameCount() > 1);
        int frames = view.getClockDiffVideoLatencyInfo().getReciveFrameCount();
        assertTrue(frames + " frames", frames <= (System.currentTimeMillis() - playedAt) / 33 + 1);
    }

    private String data(int status) {
        for (String raw : harness.raw) {
            JSONObject json = JSONObject.parseObject(raw);
            if (json.getIntValue("status") == status) {
                return json.getString("data");
            }
        }
        return null;
    }

    private boolean calls(int actId) {
        for (JSONObject call : harness.server.apiCalls()) {
            if (call.getIntValue("actId") == actId) {
                return true;
            }
        }
        return false;
    }
}
