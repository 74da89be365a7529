// Stand-in (own code, written from the SDK's callers) for the network diagnosis library's ping task.
package com.netease.LDNetDiagnoService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;

/**
 * Stand-in for the network diagnosis library's ping task (com.netease.LDNetDiagnoService.LDNetPing).
 * execute() pings the host named by {@code command} (a host, or a ping command line whose last word is
 * the host) pingCount times, each bounded by pingTimeOut ms, on a background thread, then calls the
 * listener there with a JSON result: host, ip, count, received, loss (percent), min/avg/max and times
 * (ms), or host and error. cancel() stops it without a result.
 */
public class LDNetPing {
    public interface LDNetPingListener {
        void OnNetPingFinished(String result);
    }

    private final LDNetPingListener mListener;
    private final int mCount;
    private final int mTimeoutMs;
    private final String mHost;
    private final NetProbe mProbe = new NetProbe();
    private volatile boolean mRunning;

    public LDNetPing(LDNetPingListener listener, int pingCount, int pingTimeOut, String command) {
        mListener = listener;
        mCount = Math.max(1, pingCount);
        mTimeoutMs = Math.max(1, pingTimeOut);
        String[] words = command == null ? new String[]{""} : command.trim().split("\\s+");
        mHost = words[words.length - 1];
    }

    public boolean isRun() {
        return mRunning;
    }

    public void execute() {
        mRunning = true;
        Thread t = new Thread(this::run, "LDNetPing");
        t.setDaemon(true);
        t.start();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        mProbe.cancel();
        mRunning = false;
        return true;
    }

    private void run() {
        JSONObject result = new JSONObject();
        try {
            result.put("host", mHost);
            try {
                InetAddress address = InetAddress.getByName(mHost);
                result.put("ip", address.getHostAddress());
                JSONArray times = new JSONArray();
                double min = 0, max = 0, sum = 0;
                for (int i = 0; i < mCount && !mProbe.isCancelled(); i++) {
                    NetProbe.Hop hop = mProbe.probe(address, 0, mTimeoutMs);
                    if (hop.reached) {
                        min = times.length() == 0 ? hop.ms : Math.min(min, hop.ms);
                        max = Math.max(max, hop.ms);
                        sum += hop.ms;
                        times.put(round(hop.ms));
                    }
                }
                int received = times.length();
                result.put("count", mCount);
                result.put("received", received);
                result.put("loss", (mCount - received) * 100 / mCount);
                result.put("min", round(min));
                result.put("avg", received == 0 ? 0 : round(sum / received));
                result.put("max", round(max));
                result.put("times", times);
            } catch (Exception e) {
                result.put("error", e.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (!mProbe.isCancelled()) {
            mRunning = false;
            mListener.OnNetPingFinished(result.toString());
        }
    }

    private static double round(double ms) {
        return Math.round(ms * 1000) / 1000.0;
    }
}
