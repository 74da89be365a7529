// Stand-in (own code, written from the SDK's callers) for the network diagnosis library's trace-route service.
package com.netease.LDNetDiagnoService;

import android.content.Context;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the network diagnosis library's service (com.netease.LDNetDiagnoService
 * .LDNetDiagnoService): traces the route to the domain it is given, on a background thread. It uses
 * the system {@code traceroute} if present, else {@code ping} with TTL 1, 2, ... (up to 30 hops, traceTimes
 * probes per hop), else one hop answered by InetAddress.isReachable. Each line goes to
 * OnNetDiagnoUpdated; the whole log and the hop lines go to OnNetDiagnoFinished, on that thread.
 * There is no native (JNI) trace here, so setIfUseJNICTrace has no effect. Of the identity strings
 * only the domain is used.
 */
public class LDNetDiagnoService {
    private static final int MAX_HOPS = 30;
    private static final int HOP_TIMEOUT_MS = 2000;

    private final String mDomain;
    private final LDNetDiagnoListener mListener;
    private final NetProbe mProbe = new NetProbe();
    private final StringBuilder mLog = new StringBuilder();
    private int mTraceTimes = 1;
    private volatile boolean mRunning;

    public LDNetDiagnoService(Context context, String appCode, String appVersion, String uid, String deviceId,
                              String domain, String carrier, String isoCountryCode, String mobileCountryCode,
                              String mobileNetCode, LDNetDiagnoListener listener) {
        mDomain = domain;
        mListener = listener;
    }

    public void setIfUseJNICTrace(boolean use) {
    }

    public void setTraceTimes(int times) {
        mTraceTimes = Math.max(1, times);
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void execute(String... params) {
        mRunning = true;
        Thread t = new Thread(this::run, "LDNetDiagnoService");
        t.setDaemon(true);
        t.start();
    }

    public void stopNetDialogsis() {
        mProbe.cancel();
        mRunning = false;
    }

    private void run() {
        List<String> hops = new ArrayList<>();
        log("Trace route to " + mDomain);
        try {
            InetAddress address = InetAddress.getByName(mDomain);
            log("IP: " + address.getHostAddress());
            String traceroute = NetProbe.findBinary("traceroute");
            if (traceroute != null) {
                String out = mProbe.run(Arrays.asList(traceroute, "-n", "-q", String.valueOf(mTraceTimes),
                        "-w", "2", "-m", String.valueOf(MAX_HOPS), address.getHostAddress()),
                        (long) MAX_HOPS * mTraceTimes * HOP_TIMEOUT_MS + 5000);
                for (String line : out.split("\n")) {
                    if (line.trim().matches("^\\d+\\s.*")) {
                        hops.add(line.trim());
                        log(line.trim());
                    }
                }
            } else {
                boolean stepTtl = NetProbe.findBinary("ping") != null;
                for (int ttl = 1; ttl <= (stepTtl ? MAX_HOPS : 1) && !mProbe.isCancelled(); ttl++) {
                    String from = null;
                    boolean reached = false;
                    StringBuilder times = new StringBuilder();
                    for (int i = 0; i < mTraceTimes && !mProbe.isCancelled(); i++) {
                        NetProbe.Hop hop = mProbe.probe(address, stepTtl ? ttl : 0, HOP_TIMEOUT_MS);
                        if (hop.from == null) {
                            times.append("  *");
                        } else {
                            from = hop.from;
                            reached |= hop.reached;
                            times.append(String.format(Locale.US, "  %.3f ms", hop.ms));
                        }
                    }
                    String line = ttl + "  " + (from == null ? "*" : from) + times;
                    hops.add(line);
                    log(line);
                    if (reached) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log("Trace failed: " + e);
        }
        if (!mProbe.isCancelled()) {
            mRunning = false;
            mListener.OnNetDiagnoFinished(mLog.toString(), hops);
        }
    }

    private void log(String line) {
        mLog.append(line).append('\n');
        if (!mProbe.isCancelled()) {
            mListener.OnNetDiagnoUpdated(line);
        }
    }
}
