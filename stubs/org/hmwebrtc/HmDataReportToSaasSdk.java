// Stand-in (own code, written from the SDK's callers) for the WebRTC build's SEI reporter.
package org.hmwebrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WebRTC build's SEI reporter (org.hmwebrtc.HmDataReportToSaasSdk). While enabled it
 * collects one SeiData per frame the stand-in renderer shows and hands the batch to the registered
 * event every {@code interval} seconds (at least 1).
 */
public class HmDataReportToSaasSdk {
    private static final HmDataReportToSaasSdk sInstance = new HmDataReportToSaasSdk();

    private boolean mEnable;
    private long mIntervalMs;
    private SeiDataReportEvent mEvent;
    private final List<SeiData> mPending = new ArrayList<>();
    private long mLastReportMs;

    public static HmDataReportToSaasSdk getInstance() {
        return sInstance;
    }

    public synchronized void initInstance(boolean enable, int interval, SeiDataReportEvent event) {
        mEnable = enable && event != null;
        mIntervalMs = Math.max(1, interval) * 1000L;
        mEvent = event;
        mPending.clear();
        mLastReportMs = System.currentTimeMillis();
    }

    /** Called by the stand-in renderer for each frame it shows. */
    void onFrameShown(long frameId, long receivedMs, long shownMs) {
        List<SeiData> batch;
        SeiDataReportEvent event;
        synchronized (this) {
            if (!mEnable) {
                return;
            }
            mPending.add(new SeiData(frameId, 0, 0, receivedMs, shownMs));
            if (shownMs - mLastReportMs < mIntervalMs) {
                return;
            }
            mLastReportMs = shownMs;
            batch = new ArrayList<>(mPending);
            mPending.clear();
            event = mEvent;
        }
        event.onFrameSeiDataReportCallback(batch);
    }
}
