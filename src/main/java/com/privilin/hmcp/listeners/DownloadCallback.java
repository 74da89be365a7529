package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;

/**
 * Application callbacks of an HTTP file download. onDownloadFail(int, String) reports a failure
 * of the whole task, the three-argument form a failure of one file.
 */
public interface DownloadCallback {
    void onDownloadProgress(CloudFile cloudFile, long total, long progress);

    void onDownload(CloudFile cloudFile);

    void onDownloadFail(CloudFile cloudFile, int errCode, String msg);

    void onDownloadFail(int errCode, String msg);

    /**
     * A download task is already running; the new list was not taken.
     */
    void onDownloading();

    void onDownloadFinish();
}
