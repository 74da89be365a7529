package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;

/**
 * Test helper: starts the stand-in service on 127.0.0.1, initialises HmcpManager against it and plays
 * a game on an HmcpVideoView until the listener reports the playing state, recording what the app
 * is told. Call {@link #close()} after each test.
 */
public class PlayHarness implements HmcpPlayerListener {
    public final CloudStandIn server;
    public final Activity activity;
    public HmcpVideoView view;
    /**
     * Holds only the codes of callbacks whose JSON has a "status" key; raw keeps every callback
     * string, including those without one.
     */
    public final List<Integer> statuses = new CopyOnWriteArrayList<>();
    public final List<String> raw = new CopyOnWriteArrayList<>();
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public final List<String> permissions = new CopyOnWriteArrayList<>();

    public PlayHarness() throws Exception {
        // Started before any init, because init() reads apiUrl() from the running server.
        server = new CloudStandIn(0);
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Initialises HmcpManager with the stand-in's API URL and waits for the result. */
    public void init() throws Exception {
        Bundle init = new Bundle();
        init.putString(HmcpManager.ACCESS_KEY_ID, "test-access-key");
        init.putString(HmcpManager.CHANNEL_ID, "test-channel");
        init.putString(HmcpManager.BUNDLE_HMCP_SAAS_AUTH_URL, server.apiUrl());
        HmcpManager.getInstance().setServiceUrl(init);
        // A one-element array, so the anonymous callback can store the outcome while waitFor polls
        // it.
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
        // If the fail callback fired, the assertion message shows its error text.
        assertEquals("success", initResult[0]);
    }

    /** The play bundle an app passes for one stream type (0 RTMP, 1 WebRTC). */
    public Bundle bundle(int streamType) {
        Bundle bundle = new Bundle();
        bundle.putInt(BaseVideoView.STREAM_TYPE, streamType);
        bundle.putString(BaseVideoView.APP_NAME, "com.example.game");
        bundle.putString(BaseVideoView.C_TOKEN, "ctoken-1");
        bundle.putString(BaseVideoView.APP_CHANNEL, "test-channel");
        bundle.putSerializable(BaseVideoView.ORIENTATION, ScreenOrientation.LANDSCAPE);
        return bundle;
    }

    /** Inits, then plays the bundle on a new view until the playing state. */
    public HmcpVideoView play(Bundle bundle) throws Exception {
        // Each call goes through init() again, so a second play on the same harness initialises
        // HmcpManager once more and replaces the view field.
        start(bundle);
        waitFor("playing state", () -> statuses.contains(BaseVideoView.STATE_PLAYING));
        return view;
    }

    /** Inits, then starts playing the bundle on a new view without waiting. */
    public HmcpVideoView start(Bundle bundle) throws Exception {
        init();
        view = new HmcpVideoView(activity);
        UserInfo user = new UserInfo();
        user.userId = "user-1";
        user.userToken = "token-1";
        view.setUserInfo(user);
        view.setHmcpPlayerListener(this);
        view.play(bundle);
        return view;
    }

    public void close() throws Exception {
        // The view stays null when no play was started. It is destroyed before the server stops.
        if (view != null) {
            view.onDestroy();
        }
        server.stop();
    }

    /** Runs main-looper work until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // fail() throws, which ends the loop once 20 seconds have passed without the condition
        // holding.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs the tasks queued on the main looper. The short sleep gives background threads
            // time to progress between polls.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Mutes and unmutes the playing view: the sound its stream writes goes silent, then sounds again. */
    public static void checkMute(HmcpVideoView view) throws InterruptedException {
        List<byte[]> written = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data);
        // The listener is static on ShadowAudioTrack, so the finally block removes it and later
        // checks do not collect stale data.
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            waitFor("sound", () -> lastWritten(written, true));
            view.setAudioMute(true);
            waitFor("silence", () -> lastWritten(written, false));
            view.setAudioMute(false);
            waitFor("sound again", () -> lastWritten(written, true));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    /** Whether the last 320 bytes written (two of the stand-in service's sound frames) hold sound, or all silence. */
    private static boolean lastWritten(List<byte[]> written, boolean sound) {
        int seen = 0;
        // Walks the buffers newest first until at least 320 bytes have been looked at. The buffer
        // that crosses 320 is checked whole. With 160-byte buffers, only the last two are
        // examined.
        for (int i = written.size() - 1; i >= 0 && seen < 320; i--) {
            for (byte b : written.get(i)) {
                if (b != 0) {
                    // A single nonzero byte decides at once: true when sound is wanted, false when
                    // silence is wanted.
                    return sound;
                }
            }
            seen += written.get(i).length;
        }
        // Silence holds only after a full 320 zero bytes. With fewer bytes written, both sound and
        // silence answer false.
        return !sound && seen >= 320;
    }

    @Override
    public void HmcpPlayerStatusCallback(String statusJson) {
        raw.add(statusJson);
        try {
            // Uses org.json rather than fastjson. A string that does not parse fails the test.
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
        permissions.add(permission);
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
        // Both error callbacks share one list, each entry being the code or type followed by the
        // message.
        errors.add(errorCode + " " + errorMsg);
    }

    @Override
    public void onError(ErrorType errorType, String errorMsg) {
        errors.add(errorType + " " + errorMsg);
    }
}
