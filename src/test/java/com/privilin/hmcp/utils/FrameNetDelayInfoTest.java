/*
 * Exercises the FrameNetDelayInfo singleton. setDiffTime clears the reset mark, and updateNetPts
 * records one frame's pts and network delay. getGamePtsFps and getAvgNetMs report the frame count
 * and the mean delay over the last second of pts.
 */
package com.privilin.hmcp.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FrameNetDelayInfoTest {

    @Test
    public void oneSecondWindowAndRestartMarksDiffForReset() {
        FrameNetDelayInfo info = FrameNetDelayInfo.getInstance();
        info.setDiffTime(980, 40, 3000);
        assertFalse(info.isResetDiffTime());

        long base = 1_000_000;
        // The 30 frames are 50 ms apart, so they span 0 to 1 450 ms after base. Frame 9 at 450 ms
        // is exactly 1 000 ms older than the newest frame and already falls outside the window.
        for (int i = 0; i < 30; i++) {
            info.updateNetPts(base + i * 50, i < 10 ? 100 : 10);
        }
        // frames 10..29 fall in the last second: 20 frames of 10 ms
        assertEquals(20, info.getGamePtsFps());
        assertEquals(10, info.getAvgNetMs());
        assertFalse(info.isResetDiffTime());

        // A pts of 500, far below the last one, counts as a restart. The mark is set, and the
        // window starts over with only this 30 ms frame.
        info.updateNetPts(500, 30);
        assertTrue(info.isResetDiffTime());
        assertEquals(1, info.getGamePtsFps());
        assertEquals(30, info.getAvgNetMs());

        // A new setDiffTime clears the mark again.
        info.setDiffTime(1000, 20, 4000);
        assertFalse(info.isResetDiffTime());
    }
}
