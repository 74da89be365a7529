/*
 * Tests DownloadRequest against a loopback server thread. The thread reads each request's Range
 * header, records it, and answers with hand-written HTTP whose status and Content-Range total come
 * from test fields. Three tests send the request through a Volley queue and wait on the Recorder's
 * latch, which opens on finish, retry or error. The cancel test calls handleResponse directly with
 * an in-memory 206 response, so no network is used. setUp fills content and opens the socket
 * before each test; tearDown closes the socket, which ends the accept loop.
 */
package com.privilin.hmcp.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.listeners.DownloadResponseListener;
import com.privilin.hmcp.volley.Header;
import com.privilin.hmcp.volley.RequestQueue;
import com.privilin.hmcp.volley.toolbox.ByteArrayPool;
import com.privilin.hmcp.volley.toolbox.HttpResponse;
import com.privilin.hmcp.volley.toolbox.Volley;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * DownloadRequest on the request queue against a local server that answers Range requests.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled in setUp with (i * 31) bytes, so every offset holds a value that differs from its
     * neighbours. A body sent from the wrong start would then not match.
     */
    private final byte[] content = new byte[10000];
    private ServerSocket server;
    /** Status the server answers with; 206 sends the requested range. */
    private volatile int status = 206;
    /** Total the server states in Content-Range. */
    private volatile long statedTotal = content.length;
    /**
     * Range header values in arrival order, or null for a request without one. The server thread
     * writes to the list and the test thread reads it, hence the copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port; tests read it back through getLocalPort.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Each accepted socket is answered, then closed by try-with-resources, so the server
        // handles one request per connection. Closing the server makes accept throw; the catch
        // swallows that, and isClosed ends the loop.
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    answer(socket);
                } catch (IOException ignore) {
                    // closed by tearDown, or the client went away
                }
            }
        });
        // Daemon, so a thread blocked in accept cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Answers one request. A raw socket is used because the JDK HttpServer rewrites header names
     * ("Content-range"), while DownloadRequest looks headers up by their usual spelling.
     */
    private void answer(Socket socket) throws IOException {
        // ISO-8859-1 maps each byte to one char, so header lines read byte for byte.
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String range = null;
        // Headers end at the first blank line; the body, if any, is never read.
        for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
            // Header names are matched case-insensitively over the six characters of "Range:".
            if (line.regionMatches(true, 0, "Range:", 0, 6)) {
                range = line.substring(6).trim();
            }
        }
        ranges.add(range);
        // Expects an open-ended range: "bytes=4000-" has "bytes=" and the trailing "-" cut off,
        // giving start 4000.
        int start = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
        // Only a 206 reply sends bytes start..9999. Any other status sends the whole file, as a
        // plain 200 would.
        byte[] body = status == 206 ? Arrays.copyOfRange(content, start, content.length) : content;
        // Content-Range always names start..9999 over statedTotal, even on a 200, so each test
        // changes just one thing. Connection: close marks the end of the body for the client.
        String head = "HTTP/1.1 " + status + (status == 206 ? " Partial Content" : " OK") + "\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Range: bytes " + start + "-" + (content.length - 1) + "/" + statedTotal + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    @Test
    public void resumesRangedBodyIntoTempFile() throws Exception {
        // The temp file starts with the first 4000 bytes and downloadedSize says so, so the
        // request must ask for bytes=4000- and append the other 6000.
        InnerCloudFile file = cloudFile();
        File temp = new File(file.getTempFileNameWithPah());
        Files.write(temp.toPath(), Arrays.copyOf(content, 4000));
        file.downloadedSize = 4000;

        Recorder recorder = run(file);

        // The latch opens on finish. The assertions then check success before finish, progress at
        // the full 10000, and a temp file equal to the whole content.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("bytes=4000-"), ranges);
        assertEquals(Arrays.asList("success", "finish"), recorder.events);
        assertEquals(content.length, recorder.lastProgress);
        assertArrayEquals(content, Files.readAllBytes(temp.toPath()));
    }

    @Test
    public void non206StatusIsBadResponse() throws Exception {
        // A 200 means the server ignored the range, so the request must report error 1006 and
        // leave no temp file behind.
        status = 200;
        InnerCloudFile file = cloudFile();

        Recorder recorder = run(file);

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("error 1006 Bad response"), recorder.events);
        assertFalse(new File(file.getTempFileNameWithPah()).exists());
    }

    @Test
    public void totalSizeMismatchIsDataError() throws Exception {
        // The stated total 10001 differs from the file's size of 10000, which must be reported as
        // a data error.
        statedTotal = content.length + 1;
        InnerCloudFile file = cloudFile();

        Recorder recorder = run(file);

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("error 1006 Data error"), recorder.events);
        assertFalse(new File(file.getTempFileNameWithPah()).exists());
    }

    /** A request cancelled partway through the body does not report the partial file as finished. */
    @Test
    public void cancelPartwayIsNotAFinish() throws Exception {
        Recorder recorder = new Recorder();
        // No socket is opened here, so the URL's port does not matter.
        recorder.request = new DownloadRequest(cloudFile(), "http://127.0.0.1/file", null);
        recorder.request.setConfig(new DownloadConfig());
        recorder.request.setListener(recorder);
        // The first progress callback cancels the request while the body is still being read.
        recorder.cancelOnProgress = true;
        List<Header> headers = Arrays.asList(new Header("Content-Type", "application/octet-stream"),
                new Header("Content-Range", "bytes 0-" + (content.length - 1) + "/" + content.length));

        // As the request queue hands a download its response.
        recorder.request.handleResponse(new HttpResponse(206, headers, content.length,
                new ByteArrayInputStream(content)), new ByteArrayPool(4096));

        // Success is recorded, but finish must not be, and progress stops short of 10000.
        assertEquals(Arrays.asList("success"), recorder.events);
        assertTrue(recorder.lastProgress < content.length);
    }

    /**
     * Builds a 10000-byte file named video.mp4 in the temporary folder, so getTempFileNameWithPah
     * resolves inside that folder and is deleted after each test.
     */
    private InnerCloudFile cloudFile() {
        CloudFile cloudFile = new CloudFile();
        cloudFile.setSize(content.length);
        cloudFile.setPath(folder.getRoot().getPath());
        cloudFile.setName("video.mp4");
        return new InnerCloudFile(cloudFile, new DownloadConfig());
    }

    private Recorder run(InnerCloudFile file) {
        // A new queue for each test. The request runs on the queue's own threads, so callers must
        // wait on done before asserting.
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/file";
        Recorder recorder = new Recorder();
        // Volley-level errors are recorded with a "volley" prefix and do not open the latch. A
        // test that hits one times out on its await.
        recorder.request = new DownloadRequest(file, url, error -> recorder.events.add("volley " + error));
        recorder.request.setConfig(new DownloadConfig());
        recorder.request.setListener(recorder);
        queue.add(recorder.request);
        return recorder;
    }

    /**
     * Records listener callbacks in order. onSuccess and onProgress do not count down, so done
     * opens only on finish, retry or error.
     */
    private static class Recorder implements DownloadResponseListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the request's thread and read by the test thread.
         */
        volatile long lastProgress;
        volatile boolean cancelOnProgress;
        DownloadRequest request;

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onProgress(long total, long progress) {
            lastProgress = progress;
            if (cancelOnProgress) {
                // Relies on request having been set before the queue or handleResponse delivers
                // any progress.
                request.cancel();
            }
        }

        @Override
        public void onRetry(InnerCloudFile file, long intervalMs) {
            events.add("retry");
            done.countDown();
        }

        @Override
        public void onFinish() {
            events.add("finish");
            done.countDown();
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code + " " + msg);
            done.countDown();
        }
    }
}
