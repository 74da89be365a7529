package com.privilin.hmcp.listeners;

/**
 * 云服务初始化结果监听
 */
public interface OnInitCallBackListener {
    /**
     * 成功回调
     */
    void success();

    /**
     * 失败回调
     * @param error 失败原因
     */
    void fail(String error);
}
