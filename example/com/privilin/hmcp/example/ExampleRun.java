package com.privilin.hmcp.example;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs ExampleActivity in its host, Robolectric, against a running stand-in service and prints what
 * the app shows, until it has reached the playing state and a message from the game (60 s at most).
 * Settings: -Dstandin.url (the service's API URL), -Dexample.streamType (RTMP or WEBRTC).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent()
                .putExtra(ExampleActivity.EXTRA_SERVICE_URL, System.getProperty("standin.url", "http://127.0.0.1:8800/api"))
                .putExtra(ExampleActivity.EXTRA_STREAM_TYPE,
                        "WEBRTC".equalsIgnoreCase(System.getProperty("example.streamType", "RTMP")) ? 1 : 0);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        FrameLayout root = (FrameLayout) controller.get().findViewById(android.R.id.content);
        TextView log = (TextView) ((FrameLayout) root.getChildAt(0)).getChildAt(1);
        int printed = 0;
        boolean playing = false;
        boolean message = false;
        long end = System.currentTimeMillis() + 60000;
        while (!(playing && message) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            String[] lines = log.getText().toString().split("\n");
            for (; printed < lines.length && !lines[printed].isEmpty(); printed++) {
                System.out.println("[example] " + lines[printed]);
                playing |= lines[printed].contains("\"status\":3");
                message |= lines[printed].startsWith("message from the game");
            }
            Thread.sleep(20);
        }
        controller.pause().stop().destroy();
        assertTrue("the example did not reach the playing state and a message from the game", playing && message);
    }
}
