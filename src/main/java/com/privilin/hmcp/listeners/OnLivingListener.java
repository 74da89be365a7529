package com.privilin.hmcp.listeners;

/**
 * Start and stop each report a boolean outcome plus a description string.
 */
public interface OnLivingListener {
    /**
     * 启动直播结果回调
     * @param result true 成功，false 失败
     * @param error 结果描述信息
     */
    void start(boolean result, String error);

    /**
     * 停止直播推流结果回调
     * @param result true 成功，false 失败
     * @param error 结果描述信息
     */
    void stop(boolean result, String error);
}
