package com.privilin.hmcp.listeners;

/**
 * Only a completion callback exists; the outcome travels inside the JSON data.
 */
public interface OnNetPingListener {
    /**
     * Ping IP结束回调
     * @param data 返回IP结果json字符串
     */
    void netFinished(String data);
}
