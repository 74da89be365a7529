/*
 * Declares an HTTP download task that fetches a list of cloud files into local paths and reports
 * through callbacks. A run starts with execute, given a DownloadMode and a lifecycle callback. It
 * can be cancelled per file or as a whole, and pauseTask and continueTask suspend and resume it.
 * The setters hand in the server URL, cloud id, DownloadConfig, request helper and web socket that
 * the task works with. getTransferData yields the unfinished part so another view can resume it.
 */
package com.privilin.hmcp.cloud.video;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.listener.TransferDataCallback;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;

import java.util.List;

/**
 * HTTP download of cloud files into local paths.
 */
public interface IDownloadTask {
    void execute(List<CloudFile> cloudFiles, DownloadMode mode, DownloadLifeCycleCallback callback);

    /**
     * A null file cancels the whole run.
     */
    void cancelDownload(CloudFile cloudFile, CancelCallback callback);

    void updateFiles(CloudOperation mode, List<CloudFile> cloudFiles, UpdateCallback callback);

    void queryFiles(QueryCallback callback);

    void getWorkingFiles(CloudOperation mode, WorkingFileCallback callback);

    void scanFile(String cid, SearchCallback callback);

    void keepAliveTimeUp();

    void setUrl(String url);

    void setCid(String cid);

    /**
     * The config carries the accepted Content-Type values and the retry count and interval used
     * when a body comes back short.
     */
    void setConfig(DownloadConfig config);

    void setHmcpRequest(HmcpRequest hmcpRequest);

    void setWebSocketManager(IWebSocket iWebSocket);

    boolean isRunning();

    void pauseTask();

    boolean continueTask();

    void getTransferData(TransferDataCallback callback);

    DownloadMode getMode();

    boolean checkHangUpData();
}
