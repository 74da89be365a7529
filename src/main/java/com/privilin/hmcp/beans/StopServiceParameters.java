/*
 * Stop-service request parameters: cloudId, serialized as "cid", plus envType and
 * archiveMinSeconds.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

public class StopServiceParameters implements IParameter {

    /**
     * 云机 ID
     */
    @JSONField(name = "cid")
    public String cloudId;

    public String envType;

    public int archiveMinSeconds;
}
