/*
 * Callback contract for cloud save operations: each method reports one outcome of a
 * CloudOperation, either success with its CloudFile, or cancel, finish, error or stop with text.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;

public interface CloudOperationListener {
    void onSuccess(CloudOperation cloudOperation, CloudFile cloudFile);               // 更新回调

    void onCancel(CloudOperation cloudOperation);                   // 取消存档

    void onFinish(CloudOperation cloudOperation);

    void onError(CloudOperation cloudOperation, String msg);        // 存档上传、下载、删除失败

    void onStop(CloudOperation cloudOperation, String message);     //停止删除
}
