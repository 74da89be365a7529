/*
 * Drives DnsManager's static settings. config stores the timeout, check interval, IPv6-reset time,
 * gray-release percent and IPv4-first flag. reset with a cid decides sEnabled for that cid and
 * clears the IPv6 failure mark. The state is static and shared between tests, so each test sets it
 * through config before it reads anything.
 */
package com.privilin.hmcp.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DnsManagerTest {

    @Test
    public void configKeepsServerValuesAndFallsBackOnNegativeOnes() {
        // The -1 reset time is expected to fall back to DEFAULT_DNS_RESET_IPV6_FLAG_TIME, and the
        // 250 percent to come out as 100, so the share is capped at all.
        DnsManager.config(1500, 30000, -1, 250, true);
        assertEquals(1500, DnsManager.sGetTimeout);
        assertEquals(30000, DnsManager.sCheckInterval);
        assertEquals(DnsManager.DEFAULT_DNS_RESET_IPV6_FLAG_TIME, DnsManager.sResetIpv6FlagTime);
        assertEquals(100, DnsManager.sGrayEnablePercent);
        assertTrue(DnsManager.sIpv4First);
    }

    @Test
    public void resetDecidesTheGrayShareForTheNewCidAndClearsIpv6Mark() {
        DnsManager.config(3000, 60000, 600000, 0, false);
        // The failure mark is set by hand so the test can see reset clear it.
        DnsManager.sIpv6Failed = true;
        DnsManager.reset("cid-1");
        assertFalse(DnsManager.sEnabled);
        assertFalse(DnsManager.sIpv6Failed);

        // config on its own re-evaluates sEnabled: raising the percent from 0 to 100 turns it on
        // without another reset.
        DnsManager.config(3000, 60000, 600000, 100, false);
        assertTrue(DnsManager.sEnabled);

        DnsManager.config(3000, 60000, 600000, 50, false);
        int enabled = 0;
        // At 50 percent the answer must not change between two resets with the same cid. Across
        // 200 cids it must still split, with some enabled and some not.
        for (int i = 0; i < 200; i++) {
            DnsManager.reset("cid-" + i);
            boolean first = DnsManager.sEnabled;
            DnsManager.reset("cid-" + i);
            assertEquals(first, DnsManager.sEnabled);
            enabled += first ? 1 : 0;
        }
        assertTrue(enabled > 0 && enabled < 200);
    }
}
