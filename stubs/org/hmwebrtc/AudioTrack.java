// Stand-in (own code, written from the SDK's callers) for the WebRTC build's remote audio track (plays a stream's sound).
package org.hmwebrtc;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.util.Log;

import org.webrtc.haima.HmFrameDelayInfo;

/**
 * Stand-in for the WebRTC build's remote audio track (org.hmwebrtc.AudioTrack): decodes nothing. It
 * plays each frame of its StandInStream as 16-bit little-endian mono PCM through an
 * android.media.AudioTrack (4000 Hz: the stand-in service sends 160 bytes 50 times a second), with the
 * samples scaled by the volume setVolume gives (0 is silence, 1 the sound as received). The media
 * player stand-in plays its sound through one too (onFrame).
 */
public class AudioTrack implements StreamListener, StandInStream.FrameSink {
    private static final String TAG = "AudioTrack";
    private volatile double mVolume = 1.0;
    private android.media.AudioTrack mTrack;
    private StandInStream mStream;

    public void setVolume(double volume) {
        mVolume = volume;
    }

    synchronized void start(String url, int timeoutMs) {
        stop();
        mStream = new StandInStream(url, this, this, timeoutMs);
        mStream.start();
    }

    synchronized void stop() {
        if (mStream != null) {
            mStream.stop();
            mStream = null;
        }
    }

    @Override
    public synchronized void onFrame(byte[] data, int length, long receivedMs) {
        if (mTrack == null) {
            mTrack = new android.media.AudioTrack(AudioManager.STREAM_MUSIC, 4000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 4000, android.media.AudioTrack.MODE_STREAM);
            mTrack.play();
        }
        byte[] pcm = new byte[length & ~1];
        for (int i = 0; i < pcm.length; i += 2) {
            int sample = (int) ((short) ((data[i] & 0xFF) | (data[i + 1] << 8)) * mVolume);
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        mTrack.write(pcm, 0, pcm.length, android.media.AudioTrack.WRITE_NON_BLOCKING);
    }

    @Override
    public void onFirstFrame() {
    }

    @Override
    public void onVideoSize(int width, int height) {
    }

    @Override
    public void onDelayInfo(HmFrameDelayInfo info) {
    }

    @Override
    public void onError(String reason) {
        Log.w(TAG, "audio stream failed: " + reason);
    }
}
