/*
 * Tests the static CacheUtil store. An entry stays readable until its time to live, given in
 * milliseconds and measured on the Robolectric shadow clock, has passed. A key matches only when
 * it is given in full. A second put under the same key replaces the first, and a read that asks
 * for a class other than the stored value's gets null.
 */
package com.privilin.hmcp.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    @Test
    public void entryLivesForItsTimeToLive() {
        CacheUtil.put("TYPE_TRANSFER,s1,disconnected", "v1", 60 * 1000);
        assertEquals("v1", CacheUtil.get("TYPE_TRANSFER,s1,disconnected", String.class));
        // "s1" is only part of the stored key, so the lookup finds nothing.
        assertNull(CacheUtil.get("s1", String.class));

        // 59 000 ms of the 60 000 ms lifetime have gone by, so one second is left and the value
        // still comes back.
        ShadowSystemClock.advanceBy(Duration.ofMillis(59 * 1000));
        assertEquals("v1", CacheUtil.get("TYPE_TRANSFER,s1,disconnected", String.class));
        // This second brings the elapsed time to exactly 60 000 ms, and at that point the entry
        // already counts as expired.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertNull(CacheUtil.get("TYPE_TRANSFER,s1,disconnected", String.class));
    }

    @Test
    public void laterPutReplacesAndOtherClassIsNotReturned() {
        CacheUtil.put("k", "old", 1000);
        CacheUtil.put("k", "new", 1000);
        assertEquals("new", CacheUtil.get("k", String.class));
        // The key exists, but its value is a String, so asking for Integer gives null instead of a
        // cast failure.
        assertNull(CacheUtil.get("k", Integer.class));
    }
}
