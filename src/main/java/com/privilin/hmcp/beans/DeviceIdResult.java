/*
 * Result of the device id call. It reads the did key into a long deviceId and also carries the
 * server timestamp and Countly app key and URL.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

public class DeviceIdResult extends BaseResult {
    @JSONField(name = "did")
    public long deviceId;
    public String serverTimestamp;
    public String countlyAppKey;
    public String countlyUrl;

    public DeviceIdResult() {
    }

}
