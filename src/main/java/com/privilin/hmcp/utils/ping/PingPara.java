/*
 * Holds the settings for one ping run: gray percentage, interval, count, host and host type. Each
 * defaults from PingManager's constants. paraCheck lifts values below their floors, and clone
 * gives PingManager a shallow copy.
 */
package com.privilin.hmcp.utils.ping;

import android.text.TextUtils;

public class PingPara implements Cloneable {
    //UNKNOW_HOST异常情况下的重试测试，单位为毫秒
    public final int[] UNKNOW_HOST_RETRY_INTERVALS = new int[]{1 * 1000, 3 * 1000, 9 * 1000};


    public long pingGrayPercent = PingManager.PING_GRAY_ENABLE_PERCENT; // 1-100, 小于等于0时禁用ping
    public long pingInterval = PingManager.PING_INTERVAL_DEFAULT; // ping之间的间隔
    public long pingCount = PingManager.PING_COUNTS_DEFAULT; // ping的次数
    public String pingHost = PingManager.PING_HOST_DEFAULT; // 待ping的域名，或者IP
    public int type = 1; // pingHost的类型: 0 默认域名, 1 自定义域名

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Only lower bounds are applied: pingInterval 200 becomes 1000, pingCount 0 becomes 1 and a
     * negative percent becomes 0, while a count of 100 is kept. An empty host falls back to the
     * default.
     */
    public void paraCheck() {
        if (pingGrayPercent < 0) {
            pingGrayPercent = 0;
        }
        if (pingInterval < PingManager.PING_INTERVAL_DEFAULT) {
            pingInterval = PingManager.PING_INTERVAL_DEFAULT;
        }

        if (pingCount < PingManager.PING_COUNTS_MIN) {
            pingCount = PingManager.PING_COUNTS_MIN;
        }

        if (TextUtils.isEmpty(pingHost)) {
            pingHost = PingManager.PING_HOST_DEFAULT;
        }
    }
}
