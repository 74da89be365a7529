package com.privilin.hmcp.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * The return value of onHangUp decides reconnecting. CloudFileManager allows one retry per reset,
 * and DownloadWork returns false without a listener.
 */
interface IWorkListener {
    /**
     * 保存到云端成功
     *
     * @param internalCloudFile 文件
     */
    void onSuccess(InternalCloudFile internalCloudFile);

    /**
     * 保存到云端完成
     */
    void onFinish(ArrayList<InternalCloudFile> successFiles);

    /**
     * 单个文件保存错误
     *
     * @param file   文件
     * @param errMsg 错误信息
     */
    void onError(InternalCloudFile file, String errMsg);

    /**
     * 保存任务中断
     *
     * @param stopMsg 任务中断提示信息
     */
    void onStop(int success, String stopMsg, List<InternalCloudFile> saveFiles);

    /**
     * 是否需要断线重连
     * return true 需要断线重连；false，不需要断线重连
     */
     boolean onHangUp();
}
