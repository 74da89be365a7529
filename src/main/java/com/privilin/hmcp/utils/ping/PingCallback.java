package com.privilin.hmcp.utils.ping;

/**
 * Called when a ping run fails. The receiver decides whether to retry with the given parameters.
 */
public interface PingCallback {
    /**
     * ping失败可重试
     * @param para
     */
    void pingFailed(PingPara para);
}
