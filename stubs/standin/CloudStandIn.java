// Stand-in (own code, written from the SDK's callers) for the cloud-game service: HTTP API, analytics, speed test, streams.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud-game service the SDK is a client of, which cannot be had here. On
 * 127.0.0.1 only it serves:
 * <ul>
 * <li>the HTTP API (the SDK's HMCP_SAAS_AUTH_URL): {@code POST /api?t=&a=<actId>&b=...}, body PostJson
 * whose client/device/data are AES/ECB/PKCS5 + Base64 under the key sent in clear in passwordKey;
 * replies are plain JSON built from the request and the session state kept here;</li>
 * <li>the analytics endpoint {@code /countly/i} (records the events), the speed-test file
 * {@code /speedtest} (endless, generated while sent) and the stream URLs
 * {@code /stream/<cid>/<rtmp|audio|webrtc>} (an endless paced body of {@code X-Frame-Size}-byte frames);</li>
 * <li>the WebSocket servers (access, input, screen, transfer, upload, download) in {@link SocketHub}
 * and the cloud-file download URLs in {@link FileHttp}, each on its own port.</li>
 * </ul>
 * Settings (system properties, or the setters): {@code standin.queue} = players ahead of each new
 * session (default 0), {@code standin.transfer} = config meta "transfer" (default false),
 * {@code standin.grayStreamType} = WEBRTC/RTMP that 226 moves a session to (default: keep its own).
 */
public class CloudStandIn {
    static final String INSTANCE_IME = "com.heshle.holderime/.HMHolderKeyboard";
    /** The instance's own keyboard besides INSTANCE_IME, so the SDK can switch between the two. */
    static final String LOCAL_IME = "com.android.inputmethod.latin/.LatinIME";
    private static final String[][] RESOLUTIONS = {
            // id, name, resolution, bitRate (kbit/s), frameRate
            {"1", "FHD", "1920x1080", "6000", "30"},
            {"2", "HD", "1280x720", "3000", "30"},
            {"3", "SD", "960x540", "1500", "30"},
            {"4", "LD", "640x360", "800", "25"}};
    private static final String DEFAULT_RESOLUTION = "2";

    /** One played game: what 211 (or 221) handed out and what happened since. */
    static final class Session {
        String cid;
        String uid;
        String token;
        String did;
        String accessKey;
        String pkg;
        String channel;
        String streamType;
        String resolutionId;
        String secretKey;
        String sign;
        final Set<String> stokens = ConcurrentHashMap.newKeySet();
        int queuePos;
        int queueTotal;
        boolean confirmed;
        boolean streamSent;
        boolean archive;
        boolean stopped;
        long streamStartMs;
        String livingId;
        String pushStreamUrl;
        final Map<Integer, JSONObject> sensors = new ConcurrentHashMap<>(); // sensor type -> the game's command
        String pin;
        String cli;
        ScheduledFuture<?> queueTask;
        ScheduledFuture<?> keepAliveTask;
        int noInputSeconds;
        ScheduledFuture<?> noInputTask;
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
    }

    final SecureRandom random = new SecureRandom();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-timer");
        t.setDaemon(true);
        return t;
    });
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Long> dids = new HashMap<>();
    private final Map<String, Boolean> archives = new HashMap<>();
    private final List<JSONObject> analytics = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> apiCalls = Collections.synchronizedList(new ArrayList<>());
    private long nextDid = 100001;
    private long nextCid = 1;
    private int queueAhead = Integer.getInteger("standin.queue", 0);
    private boolean transfer = Boolean.getBoolean("standin.transfer");
    /** The stream type the service's gray switch gives a game when 226 asks (null = the session's own). */
    private String grayStreamType = System.getProperty("standin.grayStreamType");
    /** How long a stream token serves the cloud-file sockets, told in the 108 meta (0 = not told). */
    private long stokenValidMs = Long.getLong("standin.stokenValidMs", 0);
    /** Settings an operator adds to the 108 answer (k, v), after the stand-in's own. */
    private final Map<String, String> configMeta = new LinkedHashMap<>();
    /** Fields an action's answer leaves out (actId/field), as a service with none of that kind set up does. */
    private final Set<String> leftOut = new java.util.HashSet<>();
    private final int wantedPort;
    private final int wantedWsPort;
    private HttpServer http;
    SocketHub hub;
    FileHttp files;
    String httpBase;
    String wsBase;

    /** @param port HTTP port (0 = any free); the WebSocket and file ports are picked freely. */
    public CloudStandIn(int port) {
        this(port, 0);
    }

    public CloudStandIn(int port, int wsPort) {
        wantedPort = port;
        wantedWsPort = wsPort;
    }

    public void setQueueAhead(int players) {
        queueAhead = players;
    }

    public void setTransfer(boolean on) {
        transfer = on;
    }

    public void setGrayStreamType(String streamType) {
        grayStreamType = streamType;
    }

    public void setStokenValidTime(long ms) {
        stokenValidMs = ms;
    }

    public synchronized void putConfigMeta(String k, String v) {
        configMeta.put(k, v);
    }

    public synchronized void leaveOut(int act, String field) {
        leftOut.add(act + "/" + field);
    }

    /** Starts all servers and returns the HTTP port. */
    public synchronized int start() throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/api", ex -> serve(ex, this::handleApi));
        http.createContext("/countly", ex -> serve(ex, this::handleCountly));
        http.createContext("/speedtest", ex -> serve(ex, this::handleSpeedTest));
        http.createContext("/stream/", ex -> serve(ex, this::handleStream));
        http.start();
        int port = http.getAddress().getPort();
        httpBase = "http://127.0.0.1:" + port;
        hub = new SocketHub(this, wantedWsPort);
        wsBase = "ws://127.0.0.1:" + hub.startAndWait();
        files = new FileHttp(this);
        return port;
    }

    public void stop() throws IOException, InterruptedException {
        timer.shutdownNow();
        for (Session s : sessions.values()) {
            s.stopped = true;
        }
        if (hub != null) {
            hub.stop(1000);
        }
        if (files != null) {
            files.close();
        }
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        }
    }

    /** HMCP_SAAS_AUTH_URL for the SDK's init Bundle. */
    public String apiUrl() {
        return httpBase + "/api";
    }

    /** Texts (and "<binary n>" marks) received on a socket kind: access, input, screen, transfer, upload, download. */
    public List<String> received(String kind) {
        return hub.received(kind);
    }

    /** Decrypted data of every API call, as {"actId":…, "data":{…}}, oldest first. */
    public List<JSONObject> apiCalls() {
        synchronized (apiCalls) {
            return new ArrayList<>(apiCalls);
        }
    }

    /** Analytics events received at /countly/i, oldest first. */
    public List<JSONObject> analyticsEvents() {
        synchronized (analytics) {
            return new ArrayList<>(analytics);
        }
    }

    /** Files of a session's cloud storage (uploaded, or put there with putFile). */
    public Map<String, byte[]> files(String cid) {
        Session s = sessions.get(cid);
        return s == null ? Collections.emptyMap() : new HashMap<>(s.files);
    }

    public void putFile(String cid, String name, byte[] bytes) {
        Session s = sessions.get(cid);
        if (s != null) {
            s.files.put(name, bytes);
        }
    }

    /** Sends a text as the game/instance would, on a session's socket of the given kind. */
    public boolean send(String cid, String kind, String text) {
        return hub.send(cid, kind, text);
    }

    /** Drops a session's socket of the given kind without a close frame (a lost connection). */
    public boolean drop(String cid, String kind) {
        return hub.drop(cid, kind);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 0);
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : (port == 0 ? 0 : port + 1);
        CloudStandIn server = new CloudStandIn(port, wsPort);
        server.start();
        System.out.println("HMCP_SAAS_AUTH_URL " + server.apiUrl());
        System.out.println("ACCESS_URL         " + server.wsBase + "/access");
        System.out.println("COUNTLY_URL        " + server.httpBase + "/countly");
        System.out.println("websockets         " + server.wsBase + "/{access,input,screen,transfer,upload,download}");
        System.out.println("files              " + server.files.base() + "/files");
        System.out.println("streams            " + server.httpBase + "/stream/<cid>/<rtmp|audio|webrtc>");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private void serve(HttpExchange ex, Handler h) {
        try {
            h.handle(ex);
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // response already started
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) {
            return m;
        }
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) {
                m.putIfAbsent(decode(p.substring(0, i)), decode(p.substring(i + 1)));
            }
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // the SDK does not encode its values
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, Object json) throws IOException {
        byte[] b = JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    String randomString(int n, String alphabet) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    String token() {
        return randomString(32, "0123456789abcdef");
    }

    // ---------------------------------------------------------------- analytics, speed test, streams

    private void handleCountly(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = query(body);
        String events = form.get("events");
        if (events != null && events.startsWith("[")) {
            for (Object o : JSON.parseArray(events)) {
                analytics.add(o instanceof JSONObject ? (JSONObject) o : new JSONObject().fluentPut("raw", o));
            }
        } else {
            analytics.add(new JSONObject().fluentPut("path", ex.getRequestURI().toString()).fluentPut("raw", body));
        }
        sendJson(ex, new JSONObject().fluentPut("result", "Success"));
    }

    /** Random bytes for as long as the client reads: it closes the connection after its measuring time. */
    private void handleSpeedTest(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0);
        byte[] buf = new byte[64 * 1024];
        random.nextBytes(buf);
        OutputStream out = ex.getResponseBody();
        while (true) {
            out.write(buf); // ends with an IOException when the client has closed
        }
    }

    /**
     * /stream/<cid>/<kind>?stoken=…: frames of X-Frame-Size bytes (number, send time in ms, then pts: ms since the stream's start) at the
     * session's frame rate, until the session ends.
     */
    private void handleStream(HttpExchange ex) throws IOException, InterruptedException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        Session s = parts.length >= 4 ? sessions.get(parts[2]) : null;
        String stoken = query(ex.getRequestURI().getRawQuery()).get("stoken");
        if (s == null || s.stopped || stoken == null || !s.stokens.contains(stoken)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        boolean audio = "audio".equals(parts[3]);
        String[] res = resolution(s.resolutionId);
        String[] size = res[2].split("x");
        int fps = audio ? 50 : Integer.parseInt(res[4]);
        int frameBytes = audio ? 160 : Math.max(24, Integer.parseInt(res[3]) * 125 / fps);
        ex.getResponseHeaders().set("Content-Type", audio ? "audio/x-standin" : "video/x-standin");
        ex.getResponseHeaders().set("X-Frame-Size", String.valueOf(frameBytes));
        if (!audio) {
            ex.getResponseHeaders().set("X-Video-Width", size[0]);
            ex.getResponseHeaders().set("X-Video-Height", size[1]);
        }
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        byte[] frame = new byte[frameBytes];
        String resolutionAtStart = s.resolutionId;
        for (long n = 0; !s.stopped && resolutionAtStart.equals(s.resolutionId); n++) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < 8; i++) {
                frame[i] = (byte) (n >>> (8 * i)); // low byte first: the first three (the colour) vary
                frame[8 + i] = (byte) (now >>> (56 - 8 * i));
                frame[16 + i] = (byte) ((now - s.streamStartMs) >>> (56 - 8 * i)); // pts: ms since the stream's start
            }
            out.write(frame);
            out.flush();
            Thread.sleep(1000 / fps);
        }
    }

    static String[] resolution(String id) {
        for (String[] r : RESOLUTIONS) {
            if (r[0].equals(id)) {
                return r;
            }
        }
        return resolution(DEFAULT_RESOLUTION);
    }

    // ---------------------------------------------------------------- the API

    private void handleApi(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JSONObject reply;
        try {
            JSONObject body = JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject action = body.getJSONObject("action");
            int act = action != null ? action.getIntValue("actId") : Integer.parseInt(q.get("a"));
            String key = body.getString("passwordKey");
            JSONObject client = decrypt(body.getString("client"), key);
            JSONObject device = decrypt(body.getString("device"), key);
            JSONObject data = decrypt(body.getString("data"), key);
            apiCalls.add(new JSONObject(true).fluentPut("actId", act).fluentPut("query", q).fluentPut("data", data));
            synchronized (this) {
                reply = answer(act, q, action == null ? new JSONObject() : action, client, device, data);
                reply.keySet().removeIf(field -> leftOut.contains(act + "/" + field));
            }
        } catch (Exception e) {
            reply = fail(1, "100000001", "bad request: " + e);
        }
        sendJson(ex, reply);
    }

    static JSONObject decrypt(String b64, String key) throws Exception {
        if (b64 == null) {
            return new JSONObject();
        }
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
        String plain = new String(c.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        return JSON.parseObject(plain);
    }

    static JSONObject ok() {
        return new JSONObject(true).fluentPut("code", 0).fluentPut("msg", "success");
    }

    static JSONObject fail(int code, String errorCode, String errorMsg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", errorMsg)
                .fluentPut("errorCode", errorCode).fluentPut("errorMsg", errorMsg);
    }

    private JSONObject answer(int act, Map<String, String> q, JSONObject action, JSONObject client,
                              JSONObject device, JSONObject data) {
        String did = action.getString("did");
        if (act != 104 && act != 110 && !dids.containsValue(parseLong(did))) {
            return fail(20106, "", "unknown device id " + did);
        }
        String cid = data.getString("cid");
        Session s = cid == null ? null : sessions.get(cid);
        switch (act) {
            case 104:
                return deviceId(client, device);
            case 108:
                return config(data.getString("packageName"));
            case 110:
                return ok().fluentPut("url", httpBase + "/speedtest").fluentPut("ip", "127.0.0.1")
                        .fluentPut("minimumSpeed", "1024");
            case 211:
                return cloudService(client, data, did);
            case 221:
                return control(data);
            case 217:
                return playing(data.getJSONObject("userInfo"));
            case 112:
            case 113:
                return archive(act, data);
            default:
                break;
        }
        if (s == null || s.stopped) {
            return act == 201 ? fail(20126, "200211016", "cid " + cid + " not found")
                    .fluentPut("stateChangeReason", "released") : fail(1, "100" + act + "001", "cid " + cid + " not found");
        }
        switch (act) {
            case 201:
                return cloudServiceOp(s, data);
            case 226:
                return switchStreamType(s, data);
            case 219:
                s.livingId = data.getString("livingId");
                s.pushStreamUrl = data.getString("pushStreamUrl");
                hub.pushOp(s, 51, new JSONObject(true).fluentPut("livingId", s.livingId)
                        .fluentPut("pushStreamUrl", s.pushStreamUrl));
                return ok();
            case 223:
                hub.pushOp(s, 53, new JSONObject(true).fluentPut("livingId", data.getString("livingId")));
                s.livingId = null;
                s.pushStreamUrl = null;
                return ok();
            case 220:
                s.pin = randomString(6, "0123456789");
                hub.pushOp(s, 52, new JSONObject(true).fluentPut("cid", s.cid).fluentPut("pin", s.pin));
                return ok();
            case 308:
                return keepAlive(s, data.getIntValue("hangupTimeSeconds"));
            case 309:
                if (s.keepAliveTask != null) {
                    s.keepAliveTask.cancel(false);
                }
                hub.pushOp(s, 43, new JSONObject());
                return ok();
            case 214:
                JSONObject user = data.getJSONObject("userInfo");
                if (user != null && user.getString("userId") != null) {
                    s.uid = user.getString("userId");
                }
                s.sign = token();
                return ok().fluentPut("sign", s.sign);
            case 218:
            case 202:
                if (act == 202 && s.archive) {
                    archives.put(s.uid + "/" + s.pkg, true);
                }
                release(s);
                return act == 218 ? ok().fluentPut("cid", s.cid) : ok().fluentPut("status", 1);
            default:
                return fail(1, "100000002", "unknown action " + act);
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private JSONObject deviceId(JSONObject client, JSONObject device) {
        JSONObject android = device.getJSONObject("androidInfo");
        String id = android != null && android.getString("androidId") != null
                ? android.getString("androidId") : "device-" + dids.size();
        Long did = dids.get(id);
        if (did == null) {
            did = nextDid++;
            dids.put(id, did);
        }
        return ok().fluentPut("did", did).fluentPut("serverTimestamp", String.valueOf(System.currentTimeMillis()))
                .fluentPut("countlyAppKey", String.valueOf(client.getString("accessKeyID")))
                .fluentPut("countlyUrl", httpBase + "/countly");
    }

    JSONObject config(String pkg) {
        JSONArray resolutions = new JSONArray();
        for (String[] r : RESOLUTIONS) {
            resolutions.add(new JSONObject(true).fluentPut("id", r[0]).fluentPut("name", r[1])
                    .fluentPut("resolution", r[2]).fluentPut("bitRate", r[3])
                    .fluentPut("peakBitRate", String.valueOf(Integer.parseInt(r[3]) * 3 / 2))
                    .fluentPut("frameRate", Integer.parseInt(r[4]))
                    .fluentPut("defaultChoice", r[0].equals(DEFAULT_RESOLUTION) ? "1" : "0").fluentPut("close", "0"));
        }
        JSONArray meta = new JSONArray();
        // loopback only: no ping, connectivity or DNS probes to outside hosts
        for (String k : new String[]{"ping_gray_enable_percent", "conn_check_gray_enable_percent", "dns_gray_enable_percent"}) {
            meta.add(new JSONObject(true).fluentPut("k", k).fluentPut("v", "0"));
        }
        meta.add(new JSONObject(true).fluentPut("k", "is_compatible_ipv6").fluentPut("v", "false"));
        if (stokenValidMs > 0) {
            meta.add(new JSONObject(true).fluentPut("k", "stoken_valid_time").fluentPut("v", String.valueOf(stokenValidMs)));
        }
        // queue prompts ('|' = the position, then the players in the queue, then the wait)
        meta.add(new JSONObject(true).fluentPut("k", "toast_wait_choose_total_num").fluentPut("v", "queue: place | of |"));
        meta.add(new JSONObject(true).fluentPut("k", "prompt_wait_man_time_total_num").fluentPut("v", "waiting: place | of |, |"));
        configMeta.forEach((k, v) -> meta.add(new JSONObject(true).fluentPut("k", k).fluentPut("v", v)));
        JSONArray switches = new JSONArray();
        switches.add(new JSONObject(true).fluentPut("name", "transfer").fluentPut("enable", String.valueOf(transfer)));
        JSONArray speed = new JSONArray();
        speed.add(new JSONObject(true).fluentPut("name", pkg == null ? "" : pkg).fluentPut("playTime", 3)
                .fluentPut("url", httpBase + "/speedtest"));
        return ok().fluentPut("resolutionInfo", resolutions).fluentPut("webrtcResolutionInfo", resolutions)
                .fluentPut("setDataInfo", meta).fluentPut("interactiveTalkInfo", new JSONArray())
                .fluentPut("switchInfo", switches).fluentPut("tipsInfo", new JSONArray())
                .fluentPut("introImageInfo", new JSONArray()).fluentPut("speedMeasurementInfo", speed)
                .fluentPut("minimumBitRate", RESOLUTIONS[RESOLUTIONS.length - 1][3]);
    }

    private static String streamTypeOf(JSONObject data, String fallback) {
        JSONArray types = data.getJSONArray("streamingTypes");
        String t = types != null && !types.isEmpty() ? types.getString(0) : data.getString("streamType");
        if (t == null) {
            return fallback;
        }
        return t.toUpperCase().contains("RTC") ? "WEBRTC" : "RTMP";
    }

    private Session newSession(String pkg, String streamType, String resolutionId) {
        Session s = new Session();
        s.cid = String.valueOf(nextCid++);
        s.pkg = pkg;
        s.streamType = streamType;
        s.resolutionId = resolution(resolutionId)[0];
        s.secretKey = randomString(16, "abcdefghijklmnopqrstuvwxyz0123456789");
        s.sign = token();
        s.queuePos = queueAhead;
        s.queueTotal = queueAhead + 1;
        sessions.put(s.cid, s);
        return s;
    }

    /** 211: reuses the cid the SDK cached, or the user's running session of that game, else a new one. */
    private JSONObject cloudService(JSONObject client, JSONObject data, String did) {
        JSONObject user = data.getJSONObject("userInfo");
        if (user == null || isEmpty(user.getString("userId")) || isEmpty(user.getString("token"))) {
            return fail(10212, "100211012", "user token invalid");
        }
        String uid = user.getString("userId");
        String pkg = data.getString("pkgName");
        Session s = sessions.get(String.valueOf(data.getString("cid")));
        if (s == null || s.stopped || !uid.equals(s.uid) || !String.valueOf(pkg).equals(s.pkg)) {
            s = null;
            for (Session o : sessions.values()) {
                if (!o.stopped && uid.equals(o.uid) && String.valueOf(pkg).equals(o.pkg)) {
                    s = o;
                }
            }
        }
        if (s == null) {
            s = newSession(pkg, streamTypeOf(data, "RTMP"), data.getString("resolution"));
            s.uid = uid;
        } else {
            s.streamSent = false; // handed back: the next access socket gets OP 5 again
        }
        s.token = user.getString("token");
        s.did = did;
        s.accessKey = client.getString("accessKeyID");
        s.channel = data.getString("appChannel");
        s.archive = data.getBooleanValue("isArchive");
        s.noInputSeconds = data.getIntValue("noInputTimeout");
        s.streamType = streamTypeOf(data, s.streamType);
        if (data.getString("resolution") != null) {
            s.resolutionId = resolution(data.getString("resolution"))[0];
        }
        JSONObject address = address(s);
        return ok().fluentPut("cid", s.cid).fluentPut("sign", s.sign).fluentPut("streamType", s.streamType)
                .fluentPut("apkType", "NotPooled").fluentPut("msgServInfo", msgServInfo())
                .fluentPut("secretKey", s.secretKey).fluentPut("resolutionId", s.resolutionId)
                .fluentPut("minimumBitRate", RESOLUTIONS[RESOLUTIONS.length - 1][3])
                .fluentPut("webRtcInfo", address.remove("webRtcInfo")).fluentPut("addressInfo", address);
    }

    private JSONObject msgServInfo() {
        return new JSONObject(true).fluentPut("socketUrl", wsBase + "/access")
                .fluentPut("serverIp", "127.0.0.1").fluentPut("serverPort", hub.getPort());
    }

    /**
     * The instance URLs of a session with a fresh stream token (PlayStreamPayloadData): videoUrl and
     * audioUrl for RTMP, webRtcInfo for WEBRTC, and for both the input, screen, transfer, upload,
     * download and HTTP file URLs.
     */
    JSONObject address(Session s) {
        String stoken = token();
        s.stokens.add(stoken);
        String q = "?cid=" + s.cid + "&stoken=" + stoken;
        JSONObject a = new JSONObject(true);
        if (!"WEBRTC".equals(s.streamType)) {
            a.put("videoUrl", httpBase + "/stream/" + s.cid + "/rtmp" + q);
            a.put("audioUrl", httpBase + "/stream/" + s.cid + "/audio" + q);
        }
        a.put("inputUrl", wsBase + "/input" + q);
        a.put("screenUrl", wsBase + "/screen" + q);
        a.put("transferUrl", wsBase + "/transfer" + q);
        a.put("uploadUrl", wsBase + "/upload" + q);
        a.put("downloadUrl", wsBase + "/download" + q);
        a.put("fileUrl", files.base() + "/files" + q);
        if ("WEBRTC".equals(s.streamType)) {
            a.put("webRtcInfo", new JSONObject(true).fluentPut("inputUrl", a.get("inputUrl"))
                    .fluentPut("screenUrl", a.get("screenUrl"))
                    .fluentPut("signalUrl", httpBase + "/stream/" + s.cid + "/webrtc" + q + "&roomId=room" + s.cid)
                    .fluentPut("coTurnUrl", "turn:127.0.0.1:" + hub.getPort())
                    .fluentPut("roomId", "room" + s.cid).fluentPut("supportLiving", 1));
        }
        return a;
    }

    /** 201: queue confirm (opType 0, confirm 1), network restore (1) or resolution switch (2). */
    private JSONObject cloudServiceOp(Session s, JSONObject data) {
        int opType = data.getIntValue("opType");
        int confirm = data.getIntValue("confirm");
        JSONObject reply = ok().fluentPut("status", 1).fluentPut("resultId", token());
        if (s.queuePos > 0) {
            if (confirm == 1 && !s.confirmed) {
                s.confirmed = true;
                hub.enterQueue(s);
            }
            return reply; // the stream URL comes as OP 5 when the queue is through
        }
        if (opType == 2 && data.getString("resolution") != null) {
            s.resolutionId = resolution(data.getString("resolution"))[0];
        }
        if (confirm == 1) {
            return reply;
        }
        JSONObject address = address(s);
        Object rtc = address.remove("webRtcInfo");
        return reply.fluentPut("addressInfo", address).fluentPut("wWebRtcInfo", rtc);
    }

    private JSONObject switchStreamType(Session s, JSONObject data) {
        s.streamType = streamTypeOf(data, grayStreamType != null ? grayStreamType : s.streamType);
        s.sign = token();
        JSONObject address = address(s);
        return ok().fluentPut("streamType", "WEBRTC".equals(s.streamType) ? "WEBRTC" : "CDN_RTMP")
                .fluentPut("apkType", "NotPooled").fluentPut("resolutionId", s.resolutionId)
                .fluentPut("webRtcInfo", address.remove("webRtcInfo")).fluentPut("addressInfo", address)
                .fluentPut("msgServInfo", msgServInfo()).fluentPut("sign", s.sign);
    }

    /** 221: takes over the game of masterId with the pin 220 issued for it, as a new session. */
    private JSONObject control(JSONObject data) {
        Session master = sessions.get(String.valueOf(data.getString("masterId")));
        if (master == null || master.stopped || master.pin == null || !master.pin.equals(data.getString("pin"))) {
            return fail(1, "100221001", "wrong pin or unknown masterId");
        }
        master.pin = null;
        Session s = newSession(master.pkg, streamTypeOf(data, master.streamType), master.resolutionId);
        s.queuePos = 0;
        s.uid = master.uid;
        s.token = master.token;
        s.accessKey = master.accessKey;
        s.channel = master.channel;
        hub.pushOp(master, 54, new JSONObject(true).fluentPut("cid", s.cid));
        return ok().fluentPut("sign", s.sign).fluentPut("secretKey", s.secretKey).fluentPut("cid", s.cid)
                .fluentPut("msgServInfo", msgServInfo()).fluentPut("config", config(s.pkg))
                .fluentPut("appChannel", s.channel).fluentPut("pkgName", s.pkg);
    }

    private JSONObject keepAlive(Session s, int seconds) {
        if (s.keepAliveTask != null) {
            s.keepAliveTask.cancel(false);
        }
        hub.pushOp(s, 41, new JSONObject(true).fluentPut("hangupTimeSeconds", seconds));
        s.keepAliveTask = timer.schedule(() -> {
            hub.pushPayload(s, new JSONObject(true).fluentPut("operation", 42).fluentPut("code", 0));
        }, seconds, TimeUnit.SECONDS);
        return ok();
    }

    private JSONObject playing(JSONObject user) {
        JSONArray list = new JSONArray();
        String uid = user == null ? null : user.getString("userId");
        for (Session s : sessions.values()) {
            if (!s.stopped && s.uid != null && s.uid.equals(uid)) {
                list.add(new JSONObject(true).fluentPut("appChannel", s.channel).fluentPut("cid", s.cid)
                        .fluentPut("pkgName", s.pkg));
            }
        }
        return ok().fluentPut("channelInfoList", list);
    }

    /** 112 asks whether the game may start (not while the user plays it elsewhere); 113 whether one is stored. */
    private JSONObject archive(int act, JSONObject data) {
        JSONObject user = data.getJSONObject("userInfo");
        String key = (user == null ? null : user.getString("userId")) + "/" + data.getString("pkgName");
        String busy = null;
        for (Session s : sessions.values()) {
            if (!s.stopped && key.equals(s.uid + "/" + s.pkg)) {
                busy = s.cid;
            }
        }
        return ok().fluentPut("ifCanPlay", act == 113 || busy == null)
                .fluentPut("reason", busy == null ? "" : "playing on cid " + busy)
                .fluentPut("hasArchive", archives.getOrDefault(key, false));
    }

    /** (Re)starts the no-input clock (211 noInputTimeout, seconds): at its end OP 40, then the session ends. */
    void inputSeen(Session s) {
        if (s.noInputSeconds <= 0 || s.stopped) {
            return;
        }
        if (s.noInputTask != null) {
            s.noInputTask.cancel(false);
        }
        s.noInputTask = timer.schedule(() -> {
            synchronized (this) {
                hub.pushOp(s, 40, new JSONObject(true).fluentPut("noInputTimeout", s.noInputSeconds));
                release(s);
            }
        }, s.noInputSeconds, TimeUnit.SECONDS);
    }

    void release(Session s) {
        s.stopped = true;
        if (s.noInputTask != null) {
            s.noInputTask.cancel(false);
        }
        if (s.queueTask != null) {
            s.queueTask.cancel(false);
        }
        if (s.keepAliveTask != null) {
            s.keepAliveTask.cancel(false);
        }
        hub.closeAll(s);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
