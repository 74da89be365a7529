/*
 * Reads the current music-stream volume through the system AudioManager, either as an int or
 * prefixed with a label for logs. It also holds the volume-change broadcast action and its
 * stream-type extra key.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtils {
    public static final String VOLUME_PREFIX_STR = "current music volume:";
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private VolumeUtils() {
    }

    public static String getCurrentMediaVolume(Context context) {
        return VOLUME_PREFIX_STR + getCurrentMediaVolumeInt(context);
    }

    public static int getCurrentMediaVolumeInt(Context context) {
        // A null context yields -1, which the string form prints as "current music volume:-1".
        if (context == null) {
            return -1;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
