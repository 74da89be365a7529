package com.privilin.hmcp.cloud.video.listener;

import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;

/**
 * Receives the unfinished part of a download so another view can continue it.
 */
public interface TransferDataCallback {
    void onTransferData(DownloadTransferData data);
}
