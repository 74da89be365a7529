/*
 * Drives the CloudFileManager singleton with a Listener whose getWebSocket returns a dynamic proxy
 * of IWebSocket, so no network is used: the proxy keeps each connection handler the tasks register
 * in connects, records sent texts, and answers isConnect from the open flag. A test plays the
 * server by calling those handlers and handleUploadMessage directly, then compares the Listener's
 * event strings. Each test ends by releasing the manager.
 */
package com.privilin.hmcp.cloud;

import static com.privilin.hmcp.widgets.HmcpVideoViewCloudFileTest.await;
import static com.privilin.hmcp.widgets.HmcpVideoViewCloudFileTest.png;
import static org.junit.Assert.assertEquals;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * The socket upload and download tasks behind CloudFileManager: acks passed on by the manager, a
 * dropped download socket, and what a stop hands back (a dropped upload socket: HmcpVideoViewCloudFileTest). Native graphics, so the upload check decodes the
 * real picture header.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudFileManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One line per Listener callback, in the order they came; the assertions compare the whole
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** The file sockets as the tasks see them: each connect is kept, texts are recorded. */
    private final List<WebSocketManager.SimpleTransmissionConnectionHandler> connects = new CopyOnWriteArrayList<>();
    private final List<String> texts = new CopyOnWriteArrayList<>();
    /**
     * What the proxy's isConnect answers; it stays false until a test declares the socket open.
     */
    private volatile boolean open;

    @After
    public void tearDown() {
        // The manager comes from getInstance, so each test releases it.
        CloudFileManager.release();
    }

    @Test
    public void uploadTakesTheAcksTheManagerPassesOn() throws Exception {
        CloudFileManager manager = manager();
        png(new File(folder.getRoot(), "shot.png"), 64);
        manager.upload(Collections.singletonList(cloudFile("shot.png")), new Listener());
        await("upload socket", () -> connects.size() == 1);
        // open is set before onConnect so any isConnect check made during that call already
        // answers true.
        open = true;
        connects.get(0).onConnect(false);
        // After the connect the upload task sends one text, its start order, before anything else.
        await("start order", () -> texts.size() == 1);

        // The service already has the file, so the upload is done without sending it.
        manager.handleUploadMessage("{\"type\":\"upload_image\",\"code\":1,\"message\":\"already stored\"}");
        await("upload end", () -> !events.isEmpty());
        // The whole event list is a single complete event: no success, fail or error line for the
        // file.
        assertEquals(Collections.singletonList("complete UPLOAD"), events);
    }

    @Test
    public void downloadConnectsAgainAfterADropAndAStopHandsBackTheFilesLeft() throws Exception {
        CloudFileManager manager = manager();
        manager.download(Arrays.asList(cloudFile("a.png"), cloudFile("b.png")), new Listener());
        await("download socket", () -> connects.size() == 1);

        // Lost before the start order went out: the task connects again 2.5 s later.
        connects.get(0).onDisconnect(WebSocketConnectionHandler.CLOSE_CONNECTION_LOST, "lost", false);
        // Either a second connect or any event ends the wait; the empty event list then shows the
        // drop ended nothing.
        await("reconnect", () -> connects.size() == 2 || !events.isEmpty());
        assertEquals(Collections.emptyList(), events);

        manager.cancel(CloudOperation.DOWNLOAD);
        await("stop", () -> !events.isEmpty());
        // Neither file was fetched, so the stop hands back both names in their given order.
        assertEquals(Collections.singletonList("stop DOWNLOAD [a.png, b.png]"), events);
    }

    private CloudFileManager manager() {
        CloudFileManager manager = CloudFileManager.getInstance();
        // Each test sets a fresh default CloudFileConfig on the shared instance.
        manager.setConfig(new CloudFileConfig());
        return manager;
    }

    private CloudFile cloudFile(String name) {
        CloudFile file = new CloudFile();
        file.setName(name);
        // The path ends with the separator; the name is kept apart.
        file.setPath(folder.getRoot().getPath() + File.separator);
        return file;
    }

    private IWebSocket socket() {
        // Methods are matched by name only: both connect calls keep their second argument, the
        // handler; sendTextMessage keeps its second argument, the text; any other call returns
        // null.
        return (IWebSocket) Proxy.newProxyInstance(IWebSocket.class.getClassLoader(), new Class<?>[]{IWebSocket.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "connect2Upload":
                        case "connect2Download":
                            connects.add((WebSocketManager.SimpleTransmissionConnectionHandler) args[1]);
                            return null;
                        case "isConnect":
                            return open;
                        case "sendTextMessage":
                            texts.add((String) args[1]);
                            return null;
                        default:
                            return null;
                    }
                });
    }

    private class Listener implements IUpDownloadListener {
        /**
         * Each Listener owns one proxy, returned by getWebSocket, so all its connects land in the
         * same connects list.
         */
        private final IWebSocket socket = socket();

        @Override
        public void onSuccess(CloudOperation operation, CloudFile file) {
            events.add("success " + operation + " " + file.getName());
        }

        @Override
        public void onFail(CloudFile file, String errMsg) {
            events.add("fail " + file.getName() + " " + errMsg);
        }

        @Override
        public void onError(CloudOperation operation, String errMsg) {
            events.add("error " + operation + " " + errMsg);
        }

        @Override
        public void onComplete(CloudOperation operation) {
            events.add("complete " + operation);
        }

        @Override
        public void onHangUp(boolean hangupCode) {
            events.add("hang up " + hangupCode);
        }

        @Override
        public void onStop(CloudOperation operation, String stopMsg, List<CloudFile> saveFiles) {
            // saveFiles is reduced to names so the list prints as [a.png, b.png].
            List<String> names = new ArrayList<>();
            for (CloudFile file : saveFiles) {
                names.add(file.getName());
            }
            events.add("stop " + operation + " " + names);
        }

        @Override
        public String getCid() {
            // Fixed ids and URLs; the proxy ignores the URLs, since connecting only records the
            // handler.
            return "c1";
        }

        @Override
        public String getBid() {
            return "k";
        }

        @Override
        public String getUploadUrl() {
            return "ws://127.0.0.1/upload?cid=c1";
        }

        @Override
        public String getDownloadUrl() {
            return "ws://127.0.0.1/download?cid=c1";
        }

        @Override
        public IWebSocket getWebSocket() {
            return socket;
        }
    }
}
