package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;

import java.util.List;

/**
 * Result of cancelling one download file, or the whole task when the file is null.
 */
public interface CancelCallback {
    void onCanceled(List<CloudFile> cloudFiles);

    void onCancelFail(CloudFile cloudFile, int errCode, String desc);
}
