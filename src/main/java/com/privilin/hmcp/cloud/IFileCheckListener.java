package com.privilin.hmcp.cloud;

import com.privilin.hmcp.beans.CloudFile;

import java.util.List;

/**
 * Results of ICloudFile.check. A null or empty list in onCheckComplete stops the upload.
 */
interface IFileCheckListener {
    /**
     * 检查完成
     * @param files 检查完的文件列表
     */
    void onCheckComplete(List<InternalCloudFile> files);
    /**
     * 检查失败
     * @param file 文件
     * @param errMsg 错误信息
     */
    void onFail(CloudFile file, String errMsg);

}
