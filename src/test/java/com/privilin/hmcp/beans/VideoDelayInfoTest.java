package com.privilin.hmcp.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;
import com.privilin.hmcp.utils.FrameNetDelayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The RTMP delay sample as the delay report sends it: one '|'-separated record per sample
 * (records are joined with ','), and samples with a negative delay are not reported.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDelayInfoTest {

    private static long pts;

    /** Starts a fresh one-second window in which every frame spent netMs on the network. */
    private static void setNetMs(int netMs) {
        pts -= 1_000_000L;
        FrameNetDelayInfo.getInstance().updateNetPts(pts, netMs);
    }

    private static FrameDelayInfo frame() {
        FrameDelayInfo info = new FrameDelayInfo();
        info.setDecodeTime(7);
        info.setRenderTime(3);
        info.setFrameSize(200);
        info.setReceiveFrameSize(5000);
        info.setReciveFrameCount(30);
        return info;
    }

    @Test
    public void rtmpSampleIsOneRecordOfItsDelaysAndCounts() {
        setNetMs(15);
        long before = System.currentTimeMillis();
        RtmpVideoDelayInfo info = new RtmpVideoDelayInfo(frame());
        info.setBitRate(4000);
        info.setVideoFps(29);

        assertTrue(info.isVaild());
        String record = info.toReportString();
        assertFalse(record, record.contains(","));
        String[] c = record.split("\\|");
        assertEquals(14, c.length);
        assertTrue(Long.parseLong(c[0]) >= before);
        assertEquals("15", c[1]);   // net
        assertEquals("7", c[2]);    // decode
        assertEquals("3", c[3]);    // render
        assertEquals("200", c[6]);  // frame size
        assertEquals("5000", c[7]); // received bytes
        assertEquals("30", c[8]);   // received frames
        assertEquals("29", c[10]);  // fps
        assertEquals("4000", c[11]); // bytes since the last sample
        assertEquals(32, info.getReceivedBitrate()); // 4000 B/s = 32 kbps
    }

    @Test
    public void sampleWithNegativeNetworkTimeIsNotValid() {
        setNetMs(-20);
        assertFalse(new RtmpVideoDelayInfo(frame()).isVaild());
        setNetMs(0);
        assertTrue(new RtmpVideoDelayInfo(frame()).isVaild());
    }
}
