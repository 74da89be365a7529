/*
 * Coordinates cloud upload and download of files through one shared instance, turning a caller's
 * IUpDownloadListener into the settings and callbacks that the per-operation workers need. A
 * request first passes a busy check on the worker for its operation. Uploads then go through the
 * worker's file check. After that the URL, web socket, bid and cid are read from the listener,
 * checked, and written into the inherited mConfig before internalExecute starts the worker. Worker
 * callbacks are relayed back to the listener, except that a stop is swallowed while a hung-up file
 * is parked for that operation.
 */
package com.privilin.hmcp.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudFileManager extends BaseCloudFileManager implements WebSocketObserver {

    /**
     * Number of socket hang-ups per operation that may still ask for a retry; with 1, the first
     * hang-up after a reset is allowed a retry and later ones are not.
     */
    private static final int RETRY_MAX = 1;
    /**
     * Hang-ups counted since the last reset; onHangUp increments these, and resetUploadRetry or
     * resetDownloadRetry sets them back to zero.
     */
    private int uploadSocketRetryCount = 0;
    private int downloadSocketRetryCount = 0;

    /**
     * Shared instance; release sets it back to null so the next getInstance builds a fresh
     * manager.
     */
    private static CloudFileManager mCloudFileManager;

    private Context mContext;

    /**
     * Copies of a file parked by hangUp for each operation. While one is set, hasHangUpTask is
     * true and stop callbacks for that operation are not forwarded; getHandUpContent hands the
     * copy out once and clears it.
     */
    private CloudFile mHandUpUploadFile;
    private CloudFile mHandUpDownloadFile;

    private CloudFileManager() {

    }

    /**
     * Creates the instance lazily, checking the field again under the class lock so that two
     * threads which both saw null do not each build one.
     */
    public static CloudFileManager getInstance() {
        if (mCloudFileManager == null) {
            synchronized (CloudFileManager.class) {
                if (mCloudFileManager == null)
                    mCloudFileManager = new CloudFileManager();
            }
        }

        return mCloudFileManager;
    }

    /**
     * Refuses to start while the upload worker is not IDLE, reporting onStop with the untouched
     * source list. Otherwise the worker checks the files, and when the check completes the
     * callback validates the listener's settings in order (URL, web socket, bid, cid); the first
     * one missing ends with onStop, its message and cancel(UPLOAD).
     */
    public void upload(final List<CloudFile> source, final IUpDownloadListener listener) {
        ICloudFile internalCloudFile = getInternalCloudFile(CloudOperation.UPLOAD);
        if (internalCloudFile.getStatus() != WorkStatus.IDLE) {
            LogUtils.d(TAG, "cloud-file: " + "upload task is running");
            if (listener != null)
                listener.onStop(CloudOperation.UPLOAD, "upload task is running", source);
            return;
        }

        // Failures for single files are relayed to onFail; the transfer itself starts only from
        // onCheckComplete.
        internalCloudFile.check(source, new IFileCheckListener() {
            @Override
            public void onFail(CloudFile file, String message) {
                if (listener != null)
                    listener.onFail(file, message);
            }

            @Override
            public void onCheckComplete(List<InternalCloudFile> checkFiles) {
                LogUtils.d(TAG, "cloud-file: " + "file check complete and to prepare upload");

                // Without a listener there is nowhere to read settings from, so the check result
                // is dropped, and unlike the later exits cancel is not called.
                if (listener == null) {
                    LogUtils.d(TAG, "cloud-file: " + "prepare upload fail: IUploadListener is null");
                    return;
                }

                // A null or empty check result stops the upload before any settings are read.
                if (checkFiles == null || checkFiles.size() == 0) {
                    if (listener != null)
                        listener.onStop(CloudOperation.UPLOAD, getMessage("no files to upload after file check"), getCloudFile(checkFiles));
                    cancel(CloudOperation.UPLOAD);
                    LogUtils.d(TAG, "cloud-file: " + "no files to upload after file check");
                    return;
                }

                LogUtils.d(TAG, "cloud-file: " + "to prepare upload");

                String url = listener.getUploadUrl();
                if (TextUtils.isEmpty(url)) {
                    LogUtils.d(TAG, "cloud-file: " + "web-socket url is null");
                    if (listener != null)
                        listener.onStop(CloudOperation.UPLOAD, getMessage("web-socket url is null"), getCloudFile(checkFiles));
                    cancel(CloudOperation.UPLOAD);
                    return;
                }

                // The URL is stored before the remaining checks, so it stays in the shared config
                // even if a later check fails.
                mConfig.url = url;

                IWebSocket webSocket = listener.getWebSocket();
                if (webSocket == null) {
                    LogUtils.d(TAG, "cloud-file: " + "web-socket instance is null");
                    if (listener != null)
                        listener.onStop(CloudOperation.UPLOAD, getMessage("web-socket instance is null"), getCloudFile(checkFiles));
                    cancel(CloudOperation.UPLOAD);
                    return;
                }

                if (mConfig == null) {
                    mConfig = new CloudFileConfig();
                }

                // The bid is logged as the access key; an empty value stops the upload just as a
                // missing URL does.
                String bid = listener.getBid();

                if (TextUtils.isEmpty(bid)) {
                    LogUtils.d(TAG, "cloud-file: " + "access key is null");
                    if (listener != null)
                        listener.onStop(CloudOperation.UPLOAD, getMessage("access key is null"), getCloudFile(checkFiles));
                    cancel(CloudOperation.UPLOAD);
                    return;
                }

                mConfig.bid = bid;
                String cid = listener.getCid();
                if (TextUtils.isEmpty(cid)) {
                    LogUtils.d(TAG, "cloud-file: " + "cid is null");
                    if (listener != null)
                        listener.onStop(CloudOperation.UPLOAD, getMessage("cid is null"), getCloudFile(checkFiles));
                    cancel(CloudOperation.UPLOAD);
                    return;
                }

                mConfig.cid = cid;

                // The worker gets the filtered check result, not the caller's original source
                // list.
                internalExecute(CloudOperation.UPLOAD, webSocket, mConfig, checkFiles, listener);
            }
        });
    }

    /**
     * Follows the same sequence as upload but without a file check. The listener is required up
     * front, a busy worker or an empty source list ends with onStop, and each CloudFile is copied
     * into an InternalCloudFile before the worker runs.
     */
    public void download(List<CloudFile> source, final IUpDownloadListener listener) {

        if (listener == null) {
            LogUtils.d(TAG, "cloud-file: " + "prepare upload fail: IUploadListener is null");
            return;
        }

        ICloudFile internalCloudFile = getInternalCloudFile(CloudOperation.DOWNLOAD);
        if (internalCloudFile.getStatus() != WorkStatus.IDLE) {
            LogUtils.d(TAG, "cloud-file: " + "download task is running");
            listener.onStop(CloudOperation.DOWNLOAD, "download task is running", source);
            return;
        }

        // An empty list also calls cancel, which interrupts the download worker; the busy case
        // above returns without touching the running task.
        if (source == null || source.size() == 0) {
            listener.onStop(CloudOperation.DOWNLOAD, getMessage("no files to download"), source);
            cancel(CloudOperation.DOWNLOAD);
            LogUtils.d(TAG, "cloud-file: " + "no files to download");
            return;
        }

        LogUtils.d(TAG, "cloud-file: to prepare download");

        // Upload and download share this one config object, so each call overwrites the url, bid
        // and cid left there by the other.
        if (mConfig == null) {
            mConfig = new CloudFileConfig();
        }

        String url = listener.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "cloud-file: " + "web-socket url is null");
            listener.onStop(CloudOperation.DOWNLOAD, getMessage("web-socket url is null"), source);
            cancel(CloudOperation.DOWNLOAD);
            return;
        }

        mConfig.url = url;

        IWebSocket webSocket = listener.getWebSocket();
        if (webSocket == null) {
            LogUtils.d(TAG, "cloud-file: " + "web-socket instance is null");
            listener.onStop(CloudOperation.DOWNLOAD, getMessage("web-socket instance is null"), source);
            cancel(CloudOperation.DOWNLOAD);
            return;
        }

        String bid = listener.getBid();
        if (TextUtils.isEmpty(bid)) {
            LogUtils.d(TAG, "cloud-file: " + "access key is null");
            listener.onStop(CloudOperation.DOWNLOAD, getMessage("access key is null"), source);
            cancel(CloudOperation.DOWNLOAD);
            return;
        }

        mConfig.bid = bid;
        String cid = listener.getCid();
        if (TextUtils.isEmpty(cid)) {
            LogUtils.d(TAG, "cloud-file: " + "cid is null");
            listener.onStop(CloudOperation.DOWNLOAD, getMessage("cid is null"), source);
            cancel(CloudOperation.DOWNLOAD);
            return;
        }

        mConfig.cid = cid;

        // Only name, path and cloud path are carried over; other fields of the caller's CloudFile
        // do not reach the worker.
        List<InternalCloudFile> fileList = new ArrayList<>();
        for (CloudFile file : source) {
            InternalCloudFile downloadFile = new InternalCloudFile();
            downloadFile.setName(file.getName());
            downloadFile.setPath(file.getPath());
            downloadFile.setCloudPath(file.getCloudPath());
            fileList.add(downloadFile);
        }

        internalExecute(CloudOperation.DOWNLOAD, webSocket, mConfig, fileList, listener);
    }

    /**
     * Parks a copy of the file for the given operation, replacing any earlier one; any operation
     * other than UPLOAD is treated as download. A null file or an empty name or path leaves the
     * earlier parked file as it was. Upload copies keep the image type, and download copies keep
     * the cloud path.
     */
    public void hangUp(CloudOperation operation, CloudFile content) {
        if (operation == CloudOperation.UPLOAD) {

            if (content == null) {
                LogUtils.d(TAG, "cloud-file: hang up file fail because file is null");
                return;
            }

            if (TextUtils.isEmpty(content.getName()) || TextUtils.isEmpty(content.getPath())) {
                LogUtils.d(TAG, "cloud-file: hang up file fail because name or path is null");
                return;
            }

            LogUtils.d(TAG, "cloud-file: task is hang up");

            mHandUpUploadFile = new CloudFile();
            mHandUpUploadFile.setName(content.getName());
            mHandUpUploadFile.setPath(content.getPath());
            mHandUpUploadFile.setImageType(content.getImageType());
        } else {

            if (content == null || TextUtils.isEmpty(content.getName()) || TextUtils.isEmpty(content.getPath())) {
                LogUtils.d(TAG, "cloud-file: hang up file fail because file is null");
                return;
            }

            LogUtils.d(TAG, "cloud-file: task is hang up");

            mHandUpDownloadFile = new CloudFile();
            mHandUpDownloadFile.setName(content.getName());
            mHandUpDownloadFile.setPath(content.getPath());
            mHandUpDownloadFile.setCloudPath(content.getCloudPath());
        }
    }

    @Override
    public boolean hasHangUpTask(CloudOperation operation) {
        if (operation == CloudOperation.UPLOAD)
            return mHandUpUploadFile != null;
        else return mHandUpDownloadFile != null;
    }

    /**
     * Returns a fresh copy of the parked file and clears the field, so a second call returns null
     * and stop callbacks are forwarded again.
     */
    public CloudFile getHandUpContent(CloudOperation operation) {
        if (operation == CloudOperation.UPLOAD) {
            if (mHandUpUploadFile == null)
                return null;

            CloudFile content = new CloudFile();
            content.setName(mHandUpUploadFile.getName());
            content.setPath(mHandUpUploadFile.getPath());
            content.setImageType(mHandUpUploadFile.getImageType());

            mHandUpUploadFile = null;

            return content;
        } else {
            if (mHandUpDownloadFile == null)
                return null;

            CloudFile content = new CloudFile();
            content.setName(mHandUpDownloadFile.getName());
            content.setPath(mHandUpDownloadFile.getPath());
            content.setCloudPath(mHandUpDownloadFile.getCloudPath());

            mHandUpDownloadFile = null;

            return content;
        }
    }

    /**
     * 检查token是否有效
     *
     * @param startTime token获取时间（毫秒）
     * @return 是否有效
     */
    public boolean checkTokenValid(long startTime) {
        // Elapsed time since the token was fetched. For example, a token fetched 90000 ms ago
        // against a 120000 ms limit is valid, while at exactly the limit it is already invalid.
        long checkTime = System.currentTimeMillis() - startTime;
        //默认2分钟过期
        if (mConfig == null) {
            // Without a config, the inherited STOKEN_VALID_TIME limit applies, and the elapsed
            // time is read from the clock again instead of reusing checkTime.
            LogUtils.d(TAG, "cloud-file: valid time:" + STOKEN_VALID_TIME + "; check time:" + checkTime);
            return !(System.currentTimeMillis() - startTime >= STOKEN_VALID_TIME);
        }
        else {
            // With a config, its own stoken valid time replaces the default limit.
            LogUtils.d(TAG, "cloud-file: valid time:" + mConfig.getStokenValidTime() + "; check time:" + checkTime);
            return !(checkTime >= mConfig.getStokenValidTime());
        }
    }

    /**
     * Delegates to the worker for the operation; release and every failed validation in upload and
     * download stop work through here.
     */
    public void cancel(CloudOperation operation) {
        interrupt(operation);
    }


    private void getStatus(CloudOperation operation) {
        getInternalCloudFile(operation).getStatus();
    }

    @Override
    public void onMessage(WebSocketManager.WebSocketType type, String content) {

    }

    @Override
    public void onObserver(WebSocketManager.WebSocketType type, int channelId) {

    }

    /**
     * Restores the single retry that RETRY_MAX allows for the next upload hang-up.
     */
    public void resetUploadRetry() {
        uploadSocketRetryCount = 0;
    }

    public void resetDownloadRetry() {
        downloadSocketRetryCount = 0;
    }

    private void interrupt(CloudOperation operation) {
        getInternalCloudFile(operation).interrupt();
    }

    /**
     * Wraps the caller's listener in an IWorkListener and hands it to the worker; worker files are
     * turned back into CloudFile objects, and messages pass through getMessage before reaching the
     * caller.
     */
    private void internalExecute(final CloudOperation operation, IWebSocket webSocket, CloudFileConfig config, List<InternalCloudFile> files, final IUpDownloadListener listener) {
        ICloudFile internalCloudFile = getInternalCloudFile(operation);
        // With no worker, the operation ends with onStop and no transfer is started.
        if (internalCloudFile == null) {
            LogUtils.d(TAG, "cloud-file: : " + "need call checkFile() first");
            if (listener != null) {
                listener.onStop(operation, getMessage("need call checkFile() first"), getCloudFile(files));
            }
            return;
        }

        internalCloudFile.execute(webSocket, files, config, new IWorkListener() {
            @Override
            public void onSuccess(InternalCloudFile file) {
                // Only name and path are copied into the reported file, so cloud path and image
                // type are not passed back.
                CloudFile cloudFile = new CloudFile();
                cloudFile.setName(file.getName());
                cloudFile.setPath(file.getPath());

                if (listener != null)
                    listener.onSuccess(operation, cloudFile);
            }

            @Override
            public void onFinish(ArrayList<InternalCloudFile> successFiles) {
                // The list of files that succeeded is not forwarded; the caller only learns that
                // the operation ended.
                if (listener != null)
                    listener.onComplete(operation);
            }

            @Override
            public void onError(InternalCloudFile file, String errMsg) {
                if (listener != null)
                    listener.onError(operation, getMessage(errMsg));
            }

            @Override
            public void onStop(int success, String stopMsg, List<InternalCloudFile> saveFiles) {
                // While a parked file exists, the stop is treated as part of the hang-up and the
                // caller hears nothing; once getHandUpContent clears the file, stops are reported
                // again.
                if (hasHangUpTask(operation)) {
                    LogUtils.d(TAG, "cloud-file: has hang up task and intercept stop callback");
                } else {
                    LogUtils.d(TAG, "cloud-file: " + stopMsg);
                    if (listener != null)
                        listener.onStop(operation, getMessage(stopMsg), getCloudFile(saveFiles));
                }
            }

            @Override
            public boolean onHangUp() {
                // The budget is checked before counting. With RETRY_MAX 1, the first hang-up sees
                // 0 < 1 and allows a retry, the second sees 1 < 1 and refuses, and the count keeps
                // rising until it is reset. The caller gets the same answer that goes back to the
                // worker.
                boolean canRetry = true;
                LogUtils.d(TAG, "cloud-file: " + "onHangUp->socketRetryCount: " + uploadSocketRetryCount + "; RETRY_MAX:" + RETRY_MAX);
                if (operation == CloudOperation.UPLOAD) {
                    canRetry = uploadSocketRetryCount < RETRY_MAX;
                    uploadSocketRetryCount++;
                } else {
                    canRetry = downloadSocketRetryCount < RETRY_MAX;
                    downloadSocketRetryCount++;
                }

                if (listener != null)
                    listener.onHangUp(canRetry);

                return canRetry;
            }
        });
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Interrupts both workers and drops the context and the instance; parked files and retry
     * counts belong to the dropped instance and go with it.
     */
    public static void release() {
        if (mCloudFileManager != null) {
            mCloudFileManager.cancel(CloudOperation.UPLOAD);
            mCloudFileManager.cancel(CloudOperation.DOWNLOAD);
            mCloudFileManager.setContext(null);
            mCloudFileManager = null;
        }
    }

    /**
     * Returns this manager as the observer to register for web socket events.
     */
    public WebSocketObserver getObserver() {
        return this;
    }
}
