package com.privilin.hmcp.utils;

import java.util.ArrayDeque;

/**
 * Network timing of the RTMP stream, shared by the pong handler and the delay reports. It keeps the
 * clock offset to the server (from ping/pong) and a one-second window of the per-frame network
 * times the native player reports.
 */
public class FrameNetDelayInfo {
    private static final String TAG = "FrameNetDelayInfo";
    /** Width of the frame window, in pts milliseconds. */
    private static final long WINDOW_MS = 1000;

    private static volatile FrameNetDelayInfo sInstance;

    private long clockDiffTime;
    private int pingPongTime;
    private long screenStreamStartTime;
    private boolean resetDiffTime;

    /** Recent frames as {pts, netMs}, oldest first. */
    private final ArrayDeque<long[]> netPts = new ArrayDeque<>();
    private long netMsSum;

    private FrameNetDelayInfo() {
    }

    public static FrameNetDelayInfo getInstance() {
        if (sInstance == null) {
            synchronized (FrameNetDelayInfo.class) {
                if (sInstance == null) {
                    sInstance = new FrameNetDelayInfo();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores a new clock offset with the round trip it was measured on and the stream start it
     * belongs to; a pending reset is cleared.
     */
    public synchronized void setDiffTime(long clockDiffTime, int pingPongTime, long screenStreamStartTime) {
        this.clockDiffTime = clockDiffTime;
        this.pingPongTime = pingPongTime;
        this.screenStreamStartTime = screenStreamStartTime;
        this.resetDiffTime = false;
    }

    /**
     * One frame from the native player: its pts and the milliseconds it spent on the network. A pts
     * going backwards means the stream restarted: the window starts over and the clock offset is
     * marked for a new measurement.
     */
    public synchronized void updateNetPts(long timestamp, long ms) {
        long[] last = netPts.peekLast();
        if (last != null && timestamp < last[0]) {
            LogUtils.i(TAG, "pts went back from " + last[0] + " to " + timestamp + ", reset diff time");
            netPts.clear();
            netMsSum = 0;
            resetDiffTime = true;
        }
        netPts.addLast(new long[]{timestamp, ms});
        netMsSum += ms;
        while (netPts.peekFirst()[0] <= timestamp - WINDOW_MS) {
            netMsSum -= netPts.pollFirst()[1];
        }
    }

    /** Mean network time of the frames in the last second, 0 before any frame. */
    public synchronized int getAvgNetMs() {
        return netPts.isEmpty() ? 0 : (int) (netMsSum / netPts.size());
    }

    /** Frames the game produced in the last second of pts. */
    public synchronized int getGamePtsFps() {
        return netPts.size();
    }

    public synchronized long getClockDiffTime() {
        return clockDiffTime;
    }

    public synchronized int getPingPongTime() {
        return pingPongTime;
    }

    public synchronized long getScreenStreamStartTime() {
        return screenStreamStartTime;
    }

    public synchronized boolean isResetDiffTime() {
        return resetDiffTime;
    }
}
