package com.privilin.hmcp.cloud.video;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.DownloadMode;

/**
 * Life cycle of one download run. Per-file events come between onStart and one of onFinish,
 * onCancel or onFail. The mode is null when the run ends before it started.
 */
public interface DownloadLifeCycleCallback {
    void onStart(DownloadMode mode);

    void onDownload(CloudFile file);

    void onProgress(CloudFile file, long total, long progress);

    void onDownloaded(CloudFile file);

    void onDownloadFail(CloudFile file, int errCode, String msg);

    /**
     * A run is already going; the new one was not started.
     */
    void onDownloading();

    void onFinish(DownloadMode mode);

    void onCancel(DownloadMode mode);

    void onFail(DownloadMode mode, int errCode, String msg);

    void onPermissionNotGranted(String permission);
}
