package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.BaseResult;

/**
 * Volley请求回调监听
 */
public interface OnVolleyListener {
    /**
     * 请求成功回调
     *
     * @param result 返回基类实例
     */
    void onSuccess(BaseResult result);

    /**
     * 请求失败回调
     *
     * @param errorCode  错误编码
     * @param errMessage 错误描述
     */
    void onError(int errorCode, String errMessage);
}
