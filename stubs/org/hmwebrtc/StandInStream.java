// Stand-in (own code, written from the SDK's callers) for the network side of the WebRTC renderers and the media player (reads a stream URL).
package org.hmwebrtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.webrtc.haima.HmFrameDelayInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the network side of the WebRTC build's renderers and of the media player: nothing is
 * decoded. It opens a stream URL on a background thread (http(s):// with a GET, ws(s):// as a
 * WebSocket) and reads whole frames: of the size the response header {@code X-Frame-Size} gives, or
 * one message each. It measures the connect time, each frame's delay from the send time it carries
 * (bytes 8-15, ms), the gap between frames, frame and bit rates, and reports them as
 * HmFrameDelayInfo (at the first frame, then about once a second while frames arrive). The video size
 * is read from the response or handshake headers {@code X-Video-Width} / {@code X-Video-Height}.
 * Listener calls are posted to the main thread; the FrameSink is called on the stream's thread.
 */
public class StandInStream {
    public interface FrameSink {
        void onFrame(byte[] data, int length, long receivedMs);
    }

    private static final String TAG = "StandInStream";
    private static final long REPORT_INTERVAL_NS = 1_000_000_000L;

    private final String mUrl;
    private final StreamListener mListener;
    private final FrameSink mSink;
    private final int mTimeoutMs;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile boolean mStopped;
    private boolean mStarted;
    private boolean mFailed;
    private HttpURLConnection mConnection;
    private WebSocketClient mSocket;

    private long mStartNs;
    private long mConnectMs = -1;
    private long mLastFrameNs;
    private int mFrames;
    private long mBytes;
    private int mWindowFrames;
    private long mWindowBytes;
    private long mWindowStartNs;
    private int mWidth;
    private int mHeight;

    public StandInStream(String url, StreamListener listener, FrameSink sink, int timeoutMs) {
        mUrl = url;
        mListener = listener;
        mSink = sink;
        mTimeoutMs = timeoutMs;
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mStartNs = System.nanoTime();
        if (mUrl.startsWith("ws")) {
            openWebSocket();
        } else {
            Thread t = new Thread(this::readHttp, TAG);
            t.setDaemon(true);
            t.start();
        }
    }

    public void stop() {
        mStopped = true;
        synchronized (this) {
            if (mConnection != null) {
                mConnection.disconnect();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        }
    }

    private void readHttp() {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(mUrl).openConnection();
            synchronized (this) {
                if (mStopped) {
                    return;
                }
                mConnection = c;
            }
            c.setConnectTimeout(mTimeoutMs);
            c.connect();
            mConnectMs = elapsedMs();
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail("HTTP " + code + " from " + mUrl);
                return;
            }
            onConnected(c.getHeaderField("X-Video-Width"), c.getHeaderField("X-Video-Height"));
            InputStream in = c.getInputStream();
            byte[] buf = new byte[c.getHeaderFieldInt("X-Frame-Size", 64 * 1024)];
            while (!mStopped && in.readNBytes(buf, 0, buf.length) == buf.length) {
                onData(buf, buf.length);
            }
            Log.d(TAG, "stream ended: " + mUrl);
        } catch (IOException | RuntimeException e) {
            fail(e.toString());
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void openWebSocket() {
        mSocket = new WebSocketClient(URI.create(mUrl), new Draft_6455(), null, mTimeoutMs) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mConnectMs = elapsedMs();
                onConnected(handshake.getFieldValue("X-Video-Width"), handshake.getFieldValue("X-Video-Height"));
            }

            @Override
            public void onMessage(String message) {
                byte[] b = message.getBytes(StandardCharsets.UTF_8);
                onData(b, b.length);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] b = new byte[bytes.remaining()];
                bytes.get(b);
                onData(b, b.length);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (code != CloseFrame.NORMAL) {
                    fail("closed " + code + " " + reason);
                }
            }

            @Override
            public void onError(Exception e) {
                fail(e.toString());
            }
        };
        mSocket.connect();
    }

    private long elapsedMs() {
        return (System.nanoTime() - mStartNs) / 1_000_000L;
    }

    private void onConnected(String width, String height) {
        try {
            mWidth = Integer.parseInt(width.trim());
            mHeight = Integer.parseInt(height.trim());
        } catch (RuntimeException e) {
            return; // no size given
        }
        final int w = mWidth;
        final int h = mHeight;
        post(() -> mListener.onVideoSize(w, h));
    }

    private synchronized void onData(byte[] data, int length) {
        if (mStopped) {
            return;
        }
        long nowNs = System.nanoTime();
        long nowMs = System.currentTimeMillis();
        long gapMs = mLastFrameNs == 0 ? 0 : (nowNs - mLastFrameNs) / 1_000_000L;
        mLastFrameNs = nowNs;
        mFrames++;
        mBytes += length;
        mWindowFrames++;
        mWindowBytes += length;
        if (mFrames == 1) {
            mWindowStartNs = nowNs;
        }
        mSink.onFrame(data, length, nowMs);
        if (mFrames == 1) {
            post(mListener::onFirstFrame);
        }
        long windowNs = nowNs - mWindowStartNs;
        if (mFrames == 1 || windowNs >= REPORT_INTERVAL_NS) {
            final HmFrameDelayInfo info = new HmFrameDelayInfo();
            info.setDelayTime(nowMs - ByteBuffer.wrap(data, 8, 8).getLong());
            info.setNowDelayTime(gapMs);
            info.setCurrentRoundTripTime(mConnectMs);
            info.setReceived(mFrames, mBytes, length);
            info.setFrameSizeReceived(mWidth, mHeight);
            if (windowNs > 0) {
                info.setRates(mWindowFrames * 1_000_000_000L / windowNs, mWindowBytes * 8 * 1_000_000_000L / windowNs);
                mWindowFrames = 0;
                mWindowBytes = 0;
                mWindowStartNs = nowNs;
            }
            post(() -> mListener.onDelayInfo(info));
        }
    }

    private void fail(final String reason) {
        synchronized (this) {
            if (mStopped || mFailed) {
                return;
            }
            mFailed = true;
        }
        Log.w(TAG, "stream failed: " + mUrl + " " + reason);
        post(() -> mListener.onError(reason));
    }

    private void post(final Runnable r) {
        mMain.post(() -> {
            if (!mStopped) {
                r.run();
            }
        });
    }
}
