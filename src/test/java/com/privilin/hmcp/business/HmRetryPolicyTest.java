/*
 * Tests HmRetryPolicy by sending a StringRequest through a Volley queue to a JDK HttpServer on
 * loopback. Its /api handler counts hits and sleeps 1600 ms on the first slowAnswers hits, longer
 * than the one-second timeouts in the configs, so those attempts time out. send adds the request,
 * then polls until a listener sets response or error, or 15 seconds pass. Each poll idles the main
 * looper so callbacks posted there can run. Hit counts show how many attempts the policy made.
 */
package com.privilin.hmcp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privilin.hmcp.volley.Request;
import com.privilin.hmcp.volley.RequestQueue;
import com.privilin.hmcp.volley.TimeoutError;
import com.privilin.hmcp.volley.VolleyError;
import com.privilin.hmcp.volley.toolbox.StringRequest;
import com.privilin.hmcp.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HmRetryPolicy on the request queue: each entry of the config is one retry with that many
 * seconds of timeout. The local server stalls its first answers past the timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class HmRetryPolicyTest {

    private HttpServer server;
    /**
     * Counts every attempt, including ones the client gave up on, because the increment happens
     * before the sleep.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /** Number of requests the server lets time out before answering. */
    private volatile int slowAnswers;

    private String response;
    private VolleyError error;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/api", exchange -> {
            // The first slowAnswers hits stall for 1.6 s, past a 1 s timeout; later hits answer at
            // once.
            if (hits.incrementAndGet() <= slowAnswers) {
                try {
                    Thread.sleep(1600);
                } catch (InterruptedException ignore) {
                }
            }
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            // After a timeout the client may have closed the connection, so writing the body can
            // fail; that attempt is simply dropped.
            try {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (java.io.IOException ignore) {
                // the client gave up on this attempt
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void retriesTimeoutsAsConfigured() throws Exception {
        slowAnswers = 2;
        // "1,1" allows two retries of 1 s each. With 2 stalled hits, attempts one and two time out
        // and the third gets "ok": 3 hits and a retry count of 2.
        HmRetryPolicy policy = new HmRetryPolicy("1,1", false);

        send(policy);

        assertEquals("ok", response);
        assertNull(error);
        assertEquals(3, hits.get());
        assertEquals(2, policy.getCurrentRetryCount());
    }

    @Test
    public void givesUpWhenConfigIsUsedUp() throws Exception {
        slowAnswers = 5;
        // "1" allows one retry. With 5 stalled hits, the first attempt and the retry both time
        // out, so the request stops after 2 hits with a TimeoutError.
        HmRetryPolicy policy = new HmRetryPolicy("1", false);

        send(policy);

        assertNull(response);
        assertTrue(String.valueOf(error), error instanceof TimeoutError);
        assertEquals(2, hits.get());
    }

    private void send(HmRetryPolicy policy) throws InterruptedException {
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // The listeners write response or error, and the polling loop below reads them.
        StringRequest request = new StringRequest(Request.Method.GET, url, r -> response = r, e -> error = e);
        request.setRetryPolicy(policy);
        queue.add(request);
        long deadline = System.currentTimeMillis() + 15000;
        while (response == null && error == null && System.currentTimeMillis() < deadline) {
            // Idling the main looper lets callbacks posted to the main thread run, so the
            // listeners can set response or error.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
