/*
 * Robolectric checks for four utilities. FrameDataProxy must not fail while its frame callback is
 * swapped and cleared during rendering on another thread. SystemMediaPlayer must release its
 * previous MediaPlayer when play is called again. SoftKeyBoardListener must report the keyboard
 * height only to the listener set last. CryptoUtils must return null when AES decryption with an
 * IV fails.
 */
package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.privilin.hmcp.listeners.HmFrameCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void framesRenderedWhileTheCallbackChangesDoNotCrash() throws Exception {
        FrameDataProxy proxy = new FrameDataProxy();
        // The callback does nothing, because only the swapping matters.
        HmFrameCallback callback = info -> { };
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The render thread calls onFrameRendered until it is interrupted. It stores anything
        // thrown so the main thread can assert on it.
        Thread render = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    proxy.onFrameRendered(new long[]{1L});
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        render.start();
        // The loop stops early once a failure is seen, so a crash is reported without finishing
        // all 200 swaps.
        for (int i = 0; i < 200 && failure.get() == null; i++) {
            proxy.setHmFrameCallback(callback);
        }
        // Clearing the callback while frames keep arriving covers a null callback during
        // rendering.
        proxy.setHmFrameCallback(null);
        render.interrupt();
        // join comes before the assertion, so failure holds whatever the render thread caught
        // before it ended.
        render.join();
        assertNull(failure.get());
    }

    @Test
    public void playingAgainReleasesThePreviousPlayer() throws Exception {
        File video = File.createTempFile("video", ".mp4");
        // ShadowMediaPlayer rejects data sources it has no info for. This one is registered with a
        // 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        SystemMediaPlayer player = new SystemMediaPlayer(null, null);
        player.play(video.getAbsolutePath());
        MediaPlayer first = player.getMediaPlayer();
        player.play(video.getAbsolutePath());
        // END is the shadow's state after release, so the second play released the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        player.stop();
    }

    @Test
    public void aReplacingKeyboardListenerIsNotified() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ShadowDisplay display = Shadow.extract(ShadowDisplay.getDefaultDisplay());
        List<String> heard = new ArrayList<>();
        // The visible height is kept statically. Clearing it stops an earlier test's value from
        // being used as the baseline.
        SoftKeyBoardListener.clearVisibleHeight();
        SoftKeyBoardListener.setListener(activity, listener("first", heard));
        // The second listener replaces the first on the same activity, so only "second" may be
        // heard.
        SoftKeyBoardListener.setListener(activity, listener("second", heard));
        // The first layout at 2000 px sets the baseline. The drop to 1200 px reads as a keyboard
        // of 2000 - 1200 = 800 px.
        display.setHeight(2000);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(1200);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(List.of("second 800"), heard);
    }

    /**
     * Builds a listener that writes its name with each height or flow-mode call into heard.
     */
    private static SoftKeyBoardListener.OnSoftKeyBoardChangeListener listener(String name, List<String> heard) {
        return new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShowHeight(int height) {
                heard.add(name + " " + height);
            }

            @Override
            public void keyBoardFlowMode() {
                heard.add(name + " flow");
            }
        };
    }

    @Test
    public void failedDecryptionWithIvGivesNull() {
        byte[] iv = new byte[16];
        // A 16-byte key means AES-128. Decrypting with a different 16-byte key must give null
        // instead of throwing.
        byte[] sealed = CryptoUtils.aesEncrypt("hello".getBytes(), "0123456789abcdef".getBytes(), iv);
        assertNull(CryptoUtils.aesDecrypt(sealed, "fedcba9876543210".getBytes(), iv));
    }
}
