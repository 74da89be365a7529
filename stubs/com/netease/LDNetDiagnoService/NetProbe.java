// Stand-in (own code, written from the SDK's callers) for part of the network diagnosis library (one bounded ping probe).
package com.netease.LDNetDiagnoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the network diagnosis library: one probe of a host, bounded in time. With a
 * system {@code ping} it sends one echo (optionally with a TTL, for route tracing); without one it
 * falls back to InetAddress.isReachable, which cannot limit the TTL. Used by LDNetPing and
 * LDNetDiagnoService; {@link #cancel()} ends a running probe.
 */
class NetProbe {
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([0-9A-Fa-f.:]+[0-9A-Fa-f])");
    private static final Pattern TIME = Pattern.compile("time[=<]\\s*([0-9.]+)");

    /** Result of one probe: who answered (null: nobody), whether it was the target, round trip in ms. */
    static class Hop {
        String from;
        boolean reached;
        double ms;
    }

    private volatile Process mProcess;
    private volatile boolean mCancelled;

    static String findBinary(String name) {
        List<String> dirs = new ArrayList<>();
        String path = System.getenv("PATH");
        if (path != null) {
            for (String d : path.split(File.pathSeparator)) {
                dirs.add(d);
            }
        }
        for (String d : new String[]{"/system/bin", "/system/xbin", "/bin", "/usr/bin", "/sbin", "/usr/sbin"}) {
            dirs.add(d);
        }
        for (String d : dirs) {
            File f = new File(d, name);
            if (f.isFile() && f.canExecute()) {
                return f.getPath();
            }
        }
        return null;
    }

    void cancel() {
        mCancelled = true;
        Process p = mProcess;
        if (p != null) {
            p.destroy();
        }
    }

    boolean isCancelled() {
        return mCancelled;
    }

    /** Runs a command and returns its output; it is killed after timeoutMs. */
    String run(List<String> cmd, long timeoutMs) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        mProcess = p;
        try {
            if (mCancelled || !p.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                p.destroy();
            }
            InputStream in = p.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            mProcess = null;
            p.destroy();
        }
    }

    /** One probe of {@code address}; ttl &lt;= 0 means the system default. */
    Hop probe(InetAddress address, int ttl, int timeoutMs) throws IOException, InterruptedException {
        Hop hop = new Hop();
        String ping = findBinary("ping");
        long start = System.nanoTime();
        String out = null;
        if (ping != null) {
            List<String> cmd = new ArrayList<>();
            cmd.add(ping);
            cmd.add("-n");
            cmd.add("-c");
            cmd.add("1");
            cmd.add("-W");
            cmd.add(String.valueOf(Math.max(1, (timeoutMs + 999) / 1000)));
            if (ttl > 0) {
                cmd.add("-t");
                cmd.add(String.valueOf(ttl));
            }
            cmd.add(address.getHostAddress());
            out = run(cmd, timeoutMs + 1000L);
        }
        // a ping that did not run (missing, or not permitted) prints no statistics: fall back
        if (out != null && out.contains("transmitted")) {
            hop.ms = (System.nanoTime() - start) / 1e6;
            Matcher from = FROM.matcher(out);
            if (from.find()) {
                hop.from = from.group(1);
                hop.reached = out.contains("bytes from");
            }
            Matcher time = TIME.matcher(out);
            if (hop.reached && time.find()) {
                hop.ms = Double.parseDouble(time.group(1));
            }
        } else if (address.isReachable(timeoutMs)) {
            hop.ms = (System.nanoTime() - start) / 1e6;
            hop.from = address.getHostAddress();
            hop.reached = true;
        }
        return hop;
    }
}
