/*
 * Base for the cloud file manager that lazily keeps one upload worker and one download worker. It
 * forwards incoming message strings to whichever of them is active and reports whether an
 * operation is busy. Subclasses decide what a hung-up task is. Any CloudOperation other than
 * UPLOAD is treated as a download throughout. It also converts internal file lists to public
 * CloudFile lists and wraps text in a one-key JSON message.
 */
package com.privilin.hmcp.cloud;

import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class BaseCloudFileManager {

    /**
     * The log tag is taken from CloudFileManager, so entries logged here carry that class's name.
     */
    public static final String TAG = CloudFileManager.class.getSimpleName();

    public static final String FILTER_TAG = "cloud-file: ";

    public static final int ERROR_PARAM_NULL = 1;
    public static final int ERROR_FILE_PATH_NAME = 2;
    public static final int ERROR_FILE_NOT_EXISTS = 3;
    public static final int ERROR_FILE_TYPE_NOT_SUPPORT = 4;
    public static final int ERROR_FILE_SIZE_OUT_OF_GAUGE = 5;
    public static final int ERROR_FILE_MD5 = 6;
    public static final int ERROR_SYSTEM = 7;

    public static final int FILE_SEGMENT_COUNT = 2;
    public static final int FILE_SEGMENT_COEFFICIENT = 2;
    public static final int FILE_SEGMENT_MAX_COUNT = 128;
    /**
     * Together with FILE_SIZE_MAX this bounds accepted file sizes, inclusive, from 1024 bytes to
     * 10,485,760 bytes (10 MiB).
     */
    public static final long FILE_SIZE_MIN = 1024;
    public static final long FILE_SIZE_MAX = 1024 * 1024 * 10;
    public static final int FILE_CACHE_SIZE_DEFAULT = 1;
    public static final int FILE_CACHE_SIZE_MAX = 2;
    /**
     * 1000 * 60 * 2 ms is two minutes.
     */
    public static final long STOKEN_VALID_TIME = 1000 * 60 * 2;
    public static final long ACK_TIMEOUT = 3000;
    public static final int EXTERNAL_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;
    public static final int STATUS_RUNNING = 1;

    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";

    private UploadWork mUploadWork;

    private DownloadWork mDownloadWork;

    /**
     * A single map is reused by getMessage, which clears it on every call.
     */
    private Map<String, Object> jsonMap = new HashMap<>();

    CloudFileConfig mConfig;

    public void setConfig(CloudFileConfig config) {
        this.mConfig = config;
    }

    /**
     * A hung-up task reported by the subclass counts as running before the workers are looked at.
     * Otherwise the answer is whether the matching worker exists and is not IDLE. A worker that
     * was never created reports false.
     */
    public boolean isRunning(CloudOperation action) {
        if (hasHangUpTask(action)) {
            return true;
        }
        if (action == CloudOperation.UPLOAD) {
            if (mUploadWork == null) {
                return false;
            }
            return mUploadWork.getStatus() != WorkStatus.IDLE;
        } else {
            if (mDownloadWork == null) {
                return false;
            }
            return mDownloadWork.getStatus() != WorkStatus.IDLE;
        }
    }

    public abstract boolean hasHangUpTask(CloudOperation action);

    /**
     * Empty messages are dropped. A message is handed on only when an upload worker exists and is
     * not IDLE, so replies arriving after the work ends are ignored.
     */
    void handleUploadMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mUploadWork == null || mUploadWork.getStatus() == WorkStatus.IDLE) {
            LogUtils.d(TAG, "upload work is running");
            return;
        }
        mUploadWork.onMessage(msg);
    }

    /**
     * Same gating as for uploads, applied to the download worker.
     */
    void handleDownloadMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mDownloadWork == null || mDownloadWork.getStatus() == WorkStatus.IDLE) {
            LogUtils.d(TAG, "download work is running");
            return;
        }
        mDownloadWork.onMessage(msg);
    }

    /**
     * Synchronized so concurrent first calls create only one worker per direction. Later calls
     * return that same instance.
     */
    synchronized ICloudFile getInternalCloudFile(CloudOperation action) {
        if (action == CloudOperation.UPLOAD) {
            if (mUploadWork == null) {
                mUploadWork = new UploadWork();
            }
            return mUploadWork;
        } else {
            if (mDownloadWork == null) {
                mDownloadWork = new DownloadWork();
            }
            return mDownloadWork;
        }
    }

    /**
     * A null list gives an empty list. Otherwise each element is converted with makeCloudFile in
     * the same order.
     */
    List<CloudFile> getCloudFile(List<InternalCloudFile> list) {
        List<CloudFile> cloudFiles = new ArrayList<>();
        if (list == null) {
            return cloudFiles;
        }
        for (InternalCloudFile internalCloudFile : list) {
            cloudFiles.add(internalCloudFile.makeCloudFile());
        }
        return cloudFiles;
    }

    /**
     * Clearing first means the result holds only the "message" key, whatever earlier calls put in
     * the shared map.
     */
    String getMessage(String message) {
        jsonMap.clear();
        jsonMap.put(KEY_MESSAGE, message);
        return JsonUtil.getJsonObj(jsonMap).toString();
    }


}
