package com.privilin.hmcp.listeners;

/**
 * 测速结果回调接口
 */
public interface OnSpeedTestCallBackListener {
    /**
     * 测速完成回调
     *
     * @param result  测试结果 true成功；false失败；
     * @param speed   measured download speed in thousands of bytes per second, 0 when none ran
     * @param minSpeed minimum speed the server asks for, 0 when it gives none or not a number
     */
    void onComplete(boolean result, int speed, int minSpeed);
}
