/*
 * Serves HTTP by hand from a ServerSocket on a loopback port and runs DownloadTask against it with
 * two files. a.mp4 already has 3000 bytes in a.mp4.download, so the task must ask for the rest
 * with a Range header, append the 17000 bytes it gets and rename the temp file into place; b.mp4
 * gets a 404. The Recorder logs callbacks as strings, and the test checks their exact order, the
 * first request's query and range, and the finished file.
 */
package com.privilin.hmcp.cloud.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.DownloadMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A download run against a local server: files are fetched one after another, a temp file is
 * continued and renamed into place, and a bad response fails only its own file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] content = new byte[20000];
    private ServerSocket server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < content.length; i++) {
            // A repeating byte pattern, i * 7 truncated to a byte, so an offset mistake when
            // resuming shows up in the compared content.
            content[i] = (byte) (i * 7);
        }
        // A plain socket server, so the header names go out exactly as written.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Serves one connection at a time until the socket closes; accept then throws, which ends
        // the loop quietly.
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    answer(socket);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // A daemon thread cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        // The request line is method, target and version; the second word is the target, and only
        // the part after '?' is kept.
        String query = in.readLine().split(" ")[1];
        query = query.substring(query.indexOf('?') + 1);
        String range = null;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // Header names are compared in lower case, so the task may write Range in any case;
            // the value is what follows the six characters of "range:".
            if (line.toLowerCase().startsWith("range:")) {
                range = line.substring(6).trim();
            }
        }
        requests.add(query + " " + range);
        String head;
        byte[] body;
        if (query.contains("fileName=a.mp4")) {
            // For "bytes=3000-" the prefix and trailing '-' are cut, leaving start 3000; the body
            // is bytes 3000 to 19999, 17000 of them, sent with Content-Range bytes
            // 3000-19999/20000.
            int start = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            body = Arrays.copyOfRange(content, start, content.length);
            head = "HTTP/1.1 206 Partial Content\r\nContent-Type: video/mp4\r\nContent-Range: bytes "
                    + start + "-" + (content.length - 1) + "/" + content.length + "\r\n";
        } else {
            // Any other file gets a 404 with a short text body.
            body = "missing".getBytes("UTF-8");
            head = "HTTP/1.1 404 Not Found\r\n";
        }
        OutputStream out = socket.getOutputStream();
        // Connection: close with an exact Content-Length lets the client read the body and see
        // where it ends.
        out.write((head + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    @Test
    public void downloadsFilesInTurnAndFailsOnlyTheBadOne() throws Exception {
        CloudFile a = file("a.mp4", content.length);
        CloudFile b = file("b.mp4", 100);
        File temp = new File(folder.getRoot(), "a.mp4" + ".download");
        // The first 3000 bytes of a.mp4 are already on disk under the .download name.
        Files.write(temp.toPath(), Arrays.copyOf(content, 3000));

        DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication());
        // The task adds cid and fileName to this URL; the recorded query shows the order bid, cid,
        // fileName.
        task.setUrl("http://127.0.0.1:" + server.getLocalPort() + "/dl?bid=k");
        task.setCid("c1");
        Recorder recorder = new Recorder();
        task.execute(Arrays.asList(a, b), DownloadMode.DOWNLOAD_ONLY, recorder);

        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper every 10 ms until the finish event or 10 s.
        while (!recorder.events.contains("finish DOWNLOAD_ONLY") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The list is exact, so no other callback, such as downloading, cancel or run fail, may
        // fire; b.mp4 fails alone with code 1006 and the run still finishes.
        assertEquals(Arrays.asList("start DOWNLOAD_ONLY", "download a.mp4", "downloaded a.mp4",
                "download b.mp4", "fail b.mp4 1006", "finish DOWNLOAD_ONLY"), recorder.events);
        assertEquals("bid=k&cid=c1&fileName=a.mp4 bytes=3000-", requests.get(0));
        // The finished file equals all 20000 bytes: the 3000 kept plus the 17000 fetched.
        assertArrayEquals(content, Files.readAllBytes(new File(folder.getRoot(), "a.mp4").toPath()));
        assertFalse(temp.exists());
        assertFalse(task.isRunning());
        // The last progress is 20000, the full size of a.mp4, so the count includes the 3000 bytes
        // already on disk.
        assertEquals(content.length, recorder.lastProgress);
    }

    private CloudFile file(String name, long size) {
        CloudFile file = new CloudFile();
        file.setSize(size);
        file.setOperationMode(CloudFileProtocol.HTTP);
        file.setName(name);
        // Here the path has no trailing separator.
        file.setPath(folder.getRoot().getPath());
        return file;
    }

    private static class Recorder implements DownloadLifeCycleCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        volatile long lastProgress;

        @Override
        public void onStart(DownloadMode mode) {
            events.add("start " + mode);
        }

        @Override
        public void onDownload(CloudFile file) {
            events.add("download " + file.getName());
        }

        @Override
        public void onProgress(CloudFile file, long total, long progress) {
            lastProgress = progress;
        }

        @Override
        public void onDownloaded(CloudFile file) {
            events.add("downloaded " + file.getName());
        }

        @Override
        public void onDownloadFail(CloudFile file, int errCode, String msg) {
            events.add("fail " + file.getName() + " " + errCode);
        }

        @Override
        public void onDownloading() {
            events.add("downloading");
        }

        @Override
        public void onFinish(DownloadMode mode) {
            events.add("finish " + mode);
        }

        @Override
        public void onCancel(DownloadMode mode) {
            events.add("cancel " + mode);
        }

        @Override
        public void onFail(DownloadMode mode, int errCode, String msg) {
            events.add("run fail " + errCode);
        }

        @Override
        public void onPermissionNotGranted(String permission) {
            events.add("permission");
        }
    }
}
