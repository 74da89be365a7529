/*
 * Runs cloud-file operations on an HmcpVideoView that PlayHarness has brought to playing. The
 * harness server keeps each session's files by cloud id and logs every socket's traffic. Listener
 * calls become short strings: socket operations go into events, and HTTP runs go into the
 * DownloadRecorder's own list. Each test waits with await until an expected string shows up, then
 * compares the whole sequence and the bytes held by the server or written to disk. await also
 * moves the main looper's clock forward, so work that the view posts with a delay still runs.
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.DownloadCallback;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Cloud files on a playing HmcpVideoView against the stand-in: upload and download over the file
 * sockets (with the checks, a refreshed stream token and a cancel), the HTTP download run with its
 * working-file calls, and the cloud image list. Native graphics, so the upload check decodes the
 * real picture header.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HmcpVideoViewCloudFileTest {
    /**
     * Each test gets its own directories, deleted afterwards, so upload sources and download
     * targets never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built before each test and closed after it, so no server, session or stored file survives
     * into the next test.
     */
    private PlayHarness harness;
    /**
     * Copy-on-write because listener calls can arrive on other threads while the test thread reads
     * or clears the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        harness = new PlayHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    @Test
    public void uploadsAndDownloadsOverTheFileSockets() throws Exception {
        // The server's stream tokens last 1.5 s (108 meta), so an upload after that refreshes first.
        harness.server.setStokenValidTime(1500);
        HmcpVideoView view = harness.play(harness.bundle(0));
        // The cloud id names this session's file store on the server. It is used below to check
        // which bytes arrived.
        String cid = HmcpManager.getInstance().getCloudId();
        view.setCloudOperationListener(new Recorder());

        File dir = folder.newFolder("up");
        byte[] png = png(new File(dir, "shot.png"), 64);
        // Sleeping 1.6 s lets the 1.5 s token run out. The upload must then renew it first, and
        // the access log shows that.
        Thread.sleep(1600);
        view.upload(file(dir, "shot.png"));
        await("upload", () -> events.contains("finish UPLOAD"));
        // The first argument is the failure message, so a failed check prints the whole access
        // log.
        assertTrue(harness.server.received("access").toString(), harness.server.received("access").toString()
                .contains("upload file web-socket stoken expire"));
        // Exactly one success and then one finish are expected. Any error, stop or second event
        // would make the lists differ.
        assertEquals(Arrays.asList("success UPLOAD shot.png", "finish UPLOAD"), events);
        // The server must hold the PNG byte for byte under its own name.
        assertArrayEquals(png, harness.server.files(cid).get("shot.png"));

        // The check refuses a picture under 1 KiB and a file that is not there; nothing is sent.
        Files.write(new File(dir, "tiny.png").toPath(), new byte[100]);
        // Each refusal is expected to give two events, an error naming the file and then a stop.
        // events is cleared at the start of each round, so one stop means this round is done.
        for (String name : new String[]{"tiny.png", "gone.png"}) {
            events.clear();
            view.upload(file(dir, name));
            await("refusal", () -> count("stop UPLOAD") == 1);
            assertEquals(events.toString(), 2, events.size());
            assertTrue(events.toString(), events.get(0).startsWith("error UPLOAD") && events.get(0).contains(name));
        }
        // The server still holds only shot.png, so neither refused file was sent.
        assertEquals(Collections.singleton("shot.png"), harness.server.files(cid).keySet());

        // The device has room: the socket download wants 50 MB free on mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shadow reports 1 048 576 blocks for the total, free and available counts, which is
        // far more than 50 MB at the shadow's block size.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        File down = folder.newFolder("down");
        // The download target is a separate folder, so the saved copy cannot be confused with the
        // upload source.
        view.download(file(down, "shot.png"));
        await("download", () -> events.contains("finish DOWNLOAD"));
        // saved under the "CP_" prefix, so it does not clash with a picture of the same name
        assertArrayEquals(png, Files.readAllBytes(new File(down, "CP_shot.png").toPath()));

        events.clear();
        // A name the server does not have ends in a stop whose message names the file, and nothing
        // is written under that name.
        view.download(file(down, "missing.png"));
        await("missing download", () -> count("stop DOWNLOAD") > 0);
        assertTrue(events.toString(), events.get(0).contains("no such file: missing.png"));
        assertTrue(!new File(down, "missing.png").exists());

        // An upload cancelled while its bytes go out: the app hears onCancel, the server keeps nothing.
        png(new File(dir, "big.png"), 128);
        // The count is taken before the upload, so the wait below reacts to this upload's first
        // binary frame and not to earlier ones.
        int frames = binaryFrames();
        events.clear();
        view.upload(file(dir, "big.png"));
        await("upload bytes", () -> binaryFrames() > frames);
        view.cancelUpload();
        // No download is running, yet the test still expects a cancel DOWNLOAD event from this
        // call.
        view.cancelDownload();
        assertTrue(events.toString(), events.contains("cancel UPLOAD") && events.contains("cancel DOWNLOAD"));
        assertTrue(!events.contains("finish UPLOAD"));
        // The server still holds only shot.png, so the cancelled file was not kept even in part.
        assertEquals(Collections.singleton("shot.png"), harness.server.files(cid).keySet());
    }

    @Test
    public void uploadStartsAgainAfterItsSocketDrops() throws Exception {
        HmcpVideoView view = harness.play(harness.bundle(0));
        String cid = HmcpManager.getInstance().getCloudId();
        view.setCloudOperationListener(new Recorder());
        File dir = folder.newFolder("up");
        // The 128 px picture is large enough that the socket can be dropped while bytes are still
        // going out.
        byte[] png = png(new File(dir, "big.png"), 128);
        view.upload(file(dir, "big.png"));
        await("upload bytes", () -> binaryFrames() > 0);

        // The server closes this session's upload socket during the transfer. The view is expected
        // to connect again and start the upload over.
        harness.server.drop(cid, "upload");
        // The wait also ends on any stop, so a failed retry ends it early and the assertion below
        // shows the events.
        await("upload", () -> events.contains("finish UPLOAD") || events.toString().contains("stop"));
        // The drop must stay invisible to the app: one success and one finish, with no error or
        // stop.
        assertEquals(Arrays.asList("success UPLOAD big.png", "finish UPLOAD"), events);
        // After the restart the server holds the whole file byte for byte.
        assertArrayEquals(png, harness.server.files(cid).get("big.png"));
    }

    @Test
    public void downloadsOverHttpAndListsTheCloudImages() throws Exception {
        HmcpVideoView view = harness.play(harness.bundle(1));
        String cid = HmcpManager.getInstance().getCloudId();
        // 70 000 bytes from seed 3 and 2 << 20 = 2 097 152 bytes from seed 5. Fixed seeds give the
        // same content every run.
        byte[] small = bytes(70000, 3);
        byte[] big = bytes(2 << 20, 5);
        harness.server.putFile(cid, "a.mp4", small);
        harness.server.putFile(cid, "big.mp4", big);
        harness.server.putFile(cid, "c.png", small);

        File dir = folder.newFolder("http");
        CloudFile a = http(dir, "a.mp4", small.length);
        // none.mp4 is never put on the server, so this entry is expected to fail on its own.
        CloudFile missing = http(dir, "none.mp4", 10);
        DownloadRecorder run = new DownloadRecorder();
        // Without WRITE_EXTERNAL_STORAGE the run fails as a whole with 1006, through the
        // onDownloadFail overload that has no file.
        view.download(Arrays.asList(a, missing), DownloadMode.NORMAL, run);
        await("permission refusal", () -> run.events.contains("fail 1006"));

        Shadows.shadowOf(harness.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        run.events.clear();
        view.download(Arrays.asList(a, missing), DownloadMode.NORMAL, run);
        // The status is already 1 when download returns, and falls back to 0 once finish has come.
        assertEquals(1, view.getCloudFileStatus(CloudOperation.DOWNLOAD, CloudFileProtocol.HTTP));
        await("http run", () -> run.events.contains("finish"));
        // The files report in list order: a.mp4 succeeds first, then none.mp4 fails, then the run
        // finishes.
        assertEquals(run.events.toString(), "downloaded a.mp4", run.events.get(0));
        assertTrue(run.events.toString(), run.events.get(1).startsWith("fail none.mp4"));
        // onDownloadProgress fired at least once with a non-zero value.
        assertTrue(run.progress > 0);
        // The HTTP download writes under the file's own name, unlike the socket download's "CP_"
        // copy.
        assertArrayEquals(small, Files.readAllBytes(new File(dir, "a.mp4").toPath()));
        assertEquals(0, view.getCloudFileStatus(CloudOperation.DOWNLOAD, CloudFileProtocol.HTTP));

        // The big file is cancelled at its first progress; the file added meanwhile still comes.
        // Asked for upload work, the HTTP download refuses once.
        CloudFile bigFile = http(dir, "big.mp4", big.length);
        CloudFile c = http(dir, "c.png", small.length);
        List<String> calls = new CopyOnWriteArrayList<>();
        run.events.clear();
        // The hook runs inside the first progress callback, so all four calls below are made while
        // big.mp4 is in flight.
        run.onFirstProgress = () -> {
            view.getWorkingFile(CloudOperation.DOWNLOAD, new Working(calls));
            // The same query for UPLOAD work is expected to fail, since only a download is
            // running.
            view.getWorkingFile(CloudOperation.UPLOAD, new Working(calls));
            view.updateWorkingFile(CloudOperation.DOWNLOAD, Collections.singletonList(c), new UpdateCallback() {
                @Override
                public void onUpdated(List<CloudFile> cloudFiles) {
                    calls.add("updated " + names(cloudFiles));
                }

                @Override
                public void onUpdateFail(int errCode, String desc) {
                    calls.add("update fail " + errCode);
                }
            });
            view.cancelDownload(bigFile, new CancelCallback() {
                @Override
                public void onCanceled(List<CloudFile> cloudFiles) {
                    calls.add("canceled " + names(cloudFiles));
                }

                @Override
                public void onCancelFail(CloudFile cloudFile, int errCode, String desc) {
                    calls.add("cancel fail " + errCode);
                }
            });
        };
        // Only big.mp4 is requested. c.png joins through updateWorkingFile.
        view.download(Collections.singletonList(bigFile), DownloadMode.NORMAL, run);
        await("second run", () -> run.events.contains("finish"));
        // The answers come in the order the calls were made: the download list holds big.mp4, the
        // UPLOAD query fails with 1002, the update adds c.png after big.mp4, and the cancel
        // reports big.mp4.
        assertEquals(Arrays.asList("working [big.mp4]", "working fail 1002", "updated [big.mp4, c.png]",
                "canceled [big.mp4]"), calls);
        // The cancelled file gives neither a download nor a failure, and no partial big.mp4 is
        // left on disk.
        assertEquals(Arrays.asList("downloaded c.png", "finish"), run.events);
        assertTrue(!new File(dir, "big.mp4").exists());
        assertArrayEquals(small, Files.readAllBytes(new File(dir, "c.png").toPath()));

        calls.clear();
        // There is no wait before the assertion below, so both callbacks must have run by the time
        // the calls return.
        view.queryCloudFile(new QueryCallback() {
            @Override
            public void onQuery(List<CloudFile> cloudFiles) {
                calls.add("query " + names(cloudFiles));
            }

            @Override
            public void onQueryFail(int errCode, String desc) {
                calls.add("query fail " + errCode);
            }
        });
        view.searchCloudFile(new SearchCallback() {
            @Override
            public void onSearched(List<CloudFile> cloudFiles) {
                calls.add("search " + names(cloudFiles));
            }

            @Override
            public void onSearchFail(int errCode, String desc) {
                calls.add("search fail " + errCode);
            }
        });
        // The query lists every file the view was given across both runs, in request order,
        // including the failed none.mp4. The search is expected to return only a.mp4 and c.png,
        // the two that finished downloading.
        assertEquals(Arrays.asList("query [a.mp4, none.mp4, big.mp4, c.png]", "search [a.mp4, c.png]"), calls);

        // Pages count from 0: page 1 of size 2 holds the third and fourth names in sorted order.
        harness.server.putFile(cid, "d.png", small);
        // A one-element array lets the anonymous listener hand the reply back to the test.
        String[] list = new String[1];
        // true means the request went out. The reply comes later as JSON text.
        assertTrue(view.requestCloudImageList(1, 2, new OnCloudImageListListener() {
            @Override
            public void onSuccess(String websocket) {
                list[0] = websocket;
            }

            @Override
            public void onError(String error) {
                list[0] = "error " + error;
            }
        }));
        await("image list", () -> list[0] != null);
        JSONObject reply = JSONObject.parseObject(list[0]);
        // total counts every stored name, videos included: a.mp4, big.mp4, c.png and d.png.
        // Sorted, page 1 of size 2 is c.png and d.png.
        assertEquals(4, reply.getIntValue("total"));
        assertEquals(Arrays.asList("c.png", "d.png"), reply.getJSONArray("fileNames").toJavaList(String.class));
    }

    /** Like PlayHarness.waitFor, but the looper clock keeps pace with real time, so delayed work runs too. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the wall clock, so a stuck condition fails after 20 s instead of
        // hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Each pass moves the looper clock by the same 10 ms the thread just slept.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Counts the server's upload-socket log entries that start with "<binary", which is how binary
     * frames appear there.
     */
    private int binaryFrames() {
        int n = 0;
        for (String text : harness.server.received("upload")) {
            if (text.startsWith("<binary")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Matches on a prefix because stop and error events also carry a file name or a message.
     */
    private int count(String prefix) {
        int n = 0;
        for (String e : events) {
            if (e.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The name is set on its own, so the path is the directory followed by the separator.
     */
    private static CloudFile file(File dir, String name) {
        CloudFile file = new CloudFile();
        file.setName(name);
        file.setPath(dir.getPath() + File.separator);
        return file;
    }

    /**
     * Marks the file for the HTTP protocol and gives the size the download should expect.
     */
    private static CloudFile http(File dir, String name, long size) {
        CloudFile file = file(dir, name);
        file.setOperationMode(CloudFileProtocol.HTTP);
        file.setSize(size);
        return file;
    }

    /**
     * Fills the array from a Random with a fixed seed, so the same size and seed give the same
     * bytes every time.
     */
    private static byte[] bytes(int size, int seed) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** A noisy PNG, large enough for the 1 KiB minimum of the upload check. */
    public static byte[] png(File file, int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        // ImageIO.write returns false when no writer exists for the format. The assertion turns
        // that into a failure instead of an empty file.
        assertTrue(ImageIO.write(image, "png", file));
        // The bytes are read back from disk, so they are exactly what the upload will send.
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Keeps list order, so callback results can be compared as text such as "[big.mp4, c.png]".
     */
    private static List<String> names(List<CloudFile> files) {
        List<String> names = new ArrayList<>();
        for (CloudFile f : files) {
            names.add(f.getName());
        }
        return names;
    }

    /**
     * Turns each CloudOperationListener call into "kind OPERATION detail" in the shared events
     * list.
     */
    private class Recorder implements CloudOperationListener {
        @Override
        public void onSuccess(CloudOperation operation, CloudFile file) {
            events.add("success " + operation + " " + file.getName());
        }

        @Override
        public void onCancel(CloudOperation operation) {
            events.add("cancel " + operation);
        }

        @Override
        public void onFinish(CloudOperation operation) {
            events.add("finish " + operation);
        }

        @Override
        public void onError(CloudOperation operation, String msg) {
            events.add("error " + operation + " " + msg);
        }

        @Override
        public void onStop(CloudOperation operation, String message) {
            events.add("stop " + operation + " " + message);
        }
    }

    /**
     * Writes either the working file names or the failure code into the list it was given.
     */
    private static class Working implements WorkingFileCallback {
        private final List<String> calls;

        Working(List<String> calls) {
            this.calls = calls;
        }

        @Override
        public void onWorking(List<CloudFile> cloudFiles) {
            calls.add("working " + names(cloudFiles));
        }

        @Override
        public void onWorkingFail(int errCode, String desc) {
            calls.add("working fail " + errCode);
        }
    }

    /**
     * events collects per-file and whole-run results. progress is volatile so the test thread sees
     * the latest value. onFirstProgress is a one-shot hook.
     */
    private static class DownloadRecorder implements DownloadCallback {
        final List<String> events = new CopyOnWriteArrayList<>();
        volatile long progress;
        Runnable onFirstProgress;

        @Override
        public void onDownloadProgress(CloudFile cloudFile, long total, long progress) {
            this.progress = progress;
            // The hook is cleared before it runs, so a progress callback that arrives during it,
            // or any later one, does not run it again.
            Runnable first = onFirstProgress;
            onFirstProgress = null;
            if (first != null) {
                first.run();
            }
        }

        @Override
        public void onDownload(CloudFile cloudFile) {
            events.add("downloaded " + cloudFile.getName());
        }

        @Override
        public void onDownloadFail(CloudFile cloudFile, int errCode, String msg) {
            events.add("fail " + cloudFile.getName() + " " + errCode);
        }

        @Override
        public void onDownloadFail(int errCode, String msg) {
            events.add("fail " + errCode);
        }

        @Override
        public void onDownloading() {
            events.add("downloading");
        }

        @Override
        public void onDownloadFinish() {
            events.add("finish");
        }
    }
}
