package com.privilin.hmcp.listeners;

/**
 * 测速结果回调接口
 */
public interface OnSpeedTestCallBackListener {
    /**
     * 测速完成回调
     *
     * @param result  测试结果 true成功；false失败；
     * @param delayMs 延迟时间 单位ms
     * @param bw      网络带宽 单位mbps
     */
    void onComplete(boolean result, int delayMs, int bw);
}
