/*
 * Singleton that streams raw 16-bit microphone PCM to a listener. The caller marks it prepared
 * with setPrepared(true) and registers a listener, then calls start; stop ends the current
 * capture. start does not check the RECORD_AUDIO permission itself, and isPermissionAllowed is
 * there for that. start builds an AudioRecord and runs a Capture on a new thread, which reads
 * until its flag is cleared or a read fails, then releases the recorder. mCapture, guarded by the
 * instance lock, marks whether a capture is live. The listener is read again for each chunk, so it
 * may be swapped while recording.
 */
package com.privilin.hmcp.business;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;

import java.util.Arrays;

/**
 * Captures 16-bit PCM from the microphone for the cloud side and hands each chunk to the listener,
 * on the capture thread. Recording starts only after the server has reported it is prepared.
 */
public class RecordHelper {
    private static final String TAG = "RecordHelper";
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    /**
     * volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RecordHelper sInstance;

    /**
     * Written by setPrepared without the lock and read inside start, so volatile is needed to make
     * the latest value visible.
     */
    private volatile boolean mPrepared;
    private volatile RecordDataListener mListener;
    /**
     * The live capture or null. It is read and written only under the instance lock, in start, in
     * stop and in the capture's finally block.
     */
    private Capture mCapture;

    public interface RecordDataListener {
        void onData(byte[] data);
    }

    private RecordHelper() {
    }

    public static RecordHelper getInstance() {
        if (sInstance == null) {
            synchronized (RecordHelper.class) {
                if (sInstance == null) {
                    sInstance = new RecordHelper();
                }
            }
        }
        return sInstance;
    }

    public static boolean isPermissionAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void setPrepared(boolean prepared) {
        mPrepared = prepared;
    }

    public void setRecordDataListener(RecordDataListener listener) {
        mListener = listener;
    }

    /**
     * @param parm "sampleRate,channels", e.g. "16000,1"; a missing or invalid part takes 16000 Hz
     *             or mono.
     */
    public synchronized void start(String parm) {
        // Without the prepared signal the call is dropped, not queued, so start must be called
        // again after setPrepared(true).
        if (!mPrepared) {
            LogUtils.e(TAG, "start: recording is not prepared");
            return;
        }
        // Only one capture runs at a time, and a second start while recording is ignored along
        // with its parm.
        if (mCapture != null) {
            LogUtils.i(TAG, "start: already recording");
            return;
        }
        int sampleRate = DEFAULT_SAMPLE_RATE;
        int channels = 1;
        if (!TextUtils.isEmpty(parm)) {
            // For "44100,2" this gives 44100 Hz stereo, and for "8000" only the rate changes while
            // channels stays 1.
            String[] parts = parm.split(",");
            try {
                sampleRate = Integer.parseInt(parts[0].trim());
                if (parts.length > 1) {
                    channels = Integer.parseInt(parts[1].trim());
                }
            } catch (NumberFormatException e) {
                // If the rate parses but the channel part does not, the parsed rate stays, so
                // "44100,x" records at 44100 Hz mono. If the rate fails, both values keep their
                // defaults.
                LogUtils.e(TAG, "start: invalid parm " + parm);
            }
        }
        // Any channel count other than 2, such as 0 or 6, records mono.
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // getMinBufferSize returns a negative error code for a rate or channel setup the device
        // rejects, so zero or below stops here before any recorder is made.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            LogUtils.e(TAG, "start: unsupported parm " + parm);
            return;
        }
        AudioRecord record;
        try {
            // The recorder gets twice the minimum buffer, while the read loop pulls one
            // minimum-sized chunk at a time.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        } catch (Exception e) {
            LogUtils.e(TAG, "start: " + e);
            return;
        }
        // The constructor can return without throwing yet leave the recorder uninitialized, for
        // example when the permission is missing. It is released here so the microphone is not
        // held.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtils.e(TAG, "start: AudioRecord not initialized");
            record.release();
            return;
        }
        LogUtils.i(TAG, "start: " + sampleRate + " Hz, " + channels + " channel(s)");
        mCapture = new Capture(record, bufferSize);
        new Thread(mCapture, TAG).start();
    }

    public synchronized void stop() {
        if (mCapture != null) {
            LogUtils.i(TAG, "stop");
            // Only the flag is cleared. The thread finishes its current blocking read, then stops
            // and releases the recorder itself. Because mCapture is cleared at once, a new start
            // can begin before the old recorder is released.
            mCapture.mRunning = false;
            mCapture = null;
        }
    }

    private class Capture implements Runnable {
        private final AudioRecord mRecord;
        private final int mBufferSize;
        private volatile boolean mRunning = true;

        Capture(AudioRecord record, int bufferSize) {
            mRecord = record;
            mBufferSize = bufferSize;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[mBufferSize];
            try {
                mRecord.startRecording();
                while (mRunning) {
                    // A negative result is an AudioRecord error code and ends the loop, and a zero
                    // result just loops again.
                    int read = mRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        LogUtils.e(TAG, "read error " + read);
                        break;
                    }
                    // Read once into a local so that a concurrent setRecordDataListener(null)
                    // cannot take effect between the check and the call.
                    RecordDataListener listener = mListener;
                    if (read > 0 && listener != null) {
                        // Each chunk is a fresh copy trimmed to the bytes read, because buffer is
                        // reused by the next read. The listener runs on this thread, so a slow
                        // listener delays the next read.
                        listener.onData(Arrays.copyOf(buffer, read));
                    }
                }
                mRecord.stop();
            } catch (Exception e) {
                LogUtils.e(TAG, "capture: " + e);
            } finally {
                // The recorder is released on every exit: a stop, a read error or an exception.
                mRecord.release();
                synchronized (RecordHelper.this) {
                    // mCapture is cleared only if it still points to this capture, because after
                    // stop and a new start it refers to the newer one. After a read error this
                    // also lets start work again.
                    if (mCapture == this) {
                        mCapture = null;
                    }
                }
            }
        }
    }
}
