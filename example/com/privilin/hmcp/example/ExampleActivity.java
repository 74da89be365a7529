/*
 * Starts the SDK with the auth URL taken from the launching intent. Once init reports success, it
 * plays a game on an HmcpVideoView covered by a log TextView. Every SDK callback goes through
 * report(), which writes one line to logcat and appends it to the on-screen log. ExampleRun reads
 * that log to detect the playing state and a game message.
 */
package com.privilin.hmcp.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.widgets.BaseVideoView;
import com.privilin.hmcp.widgets.HmcpVideoView;

/**
 * An app using the SDK: initialises HmcpManager with the service URL it is started with, adds an
 * HmcpVideoView, plays a game on it and shows what HmcpPlayerListener reports.
 */
public class ExampleActivity extends Activity implements HmcpPlayerListener {
    /**
     * Read once in onCreate and stored under BUNDLE_HMCP_SAAS_AUTH_URL; a missing extra stores
     * null.
     */
    public static final String EXTRA_SERVICE_URL = "service_url";
    /**
     * Int extra read in play(): 1 is labelled WEBRTC, and any other value, including the default
     * 0, is labelled RTMP.
     */
    public static final String EXTRA_STREAM_TYPE = "stream_type";
    private static final String TAG = "Example";
    private HmcpVideoView videoView;
    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        videoView = new HmcpVideoView(this);
        logView = new TextView(this);
        root.addView(videoView);
        // The log is added after the video view, so it draws on top; ExampleRun finds it as child
        // 1 of the root.
        root.addView(logView);
        setContentView(root);

        Bundle config = new Bundle();
        config.putString(HmcpManager.ACCESS_KEY_ID, "example-access-key");
        config.putString(HmcpManager.CHANNEL_ID, "example-channel");
        config.putString(HmcpManager.BUNDLE_HMCP_SAAS_AUTH_URL, getIntent().getStringExtra(EXTRA_SERVICE_URL));
        // The same config bundle goes first to setServiceUrl and then to init.
        HmcpManager.getInstance().setServiceUrl(config);
        HmcpManager.getInstance().init(config, this, new OnInitCallBackListener() {
            @Override
            public void success() {
                report("init success");
                // Play starts only from the success callback, so a failed init just logs the error
                // and leaves the view idle.
                play();
            }

            @Override
            public void fail(String error) {
                report("init failed: " + error);
            }
        });
    }

    private void play() {
        UserInfo user = new UserInfo();
        user.userId = "example-user";
        user.userToken = "example-token";
        videoView.setUserInfo(user);
        videoView.setHmcpPlayerListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt(BaseVideoView.STREAM_TYPE, getIntent().getIntExtra(EXTRA_STREAM_TYPE, 0));
        bundle.putString(BaseVideoView.APP_NAME, "com.example.game");
        bundle.putString(BaseVideoView.C_TOKEN, "example-ctoken");
        bundle.putString(BaseVideoView.APP_CHANNEL, "example-channel");
        bundle.putSerializable(BaseVideoView.ORIENTATION, ScreenOrientation.LANDSCAPE);
        // Reads back the stored value: stream_type 1 logs "play WEBRTC", and 0 logs "play RTMP".
        report("play " + (bundle.getInt(BaseVideoView.STREAM_TYPE) == 1 ? "WEBRTC" : "RTMP"));
        videoView.play(bundle);
    }

    @Override
    protected void onDestroy() {
        videoView.onDestroy();
        super.onDestroy();
    }

    private void report(String line) {
        Log.i(TAG, line);
        // Each report ends with a newline so ExampleRun can split the log into lines and track how
        // many it has printed; without it, reports would merge.
        logView.append(line + "\n");
    }

    @Override
    public void HmcpPlayerStatusCallback(String statusJson) {
        // The raw status JSON is logged; ExampleRun treats a line containing "status":3 as the
        // playing state.
        report("status " + statusJson);
    }

    @Override
    public void onCloudDeviceStatus(String status) {
        report("cloud device " + status);
    }

    @Override
    public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
        report("keyboard " + status);
    }

    @Override
    public void onInterceptIntent(String intentData) {
        report("intent " + intentData);
    }

    @Override
    public void onPermissionNotGranted(String permission) {
        report("permission not granted " + permission);
    }

    @Override
    public void onMessage(String message) {
        // Keep this prefix as it is: ExampleRun matches lines that start with "message from the
        // game".
        report("message from the game " + message);
    }

    @Override
    public void onInputDevice(int deviceType, int dataType) {
        report("input device " + deviceType + "/" + dataType);
    }

    @Override
    public void onPlayerError(String errorCode, String errorMsg) {
        report("player error " + errorCode + " " + errorMsg);
    }

    @Override
    public void onError(ErrorType errorType, String errorMsg) {
        report("error " + errorType + " " + errorMsg);
    }
}
