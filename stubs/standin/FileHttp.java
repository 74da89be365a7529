// Part of the stand-in for the cloud-game service (see CloudStandIn): its cloud-file download URLs.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cloud-file download URLs of the stand-in: {@code GET /files?cid=&stoken=&fileName=[&filePath=]}
 * serves a file of the session's cloud storage, honouring {@code Range: bytes=a-[b]} with 206 and
 * {@code Content-Range}. A plain socket server, because the SDK reads the {@code Content-Type} and
 * {@code Content-Range} headers in exactly that case and the JDK's HttpServer rewrites header names
 * (to "Content-range").
 */
class FileHttp implements Runnable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final CloudStandIn owner;
    private final ServerSocket server;

    FileHttp(CloudStandIn owner) throws IOException {
        this.owner = owner;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this, "standin-files");
        t.setDaemon(true);
        t.start();
    }

    String base() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "standin-file");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = String.valueOf(in.readLine()).split(" ");
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = s.getOutputStream();
            URI uri = requestLine.length > 1 ? URI.create(requestLine[1]) : URI.create("/");
            Map<String, String> q = CloudStandIn.query(uri.getRawQuery());
            CloudStandIn.Session session = owner.sessions.get(String.valueOf(q.get("cid")));
            byte[] file = session == null || !session.stokens.contains(String.valueOf(q.get("stoken")))
                    || !"/files".equals(uri.getPath()) ? null : session.files.get(String.valueOf(q.get("fileName")));
            if (file == null) {
                head(out, "404 Not Found", 0, null);
                return;
            }
            long from = 0;
            long to = file.length - 1;
            String status = "200 OK";
            String contentRange = null;
            if (range != null) {
                Matcher m = RANGE.matcher(range);
                if (!m.matches() || Long.parseLong(m.group(1)) >= file.length) {
                    head(out, "416 Range Not Satisfiable", 0, "bytes */" + file.length);
                    return;
                }
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Long.parseLong(m.group(2)));
                }
                status = "206 Partial Content";
                contentRange = "bytes " + from + "-" + to + "/" + file.length;
            }
            head(out, status, to - from + 1, contentRange);
            if (!"HEAD".equals(requestLine[0])) {
                out.write(file, (int) from, (int) (to - from + 1));
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // client went away or sent garbage: nothing to answer
        }
    }

    private static void head(OutputStream out, String status, long length, String contentRange) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: application/octet-stream\r\n")
                .append("Content-Length: ").append(length).append("\r\n")
                .append("Accept-Ranges: bytes\r\n");
        if (contentRange != null) {
            sb.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (status.startsWith("4")) {
            out.flush();
        }
    }
}
