/*
 * Serves as both the caller's callbacks and its source of settings: CloudFileManager reads the
 * URL, web socket, bid and cid from it before each transfer and reports success, errors, hang-ups
 * and stops back through it.
 */
package com.privilin.hmcp.cloud;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.enums.CloudOperation;

import java.util.List;

public interface IUpDownloadListener {

    void onSuccess(CloudOperation operation, CloudFile file);

    void onFail(CloudFile file, String errMsg);

    void onError(CloudOperation operation, String errMsg);

    void onComplete(CloudOperation operation);

    void onHangUp(boolean hangupCode);

    void onStop(CloudOperation operation, String stopMsg, List<CloudFile> saveFiles);

    String getCid();

    String getBid();

    String getUploadUrl();

    String getDownloadUrl();

    IWebSocket getWebSocket();
}
