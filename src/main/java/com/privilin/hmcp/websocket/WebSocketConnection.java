/*
 * Keeps one named connection object that can be opened, reopened and closed many times while its
 * handler sees a single stream of callbacks. connect validates and stores the url, subprotocols,
 * handler, options and headers. open then shuts any previous Client, makes a new one the current
 * mClient and starts it. Each Client gets events on the library's threads and posts every callback
 * through the messenger, where it is dropped unless that Client is still current. A Client may
 * also run a one-thread heartbeat that pings at a fixed rate, checks for pongs, and closes the
 * socket after too many misses; closeCode maps each close onto the
 * WebSocketConnectionHandler.CLOSE_* codes.
 */
package com.privilin.hmcp.websocket;

import android.content.Context;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.interfaces.IThreadMessenger;
import com.privilin.hmcp.websocket.interfaces.IWebSocketConnectionHandler;
import com.privilin.hmcp.websocket.interfaces.IWebSocketConnectionHandler.HeartBeatState;
import com.privilin.hmcp.websocket.types.WebSocketOptions;
import com.privilin.hmcp.websocket.utils.AndroidThreadMessenger;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;

/**
 * A named WebSocket client connection. Every connect opens a new socket; callbacks reach the handler
 * on the main thread, and only while that socket is the current one. With an auto-ping interval
 * the connection pings on its own and closes with CLOSE_CONNECTION_LOST after the set count of
 * missed pongs.
 */
public class WebSocketConnection {
    public static final String TAG = "WebSocketConnection";

    /**
     * Prefixes every log line, names the heartbeat thread and is passed as content in onHeartBeat
     * callbacks.
     */
    private final String mName;
    private final IThreadMessenger mMessenger;
    /**
     * Written by open on the caller's thread and read from socket and heartbeat threads in post's
     * check. Methods copy it into a local once, so a concurrent open cannot swap it between a null
     * check and a use.
     */
    private volatile Client mClient;
    /**
     * The url and the fields below are kept from the last connect so reconnect can open the same
     * endpoint with the same settings.
     */
    private String mUrl;
    private String[] mSubprotocols;
    private IWebSocketConnectionHandler mHandler;
    private WebSocketOptions mOptions;
    private Map<String, String> mHeaders;
    private String mTag;
    /**
     * False until setReconnected(true), so reconnect refuses by default.
     */
    private boolean mReconnectEnabled;
    /**
     * Written on a socket thread by the pong callback and read from any thread. It belongs to the
     * connection rather than to a Client, so the last value carries over a reconnect.
     */
    private volatile long mPingPongCostTime = -1;

    public WebSocketConnection(String name, Context context) {
        mName = name;
        mMessenger = new AndroidThreadMessenger();
        // Every message is treated as a Runnable; post is the only code here that hands the
        // messenger anything, so the cast holds.
        mMessenger.setOnMessageListener(new IThreadMessenger.OnMessageListener() {
            @Override
            public void onMessage(Object message) {
                ((Runnable) message).run();
            }
        });
    }

    public void connect(String url, IWebSocketConnectionHandler handler, WebSocketOptions options)
            throws WebSocketException {
        // Same as the full overload with no subprotocols and no extra headers.
        connect(url, null, handler, options, null);
    }

    public void connect(String url, String[] subprotocols, IWebSocketConnectionHandler handler,
                        WebSocketOptions options, Map<String, String> headers) throws WebSocketException {
        URI uri;
        try {
            // The url is parsed before any field changes, so an invalid or null url throws
            // WebSocketException and leaves the previous settings and socket untouched.
            uri = new URI(url);
        } catch (Exception e) {
            throw new WebSocketException("invalid url: " + url, e);
        }
        mUrl = url;
        mSubprotocols = subprotocols;
        mHandler = handler;
        // Default options have an auto-ping interval of 0, so a connect without options runs no
        // heartbeat.
        mOptions = options != null ? options : new WebSocketOptions();
        mHeaders = headers;
        open(uri);
    }

    /**
     * Opens the last connected url again with the same handler and options. Refused when
     * reconnecting is not enabled, after cutOff(), or while the socket is open.
     */
    public boolean reconnect() {
        Client client = mClient;
        // Refused when reconnecting is disabled, when connect never succeeded in storing a url,
        // when the current Client was shut (cutOff sets mCutOff), or when it is still open. A
        // Client that closed on its own, through a lost connection or a failed connect, may be
        // replaced. A later connect clears the cut-off state because it builds a new Client.
        if (!mReconnectEnabled || mUrl == null || (client != null && (client.mCutOff || client.isOpen()))) {
            LogUtils.i(TAG, mName + " reconnect refused");
            return false;
        }
        LogUtils.i(TAG, mName + " reconnect " + mUrl);
        // The string was already parsed by new URI in connect, so URI.create is not expected to
        // throw here.
        open(URI.create(mUrl));
        return true;
    }

    private void open(URI uri) {
        Client old = mClient;
        if (old != null) {
            // The old socket's events are dropped from here on, as it is no longer mClient.
            old.shut();
        }
        List<IProtocol> protocols = new ArrayList<>();
        if (mSubprotocols != null) {
            for (String protocol : mSubprotocols) {
                protocols.add(new Protocol(protocol));
            }
        }
        // Also accept a server that picks no subprotocol.
        protocols.add(new Protocol(""));
        // Draft_6455 with no extensions and the subprotocol list built above.
        Client client = new Client(uri, new Draft_6455(Collections.<IExtension>emptyList(), protocols),
                mHeaders, mHandler, mOptions);
        // A timeout of 0 turns off the library's own lost-connection check, leaving this class's
        // heartbeat as the only detector of a silent peer.
        client.setConnectionLostTimeout(0);
        // Assigned before connect(), so every callback from the new socket passes the
        // current-client test in post.
        mClient = client;
        // WebSocketClient.connect() starts the library's connection thread and returns at once;
        // the result arrives later through onOpen or onClose.
        client.connect();
    }

    public boolean isConnected() {
        Client client = mClient;
        return client != null && client.isOpen();
    }

    /**
     * Without an open socket the text is logged and dropped; nothing is queued for a later open. A
     * send that fails, for example because the socket closed after the check, is logged rather
     * than thrown, so callers get no failure signal.
     */
    public void sendMessage(String payload) {
        Client client = mClient;
        if (client == null || !client.isOpen()) {
            LogUtils.e(TAG, mName + " sendMessage: not connected");
            return;
        }
        try {
            client.send(payload);
        } catch (Exception e) {
            LogUtils.e(TAG, mName + " sendMessage: " + e);
        }
    }

    public void sendMessage(byte[] payload, boolean isBinary) {
        Client client = mClient;
        if (client == null || !client.isOpen()) {
            LogUtils.e(TAG, mName + " sendMessage: not connected");
            return;
        }
        try {
            // true sends a binary frame; false decodes the bytes as UTF-8 and sends them as a text
            // frame.
            if (isBinary) {
                client.send(payload);
            } else {
                client.send(new String(payload, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, mName + " sendMessage: " + e);
        }
    }

    /**
     * Closes on the user's behalf: the heartbeat stops, no reconnect follows, and onClose reports
     * CLOSE_NORMAL.
     */
    public void cutOff() {
        Client client = mClient;
        // Does nothing before the first connect. shut marks the Client first, so its onClose maps
        // to CLOSE_NORMAL and reconnect stays refused for it.
        if (client != null) {
            LogUtils.i(TAG, mName + " cutOff");
            client.shut();
        }
    }

    /**
     * Milliseconds between the last heartbeat ping and its pong, -1 before the first pong.
     */
    public long getPingPongCostTime() {
        return mPingPongCostTime;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public void setReconnected(boolean reconnected) {
        // This flag only gates reconnect(); nothing in this class reconnects by itself.
        mReconnectEnabled = reconnected;
    }

    /**
     * One instance per opened socket, holding that socket's close state and heartbeat. The flags
     * are volatile because shut runs on the caller's thread while onOpen, onClose and checkPong
     * run on the library's or the heartbeat thread.
     */
    private class Client extends WebSocketClient {
        private final IWebSocketConnectionHandler mHandler;
        private final WebSocketOptions mOptions;
        private volatile boolean mCutOff;
        /**
         * Tells a failed connect apart from a later drop in closeCode.
         */
        private volatile boolean mOpened;
        /**
         * Set only by checkPong when too many pongs are missed.
         */
        private volatile boolean mLost;
        /**
         * Null while no heartbeat runs; read and written under this Client's monitor.
         */
        private ScheduledExecutorService mHeartBeat;
        /**
         * mPingSeq counts the pings sent. At each pong mPongSeq catches up to mPingSeq, so one
         * pong answers every ping sent so far. mMissed counts failed pong checks in a row. All
         * three are guarded by this Client's monitor.
         */
        private int mPingSeq;
        private int mPongSeq;
        private int mMissed;
        private long mPingTime;

        Client(URI uri, Draft_6455 draft, Map<String, String> headers, IWebSocketConnectionHandler handler,
               WebSocketOptions options) {
            super(uri, draft, headers);
            mHandler = handler;
            mOptions = options;
        }

        /**
         * Hands the callback to the main thread; it runs only if this is still the current socket.
         */
        private void post(final Runnable callback) {
            mMessenger.notify(new Runnable() {
                @Override
                public void run() {
                    // The check runs when the callback is executed, not when it is posted, so
                    // events queued by a socket that has since been replaced are dropped. A null
                    // handler drops every callback.
                    if (mClient == Client.this && mHandler != null) {
                        callback.run();
                    }
                }
            });
        }

        void shut() {
            // The flag comes first so an onOpen or onClose racing with this call already sees it.
            // The heartbeat stops before the close so no ping is tried on a closing socket.
            mCutOff = true;
            stopHeartBeat();
            close(CloseFrame.NORMAL, "cut off");
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // Set before the cut-off check; from here on, a close counts as a drop rather than a
            // failed connect.
            mOpened = true;
            if (mCutOff) {
                // Cut off while connecting.
                close(CloseFrame.NORMAL, "cut off");
                return;
            }
            LogUtils.i(TAG, mName + " onOpen " + uri);
            // The heartbeat starts only after the handshake, so pings never go to a socket that is
            // not open.
            startHeartBeat();
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // The remaining bytes are copied on the socket thread; the posted callback reads only
            // the array. Binary frames arrive here, hence isBinary is true; text frames come
            // through the String overload.
            final byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onMessage(data, true);
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            // Stopped first so no pings or pong checks run after the close; this is also how the
            // heartbeat ends after checkPong closes the connection.
            stopHeartBeat();
            // Mapped on the socket thread at close time, so the code reflects the flags as they
            // stand now.
            final int closeCode = closeCode(code);
            LogUtils.i(TAG, mName + " onClose code=" + code + " -> " + closeCode + " reason=" + reason + " remote=" + remote);
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onClose(closeCode, reason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // onClose follows.
            LogUtils.e(TAG, mName + " onError " + ex);
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
            // The superclass call answers the ping with a pong.
            super.onWebsocketPing(conn, f);
            final byte[] payload = payload(f);
            post(new Runnable() {
                @Override
                public void run() {
                    // An empty payload selects the no-argument onPing, otherwise the payload
                    // overload.
                    if (payload.length == 0) {
                        mHandler.onPing();
                    } else {
                        mHandler.onPing(payload);
                    }
                }
            });
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            // Under the same monitor as ping and checkPong, so the cost time, sequence and miss
            // count change together. Example: a ping sent at 1000 ms whose pong arrives at 1042 ms
            // gives a cost time of 42.
            synchronized (this) {
                mPingPongCostTime = System.currentTimeMillis() - mPingTime;
                // Marks every ping sent so far as answered, so a pending checkPong for any of them
                // returns early; the miss streak restarts at 0.
                mPongSeq = mPingSeq;
                mMissed = 0;
            }
            final byte[] payload = payload(f);
            post(new Runnable() {
                @Override
                public void run() {
                    if (payload.length == 0) {
                        mHandler.onPong();
                    } else {
                        mHandler.onPong(payload);
                    }
                    // Reported after onPong for every pong received, whether or not it answers a
                    // heartbeat ping.
                    mHandler.onHeartBeat(HeartBeatState.RECEIVE_PANG_SUCCESS, mName);
                }
            });
        }

        @Override
        protected void onSetSSLParameters(SSLParameters sslParameters) {
            super.onSetSSLParameters(sslParameters);
            // Only replaces the enabled protocols when the options name some; otherwise the
            // parameters the superclass set are kept.
            if (mOptions.getTLSEnabledProtocols() != null) {
                sslParameters.setProtocols(mOptions.getTLSEnabledProtocols());
            }
        }

        private byte[] payload(Framedata f) {
            // duplicate() has its own position, so reading the copy leaves the frame's buffer as
            // it was.
            ByteBuffer buffer = f.getPayloadData().duplicate();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return data;
        }

        /**
         * Flags win over the received code, in this order: cut off, then lost, then never opened.
         * Examples: cutOff during a pong timeout reports CLOSE_NORMAL (1); a refused connect never
         * sets mOpened and reports CLOSE_CANNOT_CONNECT (2) whatever the code; a pong timeout
         * closes with ABNORMAL_CLOSE, but mLost already yields CLOSE_CONNECTION_LOST (3). After an
         * open, a peer's GOING_AWAY also maps to 3, and any code not listed maps to
         * CLOSE_INTERNAL_ERROR (5).
         */
        private int closeCode(int code) {
            if (mCutOff) {
                return WebSocketConnectionHandler.CLOSE_NORMAL;
            }
            if (mLost) {
                return WebSocketConnectionHandler.CLOSE_CONNECTION_LOST;
            }
            if (!mOpened) {
                return WebSocketConnectionHandler.CLOSE_CANNOT_CONNECT;
            }
            switch (code) {
                case CloseFrame.NORMAL:
                    return WebSocketConnectionHandler.CLOSE_NORMAL;
                case CloseFrame.GOING_AWAY:
                case CloseFrame.ABNORMAL_CLOSE:
                    return WebSocketConnectionHandler.CLOSE_CONNECTION_LOST;
                case CloseFrame.PROTOCOL_ERROR:
                    return WebSocketConnectionHandler.CLOSE_PROTOCOL_ERROR;
                case CloseFrame.UNEXPECTED_CONDITION:
                    return WebSocketConnectionHandler.CLOSE_SERVER_ERROR;
                default:
                    return WebSocketConnectionHandler.CLOSE_INTERNAL_ERROR;
            }
        }

        private synchronized void startHeartBeat() {
            int interval = mOptions.getAutoPingInterval();
            // An interval of 0 or less means no heartbeat; the null check turns a second start
            // into a no-op.
            if (interval <= 0 || mHeartBeat != null) {
                return;
            }
            // A single daemon thread, so pings and pong checks never run at the same time and the
            // thread does not keep the process alive.
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, runnable -> {
                Thread thread = new Thread(runnable, mName + "-heartbeat");
                thread.setDaemon(true);
                return thread;
            });
            mHeartBeat = executor;
            // The first ping comes one interval after the open, not at once. With an interval of
            // 10, pings go out 10 s, 20 s, 30 s and so on after onOpen.
            executor.scheduleAtFixedRate(this::ping, interval, interval, TimeUnit.SECONDS);
        }

        private synchronized void stopHeartBeat() {
            if (mHeartBeat != null) {
                // shutdownNow drops pending pings and pong checks. Clearing the field lets ping
                // see the heartbeat has stopped before it schedules a check.
                mHeartBeat.shutdownNow();
                mHeartBeat = null;
            }
        }

        private void ping() {
            // A socket that is not open is reported as SEND_PING_FAIL and the heartbeat keeps
            // running; it stops only when onClose or shut stops it.
            if (!isOpen()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.onHeartBeat(HeartBeatState.SEND_PING_FAIL, mName + " not open");
                    }
                });
                return;
            }
            final int seq;
            synchronized (this) {
                // The sequence number is taken before sending. The third ping gets seq 3, and its
                // pong check waits for mPongSeq to reach 3.
                seq = ++mPingSeq;
                mPingTime = System.currentTimeMillis();
            }
            // Posted before sending, so the handler hears of the ping before its pong.
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onHeartBeat(HeartBeatState.SEND_PING_SUCCESS, mName);
                }
            });
            try {
                // This can fail if the socket closed after the isOpen check.
                sendPing();
            } catch (Exception e) {
                // Closed meanwhile; onClose follows.
                LogUtils.e(TAG, mName + " sendPing " + e);
                return;
            }
            // A timeout of 0 or less schedules no check, so misses are never counted.
            int timeout = mOptions.getAutoPingTimeout();
            synchronized (this) {
                // Checked under the monitor because scheduling on an executor already shut down by
                // stopHeartBeat would throw RejectedExecutionException.
                if (timeout > 0 && mHeartBeat != null) {
                    mHeartBeat.schedule(() -> checkPong(seq), timeout, TimeUnit.SECONDS);
                }
            }
        }

        private void checkPong(int seq) {
            synchronized (this) {
                // With a max of 3 and no pongs, the checks for seq 1 and 2 raise mMissed to 1 and
                // 2 and return; the check for seq 3 reaches 3 and the connection counts as lost.
                // Any pong in between resets the count. With the default max of 1, or any max
                // below 1, the first miss is enough.
                if (mPongSeq >= seq || ++mMissed < mOptions.getAutoPingTimeoutCountMax()) {
                    return;
                }
                // Set under the lock before closing, so closeCode reports CLOSE_CONNECTION_LOST
                // for the close that follows.
                mLost = true;
            }
            LogUtils.e(TAG, mName + " " + mMissed + " pongs missed, connection lost");
            // onClose stops the heartbeat.
            closeConnection(CloseFrame.ABNORMAL_CLOSE, "ping timeout");
        }
    }
}
