package com.privilin.hmcp.utils;

/**
 * DNS settings the configure response hands down (dns_get_timeout, dns_check_interval,
 * dns_reset_ipv6_flag_time, dns_gray_enable_percent, dns_ipv4_priority), and the per-session state
 * that a new cloud id starts over: whether the session falls in the gray share and whether IPv6 is
 * marked as failing.
 */
public class DnsManager {
    private static final String TAG = "DnsManager";

    /** Time allowed for one lookup, ms. */
    public static final long DEFAULT_DNS_GET_TIME_OUT = 3000;
    /** Time after which a resolved address is looked up again, ms. */
    public static final long DEFAULT_DNS_CHECK_INTERVAL = 60 * 1000;
    /** Time after which an IPv6 failure mark is dropped, ms. */
    public static final long DEFAULT_DNS_RESET_IPV6_FLAG_TIME = 10 * 60 * 1000;
    /** Share of sessions, 0..100, for which the managed lookup is on. */
    public static final long DEFAULT_DNS_GRAY_ENABLE_PERCENT = 0;

    static long sGetTimeout = DEFAULT_DNS_GET_TIME_OUT;
    static long sCheckInterval = DEFAULT_DNS_CHECK_INTERVAL;
    static long sResetIpv6FlagTime = DEFAULT_DNS_RESET_IPV6_FLAG_TIME;
    static long sGrayEnablePercent = DEFAULT_DNS_GRAY_ENABLE_PERCENT;
    static boolean sIpv4First;

    static String sCid;
    static boolean sEnabled;
    static boolean sIpv6Failed;

    /**
     * Takes the server values; a negative one falls back to its default and the percent is held to
     * 0..100. The gray decision for the current cloud id is made again.
     */
    public static synchronized void config(long getTimeout, long checkInterval, long resetIpv6FlagTime,
                                           long grayEnablePercent, boolean ipv4First) {
        sGetTimeout = getTimeout < 0 ? DEFAULT_DNS_GET_TIME_OUT : getTimeout;
        sCheckInterval = checkInterval < 0 ? DEFAULT_DNS_CHECK_INTERVAL : checkInterval;
        sResetIpv6FlagTime = resetIpv6FlagTime < 0 ? DEFAULT_DNS_RESET_IPV6_FLAG_TIME : resetIpv6FlagTime;
        sGrayEnablePercent = Math.max(0, Math.min(100, grayEnablePercent));
        sIpv4First = ipv4First;
        sEnabled = inGray(sCid);
        LogUtils.d(TAG, "config timeout:" + sGetTimeout + ",checkInterval:" + sCheckInterval + ",resetIpv6:"
                + sResetIpv6FlagTime + ",gray:" + sGrayEnablePercent + ",ipv4First:" + sIpv4First + ",enabled:" + sEnabled);
    }

    /**
     * Starts the state over for a new cloud id: the IPv6 failure mark is dropped and the gray
     * decision is made for this id.
     */
    public static synchronized void reset(String cid) {
        sCid = cid;
        sIpv6Failed = false;
        sEnabled = inGray(cid);
        LogUtils.d(TAG, "reset cid:" + cid + ",enabled:" + sEnabled);
    }

    /**
     * A session is in the gray share when its cloud id falls in the first percent of 100 buckets,
     * so one id always gets the same answer. Without an id only 100 enables it.
     */
    private static boolean inGray(String cid) {
        if (sGrayEnablePercent >= 100) {
            return true;
        }
        if (sGrayEnablePercent <= 0 || cid == null) {
            return false;
        }
        return Math.floorMod(cid.hashCode(), 100) < sGrayEnablePercent;
    }
}
