package com.privilin.hmcp.listeners;

/**
 * 设备控制权限结果回调监听
 * 1.contronResult 监听
 * 2.contronLost 权限丢失
 */
public interface OnContronListener {
    /**
     * 云服务设备控制权限结果回调
     *
     * @param isSuccess 是否成功
     * @param message   扩展字段
     */
    void contronResult(boolean isSuccess, String message);

    /**
     * 权限丢失(一般情况只当前游戏连接断开时SDK才会发出这个回调，在onDistoryCloudService()被调用时不会返回该回调)
     */
    void contronLost();

    /**
     * 云服务配对结果
     * @param isSuccess 是否成功
     * @param pinCode 当前配对码
     * @param message   扩展字段
     */
    void pinCodeResult(boolean isSuccess, String pinCode, String message, String data);
}
