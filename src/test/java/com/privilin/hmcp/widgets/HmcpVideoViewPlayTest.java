package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Bundle;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.rtc.widgets.RtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVidewView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;

/**
 * HmcpVideoView plays a game against the stand-in service: init, config (108), cloud service (211),
 * access socket, OP 5 stream URL, the child view's renderer or player, first frame, playing state.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewPlayTest {
    private CloudStandIn server;
    private HmcpVideoView view;
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> raw = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new CloudStandIn(0);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (view != null) {
            view.onDestroy();
        }
        server.stop();
    }

    @Test
    public void playsRtmpThroughItsMediaPlayer() throws Exception {
        play(0);
        assertTrue(view.getChildAt(0) instanceof RtmpVidewView);
        assertTrue(view.getStreamUrl(), view.getStreamUrl().contains("/rtmp?"));
        assertNotNull(view.getIMediaPlayer(false));
    }

    @Test
    public void playsWebRtcThroughItsRenderer() throws Exception {
        play(1);
        assertTrue(view.getChildAt(0) instanceof RtcVideoView);
        assertTrue(view.getStreamUrl(), view.getStreamUrl().contains("/webrtc?"));
        assertEquals(null, view.getIMediaPlayer(false));
    }

    /** Plays one stream type until the listener reports the playing state, then checks the run. */
    private void play(int streamType) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle init = new Bundle();
        init.putString(HmcpManager.ACCESS_KEY_ID, "test-access-key");
        init.putString(HmcpManager.CHANNEL_ID, "test-channel");
        init.putString(HmcpManager.BUNDLE_HMCP_SAAS_AUTH_URL, server.apiUrl());
        HmcpManager.getInstance().setServiceUrl(init);
        final String[] initResult = new String[1];
        HmcpManager.getInstance().init(init, activity, new OnInitCallBackListener() {
            @Override
            public void success() {
                initResult[0] = "success";
            }

            @Override
            public void fail(String error) {
                initResult[0] = "fail: " + error;
            }
        });
        waitFor("init", () -> initResult[0] != null);
        assertEquals("success", initResult[0]);

        view = new HmcpVideoView(activity);
        UserInfo user = new UserInfo();
        user.userId = "user-1";
        user.userToken = "token-1";
        view.setUserInfo(user);
        view.setHmcpPlayerListener(new Recorder());
        Bundle bundle = new Bundle();
        bundle.putInt(BaseVideoView.STREAM_TYPE, streamType);
        bundle.putString(BaseVideoView.APP_NAME, "com.example.game");
        bundle.putString(BaseVideoView.C_TOKEN, "ctoken-1");
        bundle.putString(BaseVideoView.APP_CHANNEL, "test-channel");
        bundle.putSerializable(BaseVideoView.ORIENTATION, ScreenOrientation.LANDSCAPE);
        view.play(bundle);

        waitFor("playing state", () -> statuses.contains(BaseVideoView.STATE_PLAYING));
        assertTrue("OP 5 reported before the first frame",
                statuses.indexOf(BaseVideoView.OPERATION_STREAM_URL) < statuses.indexOf(BaseVideoView.STATE_PLAYING));
        assertTrue(raw.toString(), view.getCloudPlayInfo().isFirstFrameArrival);
        waitFor("game message", () -> messages.toString().contains("game_started"));
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private class Recorder implements HmcpPlayerListener {
        @Override
        public void HmcpPlayerStatusCallback(String statusJson) {
            raw.add(statusJson);
            try {
                JSONObject json = new JSONObject(statusJson);
                if (json.has("status")) {
                    statuses.add(json.getInt("status"));
                }
            } catch (JSONException e) {
                fail("status is not JSON: " + statusJson);
            }
        }

        @Override
        public void onCloudDeviceStatus(String status) {
        }

        @Override
        public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
        }

        @Override
        public void onInterceptIntent(String intentData) {
        }

        @Override
        public void onPermissionNotGranted(String permission) {
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onInputDevice(int deviceType, int dataType) {
        }

        @Override
        public void onPlayerError(String errorCode, String errorMsg) {
        }

        @Override
        public void onError(ErrorType errorType, String errorMsg) {
        }
    }
}
