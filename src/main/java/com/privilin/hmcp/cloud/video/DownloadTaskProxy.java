/*
 * Wraps a DownloadTask with argument checks, logging and event recording for video downloads.
 * execute tests in a fixed order: write-storage permission, a stored cid, a request that exists
 * and has not stopped play, no run already going, and a non-empty list. It then passes only HTTP
 * files to the inner task and reports every other file as failed. Cancel, update, query,
 * working-file and scan calls check their input, delegate, and wrap the inner callback so each
 * result is logged and recorded before being passed on. setCid and setHmcpRequest keep a copy here
 * for these checks and also forward it.
 */
package com.privilin.hmcp.cloud.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.listener.TransferDataCallback;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskProxy implements IDownloadTask {

    public static final int IDLE = 0;

    public static final String TAG = "DownloadTaskProxy";

    public static final String FILTER_TAG = "download-file: ";

    /**
     * Codes given to callbacks in this class: 1001 when the service state is missing, such as no
     * request, a stopped request or no cid for scans and working files; 1002 for bad arguments,
     * unsupported modes and, in execute, an empty cid.
     */
    public static final int ERROR_CODE_ILLEGAL_SERVICE_STATA = 1001;
    public static final int ERROR_CODE_ILLEGAL_ARGUMENT = 1002;
    public static final int ERROR_CODE_IO = 1003;
    public static final int ERROR_CODE_NETWORK = 1004;
    public static final int ERROR_CODE_NOT_ENOUGH_DISK = 1005;
    public static final int ERROR_CODE_OTHER = 1006;

    /**
     * Created once in the constructor and never reassigned, so every delegating method calls it
     * without a null check.
     */
    private IDownloadTask mDownloadTask;

    private HmcpRequest mHmcpRequest;


    private Context mContext;

    /**
     * Stored only through setCid and read by execute and getWorkingFiles; scanFile tests its own
     * cid parameter instead.
     */
    private String cid;

    public DownloadTaskProxy(Context application) {
        // The application context is kept rather than the passed one, so no shorter-lived context
        // such as an Activity is held here.
        mContext = application.getApplicationContext();
        mDownloadTask = new DownloadTask(mContext);
    }

    @Override
    public void execute(List<CloudFile> cloudFiles, DownloadMode mode, DownloadLifeCycleCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "start to download");
        CountlyUtil.recordEvent("12631", "mode=" + mode);
        // Permission is checked first: without WRITE_EXTERNAL_STORAGE the caller gets
        // onPermissionNotGranted and no other check runs.
        boolean hasPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            if (callback != null) {
                callback.onPermissionNotGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return;
        }


        // A null or empty cid fails the run with ERROR_CODE_ILLEGAL_ARGUMENT.
        if (TextUtils.isEmpty(cid)) {
            LogUtils.d(TAG, FILTER_TAG + "cid is null");
            CountlyUtil.recordEvent("12630", "cid is null");
            if (callback != null) {
                callback.onFail(null, ERROR_CODE_ILLEGAL_ARGUMENT, "Not in service");
            }
            return;
        }

        // A request with isStopPlay set counts the same as no request; both fail with the
        // service-state code and the recorded message tells them apart.
        if (mHmcpRequest == null || mHmcpRequest.isStopPlay) {
            String message = mHmcpRequest == null ? "mHmcpRequest is null" : "mHmcpRequest.isStopPlay is true";
            LogUtils.d(TAG, FILTER_TAG + message);
            CountlyUtil.recordEvent("12630", message);
            if (callback != null) {
                callback.onFail(null, ERROR_CODE_ILLEGAL_SERVICE_STATA, "Not in service");
            }
            return;
        }

        // A running download is neither restarted nor merged: the caller only gets onDownloading,
        // and the new list is not used.
        if (isRunning()) {
            LogUtils.d(TAG, FILTER_TAG + " " + "Download task already running");
            if (callback != null) {
                callback.onDownloading();
            }
            return;
        }

        // A null mode falls back to NORMAL for both the inner task and its callback.
        if (mode == null) {
            mode = DownloadMode.NORMAL;
        }

        // This test comes after the service checks, so an empty list on a stopped service reports
        // the service error instead.
        if (cloudFiles == null || cloudFiles.isEmpty()) {
            LogUtils.d(TAG, FILTER_TAG + " " + "Download file list is null or length is 0");
            if (callback != null) {
                callback.onFail(null, ERROR_CODE_ILLEGAL_ARGUMENT, "File list is null");
            }
            return;
        }

        List<CloudFile> cloudFileList = new ArrayList<>();

        // Files are sorted one by one without stopping at a rejection. For example, with three
        // files where one is not HTTP, that one gets onDownloadFail and the other two go on.
        for (CloudFile cloudFile : cloudFiles) {
            if (cloudFile.getOperationMode() == CloudFileProtocol.HTTP) {
                cloudFileList.add(cloudFile);
            } else {
                String failMessage = "The file operation mode: " + cloudFile.getOperationMode() + " is not support";
                LogUtils.d(TAG, FILTER_TAG + " " + failMessage);
                if (callback != null) {
                    callback.onDownloadFail(cloudFile, ERROR_CODE_ILLEGAL_ARGUMENT, failMessage);
                }

            }
        }

        // If every file was rejected, onFinish(null) ends the call and the inner task is never
        // started.
        if (cloudFileList.isEmpty()) {
            LogUtils.d(TAG, FILTER_TAG + " " + "Download task is finish");
            if (callback != null) {
                callback.onFinish(null);
            }
            return;
        }

        mDownloadTask.execute(cloudFileList, mode, callback);

    }

    @Override
    public void cancelDownload(CloudFile cloudFile, CancelCallback callback) {

        // With nothing running, the cancel counts as done: the caller gets onCanceled with the
        // given file, or an empty list when the file is null.
        if (mDownloadTask == null || !mDownloadTask.isRunning()) {
            LogUtils.d(TAG, FILTER_TAG + "download task is not running, nothing to cancel");
            if (callback != null) {
                ArrayList<CloudFile> list = new ArrayList<>();
                if (cloudFile != null) {
                    list.add(cloudFile);
                }
                callback.onCanceled(list);
            }
            return;
        }

        String cancelMessage = " file=" + cloudFile;

        // A null file is logged as a cancel of the whole task and is passed to the inner task as
        // null.
        if (cloudFile == null) {
            cancelMessage = "cancel video download" + " task";
        }

        LogUtils.d(TAG, FILTER_TAG + cancelMessage);
        CountlyUtil.recordEvent("12642", cancelMessage);

        // Only a non-null file is validated: it must use HTTP and have a non-empty name before the
        // inner cancel is called.
        if (cloudFile != null) {
            if (cloudFile.getOperationMode() != CloudFileProtocol.HTTP) {
                String failMessage = cloudFile.getOperationMode() + " is not support";
                LogUtils.d(TAG, FILTER_TAG + "cancel fail: " + failMessage);
                if (callback != null) {
                    callback.onCancelFail(cloudFile, ERROR_CODE_ILLEGAL_ARGUMENT, failMessage);
                }
                return;
            }

            if (TextUtils.isEmpty(cloudFile.getName())) {
                LogUtils.d(TAG, FILTER_TAG + "cancel fail: " + "name is null");
                if (callback != null) {
                    callback.onCancelFail(cloudFile, ERROR_CODE_ILLEGAL_ARGUMENT, "name is null");
                }
                return;
            }
        }

        // The wrapper logs the canceled files as "a, b, " and records one success event before
        // handing the same list to the caller.
        mDownloadTask.cancelDownload(cloudFile, new CancelCallback() {
            @Override
            public void onCanceled(List<CloudFile> cloudFiles) {
                StringBuffer stringBuffer = new StringBuffer();

                for (CloudFile file : cloudFiles) {
                    stringBuffer.append(file);
                    stringBuffer.append(", ");
                }
                LogUtils.d(TAG, FILTER_TAG + "cancel success: " + stringBuffer);
                CountlyUtil.recordEvent("12643", "cancel success");
                if (callback != null) {
                    callback.onCanceled(cloudFiles);
                }
            }

            @Override
            public void onCancelFail(CloudFile cloudFile, int errCode, String desc) {
                String message = "cancel fail, file=" + cloudFile + "; message=" + desc;
                LogUtils.d(TAG, FILTER_TAG + message);
                CountlyUtil.recordEvent("12643", message);
                if (callback != null) {
                    callback.onCancelFail(cloudFile, errCode, desc);
                }
            }
        });
    }

    @Override
    public void updateFiles(CloudOperation mode, List<CloudFile> cloudFiles, final UpdateCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "update video download files");
        CountlyUtil.recordEvent("12644");
        // Only DOWNLOAD lists can be updated; any other mode, null included, fails with the
        // argument code.
        if (mode != CloudOperation.DOWNLOAD) {
            if (callback != null) {
                callback.onUpdateFail(ERROR_CODE_ILLEGAL_ARGUMENT, mode + " is not support");
            }
            return;
        }

        if (cloudFiles == null || cloudFiles.isEmpty()) {
            if (callback != null) {
                callback.onUpdateFail(ERROR_CODE_ILLEGAL_ARGUMENT, "Update file list is null or length is 0");
            }
            return;
        }

        mDownloadTask.updateFiles(mode, cloudFiles, new UpdateCallback() {
            @Override
            public void onUpdated(List<CloudFile> cloudFiles) {
                StringBuffer stringBuffer = new StringBuffer();
                // Each file is logged as " {file} ", so two files a and b give " {a}  {b} ".
                for (CloudFile cloudFile : cloudFiles) {
                    stringBuffer.append(" ");
                    stringBuffer.append("{");
                    stringBuffer.append(cloudFile);
                    stringBuffer.append("}");
                    stringBuffer.append(" ");
                }

                String message = "list updated: " + stringBuffer;
                LogUtils.d(TAG, FILTER_TAG + message);
                CountlyUtil.recordEvent("12645", "success; " + stringBuffer);
                if (callback != null) {
                    callback.onUpdated(cloudFiles);
                }
            }

            @Override
            public void onUpdateFail(int errCode, String desc) {
                String message = "list updated fail: " + errCode + "-" + desc;
                LogUtils.d(TAG, FILTER_TAG + message);
                CountlyUtil.recordEvent("12645", "fail; message=" + desc);
                if (callback != null) {

                    callback.onUpdateFail(errCode, desc);
                }
            }
        });
    }

    @Override
    public void queryFiles(final QueryCallback callback) {
        LogUtils.d(TAG, FILTER_TAG + "query video files");
        CountlyUtil.recordEvent("12646");
        // Query has no checks of its own; cid and service state are left to the inner task.
        mDownloadTask.queryFiles(new QueryCallback() {
            @Override
            public void onQuery(List<CloudFile> cloudFiles) {
                StringBuffer stringBuffer = new StringBuffer();
                for (CloudFile cloudFile : cloudFiles) {
                    stringBuffer.append(" ");
                    stringBuffer.append("{");
                    stringBuffer.append(cloudFile);
                    stringBuffer.append("}");
                    stringBuffer.append(" ");
                }
                LogUtils.d(TAG, FILTER_TAG + "query video files result: " + stringBuffer);
                CountlyUtil.recordEvent("12647", "success; " + stringBuffer.toString());
                if (callback != null) {
                    callback.onQuery(cloudFiles);
                }
            }

            @Override
            public void onQueryFail(int errCode, String desc) {
                String message = errCode + "-" + desc;
                LogUtils.d(TAG, FILTER_TAG + "query video files result: " + message);
                CountlyUtil.recordEvent("12647", "false; " + message);

                if (callback != null) {
                    callback.onQueryFail(errCode, desc);
                }
            }
        });
    }

    @Override
    public void getWorkingFiles(CloudOperation mode, final WorkingFileCallback callback) {

        LogUtils.d(TAG, FILTER_TAG + "get files in video download");
        CountlyUtil.recordEvent("12648");
        // As in updateFiles, any mode but DOWNLOAD fails before the inner task is asked.
        if (mode != CloudOperation.DOWNLOAD) {
            String failMessage = mode + " is not support";
            LogUtils.d(TAG, FILTER_TAG + failMessage);
            if (callback != null) {
                callback.onWorkingFail(ERROR_CODE_ILLEGAL_ARGUMENT, failMessage);
            }
            return;
        }

        if (TextUtils.isEmpty(cid) && callback != null) {
            callback.onWorkingFail(ERROR_CODE_ILLEGAL_SERVICE_STATA, "Cid is null");
            return;
        }

        mDownloadTask.getWorkingFiles(mode, new WorkingFileCallback() {
            @Override
            public void onWorking(List<CloudFile> cloudFiles) {
                String message = "";
                // An empty list still counts as success and is logged with a fixed message in
                // place of file entries.
                if (cloudFiles.isEmpty()) {
                    message = "on file is working";
                } else {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (CloudFile cloudFile : cloudFiles) {
                        stringBuffer.append(" ");
                        stringBuffer.append("{");
                        stringBuffer.append(cloudFile);
                        stringBuffer.append("}");
                        stringBuffer.append(" ");
                    }
                    message = stringBuffer.toString();
                }
                LogUtils.d(TAG, FILTER_TAG + "working files: " + message);
                CountlyUtil.recordEvent("12649", "success; " + message);
                if (callback != null) {
                    callback.onWorking(cloudFiles);
                }
            }

            @Override
            public void onWorkingFail(int errCode, String desc) {
                String message = "get files in video download fail: message=" + desc;
                LogUtils.d(TAG, FILTER_TAG + message);
                CountlyUtil.recordEvent("12649", "fail; " + message);
                if (callback != null) {
                    callback.onWorkingFail(errCode, desc);
                }
            }
        });
    }

    @Override
    public void scanFile(String cid, final SearchCallback callback) {
        // The cid passed in is checked here, not the one stored by setCid.
        if (TextUtils.isEmpty(cid)) {
            LogUtils.d(TAG, FILTER_TAG + " " + "Scan file fail cause: cid is null");
            CountlyUtil.recordEvent("12630", "Scan file fail cause: cid is null");
            if (callback != null) {
                callback.onSearchFail(ERROR_CODE_ILLEGAL_SERVICE_STATA, "Cid is null");
            }
            return;
        }

        mDownloadTask.scanFile(cid, new SearchCallback() {
            @Override
            public void onSearched(List<CloudFile> cloudFiles) {

                // The result is passed to the caller first and logged after.
                if (callback != null) {
                    callback.onSearched(cloudFiles);

                    StringBuffer stringBuffer = new StringBuffer();
                    for (CloudFile file : cloudFiles) {
                        stringBuffer.append(file);
                        stringBuffer.append("; ");
                    }

                    // An empty result gives an empty buffer, which is logged as "no file".
                    String message = "search result: " + (TextUtils.isEmpty(stringBuffer.toString()) ? "no file" : stringBuffer.toString());
                    LogUtils.d(TAG, FILTER_TAG + " " + message);
                    CountlyUtil.recordEvent("12651", "success; " + message);
                }
            }

            @Override
            public void onSearchFail(int errCode, String desc) {
                String message = "Scan file fail cause: " + errCode + "-" + desc;
                LogUtils.d(TAG, FILTER_TAG + " " + message);
                CountlyUtil.recordEvent("12651", "fail; " + message);
                if (callback != null) {
                    callback.onSearchFail(errCode, desc);
                }
            }
        });
    }

    @Override
    public void keepAliveTimeUp() {
        mDownloadTask.keepAliveTimeUp();
    }

    @Override
    public void setUrl(String url) {
        mDownloadTask.setUrl(url);
    }

    @Override
    public void setCid(String cid) {
        // Kept for the checks in execute and getWorkingFiles, and also forwarded to the inner
        // task.
        this.cid = cid;
        mDownloadTask.setCid(cid);
    }

    @Override
    public void setConfig(DownloadConfig config) {
        mDownloadTask.setConfig(config);
    }

    @Override
    public void setHmcpRequest(HmcpRequest hmcpRequest) {
        // Kept so execute can test for a missing request or isStopPlay, and also forwarded.
        this.mHmcpRequest = hmcpRequest;
        mDownloadTask.setHmcpRequest(hmcpRequest);
    }

    @Override
    public void setWebSocketManager(IWebSocket iWebSocket) {
        mDownloadTask.setWebSocketManager(iWebSocket);
    }

    @Override
    public boolean isRunning() {
        return mDownloadTask.isRunning();
    }

    @Override
    public void pauseTask() {
        LogUtils.d(TAG, FILTER_TAG + "pause task");
        mDownloadTask.pauseTask();
    }

    @Override
    public boolean continueTask() {
        LogUtils.d(TAG, FILTER_TAG + "continue task");
        return mDownloadTask.continueTask();
    }

    @Override
    public void getTransferData(TransferDataCallback callback) {
        // A null callback returns early, so the inner task is never asked without a receiver for
        // the data.
        if (callback == null) {
            return;
        }

        mDownloadTask.getTransferData(callback);
    }

    @Override
    public DownloadMode getMode() {
        return mDownloadTask.getMode();
    }

    @Override
    public boolean checkHangUpData() {
        return mDownloadTask.checkHangUpData();
    }

    public void release() {
        // Passing null for both cancels any running task as a whole; if nothing runs, the early
        // branch returns and, with no callback, does nothing else. The context and request
        // references are dropped afterwards.
        cancelDownload(null, null);
        mContext = null;
        mHmcpRequest = null;
    }
}
