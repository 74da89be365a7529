package com.privilin.hmcp.listeners;

import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;

/**
 * Events of one DownloadRequest, called on the network thread.
 */
public interface DownloadResponseListener {
    /**
     * The response headers were accepted; the body is about to be written.
     */
    void onSuccess();

    void onProgress(long total, long progress);

    /**
     * The body ended short; the caller requests the rest again after intervalMs.
     */
    void onRetry(InnerCloudFile file, long intervalMs);

    void onFinish();

    /**
     * 1006 for a bad response, 1003 for an I/O problem or an incomplete file.
     */
    void onError(int code, String msg);
}
