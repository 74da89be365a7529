// Part of the stand-in for the cloud-game service (see CloudStandIn): its WebSocket servers.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in's WebSocket servers, one listener dispatching on the path: {@code /access/websocket}
 * (session messages and operation codes), {@code /input} (instance input), {@code /screen} (the
 * "ws server": intent, clipboard, IME, sensors, image list), {@code /transfer} (relay channel),
 * {@code /upload} and {@code /download} (cloud files). The access socket is checked against the
 * sign that 211 handed out, the others against a stream token of the session (query stoken).
 * Pings are answered with pongs by Java-WebSocket itself.
 */
class SocketHub extends WebSocketServer {
    private static final int PAY_TYPE = 0;
    private static final int SYSTEM_TYPE = 1;
    private static final int QUEUE_STEP_MS = 1000;
    private static final int DOWNLOAD_SEGMENT = 64 * 1024;

    /** One open socket: its kind, its session and, for uploads, the file being received. */
    static final class Peer {
        String kind;
        CloudStandIn.Session session;
        String fileName;
        long fileSize;
        String md5;
        java.io.ByteArrayOutputStream upload;
        long ping2Ns; // a ping2's protocol ping in flight (System.nanoTime), 0 if none
    }

    private final CloudStandIn owner;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>(); // cid/kind -> socket
    private long nextMid = 1;

    SocketHub(CloudStandIn owner, int port) {
        super(new InetSocketAddress("127.0.0.1", port), Collections.<Draft>singletonList(new Draft_6455(
                Collections.<IExtension>emptyList(),
                Arrays.<IProtocol>asList(new Protocol("privilin-cloud-protocol"), new Protocol("")))));
        this.owner = owner;
        setReuseAddr(true);
    }

    int startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("WebSocket server did not start");
        }
        return getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    List<String> received(String kind) {
        List<String> l = received.get(kind);
        if (l == null) {
            return new ArrayList<>();
        }
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    private void record(String kind, String text) {
        List<String> l = received.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
        l.add(text);
    }

    boolean send(String cid, String kind, String text) {
        WebSocket ws = sockets.get(cid + "/" + kind);
        if (ws == null || !ws.isOpen()) {
            return false;
        }
        JSONObject m = "screen".equals(kind) ? parse(text) : null;
        if (m != null && "sensor".equals(m.getString("type"))) {
            // the game's sensors: cmd 1 turns one on, any other cmd off; getSensorList answers with those on
            JSONObject d = m.getJSONObject("data");
            Map<Integer, JSONObject> sensors = ((Peer) ws.getAttachment()).session.sensors;
            if (d.getIntValue("cmd") == 1) {
                sensors.put(d.getIntValue("sensorType"), d);
            } else {
                sensors.remove(d.getIntValue("sensorType"));
            }
        }
        ws.send(text);
        return true;
    }

    /** Drops a session's socket of this kind without a close frame, as a lost network does. */
    boolean drop(String cid, String kind) {
        WebSocket ws = sockets.get(cid + "/" + kind);
        if (ws == null) {
            return false;
        }
        ws.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
        return true;
    }

    // ---------------------------------------------------------------- connections

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                                                                       ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder b = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        URI uri = URI.create(request.getResourceDescriptor());
        Map<String, String> q = CloudStandIn.query(uri.getRawQuery());
        String kind = uri.getPath().replaceAll("^/+|/websocket$", "");
        CloudStandIn.Session s = owner.sessions.get(String.valueOf(q.get("cid")));
        boolean allowed;
        if ("access".equals(kind)) {
            allowed = s != null && s.sign != null && s.sign.equals(q.get("sign"));
        } else {
            allowed = s != null && s.stokens.contains(String.valueOf(q.get("stoken")))
                    && Arrays.asList("input", "screen", "transfer", "upload", "download").contains(kind);
        }
        if (!allowed || s.stopped) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown session or token for " + kind);
        }
        Peer p = new Peer();
        p.kind = kind;
        p.session = s;
        conn.setAttachment(p);
        return b;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Peer p = conn.getAttachment();
        sockets.put(p.session.cid + "/" + p.kind, conn);
        if ("access".equals(p.kind)) {
            accessOpened(p.session);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Peer p = conn.getAttachment();
        if (p == null) {
            return;
        }
        sockets.remove(p.session.cid + "/" + p.kind, conn);
        if ("transfer".equals(p.kind) && !p.session.stopped) {
            sysNotify(p.session, "disconnected");
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown(); // bind failure: startAndWait reports it
        }
    }

    void closeAll(CloudStandIn.Session s) {
        for (String kind : new String[]{"access", "input", "screen", "transfer", "upload", "download"}) {
            WebSocket ws = sockets.remove(s.cid + "/" + kind);
            if (ws != null) {
                ws.close(CloseFrame.NORMAL, "released");
            }
        }
    }

    // ---------------------------------------------------------------- access: Message envelope, operations

    private String message(CloudStandIn.Session s, int type, int ack, String mid, String payload) {
        return new JSONObject(true).fluentPut("from", "s_" + s.cid).fluentPut("to", s.cid)
                .fluentPut("payload", payload).fluentPut("mid", mid).fluentPut("uid", s.uid)
                .fluentPut("ack", ack).fluentPut("type", type).toJSONString();
    }

    private synchronized String mid() {
        return "S" + (nextMid++);
    }

    /** A system message whose payload is {"operation":op,"data":data}. */
    void pushOp(CloudStandIn.Session s, int op, Object data) {
        pushPayload(s, new JSONObject(true).fluentPut("operation", op).fluentPut("data", data));
    }

    void pushPayload(CloudStandIn.Session s, JSONObject payload) {
        send(s.cid, "access", message(s, SYSTEM_TYPE, 0, mid(), payload.toJSONString()));
    }

    private void accessOpened(CloudStandIn.Session s) {
        synchronized (owner) {
            if (s.queuePos > 0) {
                pushOp(s, s.confirmed ? 1 : 6, queueData(s));
            } else if (!s.streamSent) {
                streamUrl(s);
            }
        }
    }

    private JSONObject queueData(CloudStandIn.Session s) {
        int seconds = s.queuePos * QUEUE_STEP_MS / 1000;
        JSONArray queues = new JSONArray();
        queues.add(new JSONObject(true).fluentPut("index", s.queuePos).fluentPut("rank", s.queuePos)
                .fluentPut("time", String.valueOf(seconds)).fluentPut("timeStr", seconds + "s")
                .fluentPut("priorities", new JSONArray(Collections.singletonList(0))));
        return new JSONObject(true).fluentPut("index", s.queuePos).fluentPut("time", seconds)
                .fluentPut("timeStr", seconds + "s").fluentPut("waitTotalNum", s.queueTotal)
                .fluentPut("tips", "").fluentPut("queues", queues);
    }

    /** After the queue was confirmed (201 confirm 1): OP 9 once, OP 1 per step, then OP 5. */
    void enterQueue(CloudStandIn.Session s) {
        pushOp(s, 9, queueData(s));
        s.queueTask = owner.timer.scheduleAtFixedRate(() -> {
            synchronized (owner) {
                if (s.stopped || s.queuePos <= 0) {
                    return;
                }
                s.queuePos--;
                if (s.queuePos > 0) {
                    pushOp(s, 1, queueData(s));
                } else {
                    s.queueTask.cancel(false);
                    streamUrl(s);
                }
            }
        }, QUEUE_STEP_MS, QUEUE_STEP_MS, TimeUnit.MILLISECONDS);
    }

    /** OP 5 with the session's URLs, then a first message from the game. */
    private void streamUrl(CloudStandIn.Session s) {
        s.streamSent = true;
        s.streamStartMs = System.currentTimeMillis();
        pushOp(s, 5, owner.address(s));
        owner.inputSeen(s);
        send(s.cid, "access", message(s, PAY_TYPE, 0, mid(), new JSONObject(true)
                .fluentPut("event", "game_started").fluentPut("pkgName", s.pkg).fluentPut("cid", s.cid).toJSONString()));
    }

    /** A Message from the SDK (access or transfer): ack it; a SYSTEM op 11 gets new URLs, a PAY message an answer from the game. */
    private void sdkMessage(Peer p, String kind, JSONObject m) {
        CloudStandIn.Session s = p.session;
        if (m.getIntValue("ack") != 0) {
            return;
        }
        int type = m.getIntValue("type");
        String mid = m.getString("mid");
        send(s.cid, kind, message(s, type, 1, mid, ""));
        String payload = m.getString("payload");
        if (type == SYSTEM_TYPE) {
            JSONObject op = parse(payload);
            if (op != null && op.getIntValue("operation") == 11) {
                synchronized (owner) {
                    pushOp(s, 11, owner.address(s));
                }
            }
        } else {
            send(s.cid, kind, message(s, PAY_TYPE, 0, mid(), new JSONObject(true)
                    .fluentPut("event", "game_reply").fluentPut("pkgName", s.pkg)
                    .fluentPut("received", payload).toJSONString()));
        }
    }

    private static JSONObject parse(String text) {
        try {
            Object o = JSON.parse(text);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Tells the SDK on access (OP 201) and on transfer that the relay channel is up or down. */
    private void sysNotify(CloudStandIn.Session s, String status) {
        String notify = new JSONObject(true).fluentPut("hm_sys_config_notify", status).fluentPut("cli", s.cli)
                .fluentPut("socketId", "transfer-" + s.cid)
                .fluentPut("currentTimeMillis", String.valueOf(System.currentTimeMillis())).toJSONString();
        send(s.cid, "transfer", notify);
        pushOp(s, 201, notify);
    }

    // ---------------------------------------------------------------- messages

    /**
     * The protocol pong to a ping2's ping: pong2 with ping and pong times the measured round trip apart
     * (in whole ms, at least 1), the server time between them and the stream's start.
     */
    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        Peer p = conn.getAttachment();
        if (p != null && p.ping2Ns != 0) {
            long rtt = Math.max(1, (System.nanoTime() - p.ping2Ns + 999_999) / 1_000_000);
            p.ping2Ns = 0;
            long pong = System.currentTimeMillis();
            conn.send("pong2:" + (pong - rtt) + "," + (pong - rtt / 2) + "," + p.session.streamStartMs + "," + pong);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Peer p = conn.getAttachment();
        record(p.kind, text);
        CloudStandIn.Session s = p.session;
        JSONObject json = parse(text);
        switch (p.kind) {
            case "access":
                if (json != null) {
                    sdkMessage(p, "access", json);
                }
                break;
            case "transfer":
                if (text.contains("hm_sys_config_channelType_ability")) {
                    conn.send(new JSONObject().fluentPut("hm_sys_config_channelType_ability", 1).toJSONString());
                } else if (text.contains("hm_sys_config_channelType")) {
                    s.cli = owner.token();
                    sysNotify(s, "connected");
                } else if (json != null && json.containsKey("mid")) {
                    sdkMessage(p, "transfer", json);
                }
                break;
            case "input":
                if (text.startsWith("ping2:")) {
                    p.ping2Ns = System.nanoTime();
                    conn.sendPing(); // pong2 goes out when the protocol pong has measured the round trip
                } else if (text.startsWith("ping:")) {
                    conn.send("pong:" + text.substring(5));
                } else {
                    owner.inputSeen(s);
                }
                break;
            case "screen":
                if (json != null) {
                    screen(conn, s, json);
                }
                break;
            case "upload":
                if (json != null) {
                    upload(conn, p, json);
                }
                break;
            case "download":
                if (json != null) {
                    download(conn, s, json);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        Peer p = conn.getAttachment();
        record(p.kind, "<binary " + bytes.remaining() + ">");
        if ("upload".equals(p.kind) && p.upload != null) {
            byte[] b = new byte[bytes.remaining()];
            bytes.get(b);
            p.upload.write(b, 0, b.length);
        } else if ("transfer".equals(p.kind)) {
            conn.send(bytes); // the game echoes relay bytes
        }
    }

    /** The "ws server": acks intent/update_view/clipboard, answers image_list, switch_ime and getSensorList. */
    private void screen(WebSocket conn, CloudStandIn.Session s, JSONObject m) {
        String type = String.valueOf(m.getString("type"));
        switch (type) {
            case "intent":
            case "update_view":
            case "clipboard":
                if (m.containsKey("data")) {
                    conn.send(new JSONObject(true).fluentPut("type", type).fluentPut("mid", m.getString("mid"))
                            .fluentPut("code", 1000).fluentPut("message", "received").toJSONString());
                }
                break;
            case "image_list":
                List<String> names = new ArrayList<>(s.files.keySet());
                Collections.sort(names);
                int offset = Math.min(Math.max(m.getIntValue("offset"), 0), names.size());
                int limit = m.containsKey("limit") ? Math.max(m.getIntValue("limit"), 0) : names.size();
                conn.send(new JSONObject(true).fluentPut("type", "image_list").fluentPut("code", "0")
                        .fluentPut("total", names.size())
                        .fluentPut("fileNames", names.subList(offset, Math.min(names.size(), offset + limit))).toJSONString());
                break;
            case "switch_ime":
                String event = m.getString("event");
                if ("ime_list".equals(event)) {
                    conn.send(new JSONObject(true).fluentPut("type", "switch_ime").fluentPut("event", "ime_list")
                            .fluentPut("code", "1").fluentPut("list", Arrays.asList(CloudStandIn.INSTANCE_IME, CloudStandIn.LOCAL_IME)).toJSONString());
                } else {
                    boolean ok = event != null && !event.isEmpty();
                    conn.send(new JSONObject(true).fluentPut("type", "switch_ime").fluentPut("event", event)
                            .fluentPut("code", ok ? "1" : "0").fluentPut("message", ok ? "switched" : "no ime").toJSONString());
                }
                break;
            case "getSensorList":
                conn.send(new JSONObject(true).fluentPut("type", "getSensorList").fluentPut("mid", m.getString("mid"))
                        .fluentPut("data", new JSONArray(new ArrayList<>(s.sensors.values()))).toJSONString());
                break;
            default:
                break; // gps, sensor readings, acks of our messages: recorded only
        }
    }

    // ---------------------------------------------------------------- cloud files

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String order(String type, int code, String message) {
        return new JSONObject(true).fluentPut("type", type).fluentPut("code", code).fluentPut("message", message).toJSONString();
    }

    /** start: 0 ready (1 when the same file is already stored); end: 1 stored, 10004/10005 md5/size mismatch. */
    private void upload(WebSocket conn, Peer p, JSONObject m) {
        String code = m.getString("code");
        String name = m.getString("fileName");
        if ("start".equals(code)) {
            byte[] have = name == null ? null : p.session.files.get(name);
            if (name == null) {
                conn.send(order("upload_image", 10001, "no fileName"));
            } else if (have != null && md5(have).equals(m.getString("md5sum"))) {
                conn.send(order("upload_image", 1, "already stored"));
            } else {
                p.fileName = name;
                p.fileSize = m.getLongValue("fileSize");
                p.md5 = m.getString("md5sum");
                p.upload = new java.io.ByteArrayOutputStream();
                conn.send(order("upload_image", 0, "ready"));
            }
        } else if ("end".equals(code) && p.upload != null && p.fileName.equals(name)) {
            byte[] b = p.upload.toByteArray();
            p.upload = null;
            if (b.length != p.fileSize) {
                conn.send(order("upload_image", 10005, "size " + b.length + " != " + p.fileSize));
            } else if (!md5(b).equals(p.md5)) {
                conn.send(order("upload_image", 10004, "md5 mismatch"));
            } else {
                p.session.files.put(name, b);
                conn.send(order("upload_image", 1, "stored"));
            }
        }
    }

    /** start: 0 + md5sum/fileSize, the bytes as binary frames, then 1; unknown file -1; cancel 2. */
    private void download(WebSocket conn, CloudStandIn.Session s, JSONObject m) {
        String code = m.getString("code");
        String name = m.getString("fileName");
        if ("cancel".equals(code)) {
            conn.send(order("download_image", 2, "cancelled"));
            return;
        }
        if (!"start".equals(code)) {
            return;
        }
        byte[] b = name == null ? null : s.files.get(name);
        if (b == null) {
            conn.send(order("download_image", -1, "no such file: " + name));
            return;
        }
        conn.send(new JSONObject(true).fluentPut("type", "download_image").fluentPut("code", 0)
                .fluentPut("fileName", name).fluentPut("md5sum", md5(b)).fluentPut("fileSize", b.length).toJSONString());
        for (int off = 0; off < b.length; off += DOWNLOAD_SEGMENT) {
            conn.send(Arrays.copyOfRange(b, off, Math.min(b.length, off + DOWNLOAD_SEGMENT)));
        }
        conn.send(new JSONObject(true).fluentPut("type", "download_image").fluentPut("code", 1)
                .fluentPut("fileName", name).toJSONString());
    }
}
