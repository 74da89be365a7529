/*
 * Starts a Java-WebSocket echo server on a free loopback port before each test and drives a real
 * WebSocketManager at it, recording every callback in a Handler. The await helper idles
 * Robolectric's main looper while polling, so callbacks the manager posts there actually run. The
 * tests cover the upload socket's text and binary exchange and its quiet user close, the access
 * socket's reconnect after a server-side drop, its reported close after a user disconnect, and its
 * reconnect when pongs stop.
 */
package com.privilin.hmcp.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privilin.hmcp.beans.WebSocketConfig;
import com.privilin.hmcp.business.WebSocketManager.WebSocketType;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * WebSocketManager's sockets against a local echo server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {

    /** Echoes text and binary frames; can stop answering pings. */
    static class EchoServer extends WebSocketServer {
        /**
         * Counted on the server side so a test can tell a real new connection from a repeated
         * client callback.
         */
        final AtomicInteger opens = new AtomicInteger();
        final AtomicInteger closes = new AtomicInteger();
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * When false, onWebsocketPing skips the superclass, which is what answers with a pong, so
         * the client's pings go unanswered.
         */
        volatile boolean answerPings = true;
        /**
         * The newest connection, which the drop test closes from the server side.
         */
        volatile WebSocket last;

        EchoServer() {
            // Port 0 lets the OS pick a free port; setReuseAddr allows a quick rebind while an
            // earlier test's socket may linger.
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            last = conn;
            opens.incrementAndGet();
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            closes.incrementAndGet();
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            conn.send(message);
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            conn.send(message);
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
            if (answerPings) {
                super.onWebsocketPing(conn, f);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /**
     * Implements both handler interfaces so one recorder serves the access and the upload socket.
     */
    static class Handler implements WebSocketManager.SimpleAccessConnectionHandler,
            WebSocketManager.SimpleTransmissionConnectionHandler {
        final List<Boolean> connects = new CopyOnWriteArrayList<>();
        final List<String> disconnects = new CopyOnWriteArrayList<>();
        final List<String> texts = new CopyOnWriteArrayList<>();
        final List<byte[]> binaries = new CopyOnWriteArrayList<>();
        final AtomicInteger heartBeats = new AtomicInteger();

        @Override
        public void onConnect(boolean reconnect) {
            // Records the reconnect flag: false for the first connect, true for one made after a
            // drop.
            connects.add(reconnect);
        }

        @Override
        public void onDisconnect(int code, String reason, boolean needReconnect) {
            // Stored as "code:needReconnect" so a test compares both values in one string.
            disconnects.add(code + ":" + needReconnect);
        }

        @Override
        public void onHeartBeatSuccess() {
            heartBeats.incrementAndGet();
        }

        @Override
        public void onTextMessage(String payload) {
            // Both text callbacks feed the same list, so a test need not care which one a socket
            // type uses.
            texts.add(payload);
        }

        @Override
        public void onMessage(byte[] payload, boolean isBinary) {
            binaries.add(payload);
        }

        @Override
        public void onMessage(String payload) {
            texts.add(payload);
        }
    }

    private EchoServer server;
    private String url;
    private WebSocketManager manager;
    private final Handler handler = new Handler();

    @Before
    public void setUp() throws Exception {
        server = new EchoServer();
        server.start();
        // Until onStart the socket is not bound and getPort() answers -1.
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
        url = "ws://127.0.0.1:" + server.getPort() + "/ws?cid=1";
        manager = new WebSocketManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        manager.disconnect();
        server.stop(1000);
    }

    /** Runs main-looper callbacks until the condition holds or the time is up. */
    private static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Polls every 20 ms of wall time, idling the main looper before each check; after the
        // deadline it idles and checks once more, so a callback queued at the last moment still
        // counts. With a condition that is always false it serves as a pause that keeps draining
        // the looper.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    @Test
    public void uploadExchangesTextAndBinaryAndIsQuietAfterUserDisconnect() throws Exception {
        manager.connect2Upload(url, handler);
        // Waits for both the manager's state and the callback, since either may come first.
        assertTrue(await(() -> manager.isConnect(WebSocketType.TYPE_UPLOAD) && !handler.connects.isEmpty(), 5000));
        assertEquals(Boolean.FALSE, handler.connects.get(0));

        manager.sendTextMessage(WebSocketType.TYPE_UPLOAD, "hello");
        assertTrue(await(() -> handler.texts.contains("hello"), 5000));

        byte[] data = {1, 2, 3, (byte) 0xff};
        manager.sendBinaryMessage(WebSocketType.TYPE_UPLOAD, data);
        assertTrue(await(() -> !handler.binaries.isEmpty(), 5000));
        assertArrayEquals(data, handler.binaries.get(0));

        manager.disconnect2Upload();
        assertTrue(await(() -> server.closes.get() == 1, 5000));
        // A 300 ms pause gives a late onDisconnect time to show up before the list is checked.
        await(() -> false, 300);
        // A close the user asked for is not reported as a disconnect.
        assertTrue(handler.disconnects.isEmpty());
        assertFalse(manager.isConnect(WebSocketType.TYPE_UPLOAD));
    }

    @Test
    public void accessReconnectsAfterServerDropsItButNotAfterDisconnect() throws Exception {
        manager.connect2Access(url, handler);
        // The server's onOpen may come just after the client's.
        assertTrue(await(() -> handler.connects.size() == 1 && server.opens.get() == 1, 5000));
        assertEquals(Boolean.FALSE, handler.connects.get(0));

        // The server drops the TCP connection without a close frame.
        server.last.closeConnection(CloseFrame.ABNORMAL_CLOSE, "drop");
        // The manager must open a second connection by itself: the second onConnect is flagged as
        // a reconnect, the server sees exactly two opens, and the drop is not reported as a
        // disconnect.
        assertTrue(await(() -> handler.connects.size() == 2 && server.opens.get() >= 2, 5000));
        assertEquals(Boolean.TRUE, handler.connects.get(1));
        assertEquals(2, server.opens.get());
        assertTrue(handler.disconnects.isEmpty());

        manager.sendTextMessage(WebSocketType.TYPE_ACCESS, "again");
        // The echo shows the new connection carries traffic, not only that it opened.
        assertTrue(await(() -> handler.texts.contains("again"), 5000));

        manager.disconnect2Access();
        assertTrue(await(() -> handler.disconnects.size() == 1, 5000));
        // Unlike the upload socket, a user disconnect on the access socket is reported, once, with
        // code 1 and needReconnect false.
        assertEquals("1:false", handler.disconnects.get(0));
        await(() -> false, 500);
        // After a 500 ms pause the open count is still 2, so the user disconnect started no
        // reconnect.
        assertEquals(2, server.opens.get());
        assertFalse(manager.isConnect(WebSocketType.TYPE_ACCESS));
    }

    @Test
    public void accessReconnectsWhenPongsStop() throws Exception {
        WebSocketConfig config = new WebSocketConfig();
        config.setAccessPingInterval(1);
        config.setAccessPingTimeoutCountMax(2);
        // Ping interval 1 and a limit of 2 missed pongs make the timeout short enough to hit
        // within the 8 s wait below.
        manager.setConfig(config);

        manager.connect2Access(url, handler);
        // The server's onOpen may come just after the client's.
        assertTrue(await(() -> handler.connects.size() == 1 && server.opens.get() == 1, 5000));
        // Answered pings reach the handler as heartbeat successes.
        assertTrue(await(() -> handler.heartBeats.get() >= 1, 5000));

        // From here pings go unanswered; the missed-pong limit must trigger a reconnect, again
        // flagged true, with no disconnect reported.
        server.answerPings = false;
        assertTrue(await(() -> handler.connects.size() == 2 && server.opens.get() >= 2, 8000));
        assertEquals(Boolean.TRUE, handler.connects.get(1));
        assertEquals(2, server.opens.get());
        assertTrue(handler.disconnects.isEmpty());
    }
}
