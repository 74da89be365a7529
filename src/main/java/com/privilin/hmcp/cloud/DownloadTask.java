/*
 * Downloads a queue of cloud files one at a time over a dedicated download web-socket, writing
 * each file to a temporary file and then renaming it into place. Public calls and socket callbacks
 * only post messages to DownloadHandler, so the state machine in mStatus is advanced on the single
 * "downloading" HandlerThread. For each file a JSON start order is sent and its ack checked for an
 * md5 and enough disk space; binary frames are then appended to the temp file until a finish ack
 * triggers an md5 check, rename, media scan and the next start order. Ack waits are guarded by the
 * inherited countdown with bounded resends, and stopTask is the single exit that tears down the
 * socket, stream and looper and then reports to the listener.
 */
package com.privilin.hmcp.cloud;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.utils.FileUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited countdown is armed with the text of the order being waited on; onTimeOut receives
 * that order back so it can be resent unchanged.
 */
public class DownloadTask extends CountDownTimerWrapper<String> implements ITask {
    private static final String TAG = "DownloadTask";
    /**
     * Default target directory for files whose InternalCloudFile has no path: the external storage
     * root followed by the standard Downloads folder and a trailing separator.
     */
    public static final String DOWNLOAD_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
    /**
     * rename by "CP_" + old_name
     */
    public static final String DOWNLOAD_FILE_NEW_NAME_PRE = "CP_";
    /**
     * JSON keys and values exchanged with the server: orders are built from these by getStartOrder
     * and getCancelOrder, and acks are read with them by getOrderBean.
     */
    private static final String KEY_ORDER_TYPE_DOWNLOAD = "download_image";
    private static final String KEY_ORDER_TYPE_UPLOAD = "upload_image";
    private static final String KEY_ORDER_TYPE = "type";
    private static final String KEY_ORDER_CODE = "code";
    private static final String KEY_ORDER_FILE_NAME = "fileName";
    private static final String KEY_ORDER_FILE_SIZE = "fileSize";
    private static final String KEY_ORDER_FILE_MD5 = "md5sum";
    private static final String KEY_ORDER_FILE_BID = "bid";
    private static final String KEY_ORDER_FILE_CID = "cid";
    private static final String KEY_ORDER_FILE_CLOUD_PATH = "filePath";
    private static final String KEY_ORDER_FILE_TYPE = "mimeType";
    private static final String KEY_ORDER_CODE_START = "start";
    private static final String KEY_ORDER_CODE_ERROR = "error";
    private static final String KEY_ORDER_CODE_CANCEL = "cancel";

    /**
     * Base segment size in bytes; getFileSegmentSize multiplies it by the configured coefficient,
     * capped at FILE_SEGMENT_COEFFICIENT.
     */
    private static final int FILE_SEGMENT_SIZE = 1024;
    /**
     * Reconnect attempts outside the DOWNLOADING state are limited to this count and spaced by
     * RECONNECT_WEB_SOCKET_INTERVAL milliseconds.
     */
    private static final int RECONNECT_WEB_SOCKET_MAX = 10;
    private static final int RECONNECT_WEB_SOCKET_INTERVAL = 2500;
    /**
     * allow five times while cancel order resend by retry count is over max, can't receive ack
     */
    private static final int SEND_END_ORDER_MAX = 5;
    /**
     * allow five times while start order resend by retry count is over max, can't receive ack
     */
    private static final int SEND_START_ORDER_MAX = 5;
    /**
     * Upper bound on the segment multiplier, so the largest segment is 1024 * 4 = 4096 bytes.
     */
    private static final int FILE_SEGMENT_COEFFICIENT = 4;
    /**
     * this timeout mean receive next message of download timeout, not reset pipe
     */
    private static final int FILE_SEGMENT_RECEIVE_TIMEOUT = 30 * 1000;
    /**
     * Message codes handled by DownloadHandler; every state change is driven by one of these being
     * posted to the handler thread.
     */
    private static final int MSG_STOP = 101;
    private static final int MSG_SEND_START_ORDER = 102;
    private static final int MSG_DOWNLOAD_FILE = 103;
    private static final int MSG_DOWNLOAD_ERROR = 104;
    private static final int MSG_CREATE_SOCKET = 105;
    private static final int MSG_DOWNLOADING = 106;
    private static final int MSG_TASK_COMPLETE = 107;
    private static final int MSG_SEND_CANCEL_ORDER = 108;
    private static final int MSG_ORDER_ACK = 109;
    private static final int MSG_FILE_RECEIVE_TIMEOUT = 110;

    /**
     * Static, so constructing a new task quits the previous handler's looper; every instance then
     * posts to the most recently created handler, whose inner-class dispatch acts on the instance
     * that created it. Set to null by stopTask, after which the send helpers fall back to calling
     * error directly.
     */
    private static DownloadHandler mHandler = null;
    private IWebSocket mWebSocket;
    /**
     * Pending queue; the head entry is the file in progress and is removed only after a successful
     * finish ack or when it is skipped as invalid.
     */
    private List<InternalCloudFile> mDownloadFiles;
    private IWorkListener mListener;
    private CloudFileConfig mConfig; // 云配置信息
    /**
     * The file whose orders are in flight; its md5 and fileSize are filled in from the start ack
     * and later used for the md5 check and the statistics event.
     */
    private InternalCloudFile mCurrentHandleFile;
    private HandlerThread handlerThread;
    /**
     * Wraps the temporary file being written for the current file together with its final name and
     * target directory.
     */
    private HmFile mDownFile;
    /**
     * Set when the start ack is accepted, so the reported download_cost covers the time from that
     * ack to the finish ack.
     */
    private long mStartTime;
    private int fileSegmentSize = FILE_SEGMENT_SIZE;
    private int uploadInterval = 100; // ms
    /**
     * cache, cacheLength and cacheSize are derived in the constructor from the config; cacheSize
     * starts at 1 and becomes 1 * getFileCacheSize().
     */
    private ArrayList<byte[]> cache;
    private int cacheLength;
    private int cacheSize = 1; // mb
    private FileOutputStream mOutputStream = null; // use download file output stream process download data
    /**
     * Timeout resend counters, checked before incrementing in allowResendStartOrder and
     * allowResendEndOrder.
     */
    private int sendStartOrderCount = 0;
    private int sendCancelOrderCount = 0;
    /**
     * Counts reconnects scheduled by onDisconnect, checked against RECONNECT_WEB_SOCKET_MAX.
     */
    private int mReconnectSocketCount = 0; // reconnect download web-socket count

    /**
     * Null until start or stopTask assigns it; IDLE is reached only through stopTask.
     */
    private DownloadTaskStatus mStatus;

    /**
     * Derives the segment, interval and cache sizes from the config and starts the handler thread
     * that all later work runs on.
     */
    DownloadTask(IWebSocket webSocket, CloudFileConfig config) {
        mWebSocket = webSocket;
        mConfig = config;
        // fileSegmentSize still holds its initial 1024 here, which getFileSegmentSize uses as the
        // base; e.g. a coefficient of 3 gives 3072.
        fileSegmentSize = getFileSegmentSize(config.getFileSegmentCoefficient());
        uploadInterval = getUploadInterval(mConfig.getFileSegmentCoefficient());
        // Example: a config cache size of 8 gives cacheSize 8, and with a 1024-byte segment
        // getCacheLength returns 8 * 1024 / 1024 = 8.
        cacheSize = cacheSize * mConfig.getFileCacheSize();
        cacheLength = getCacheLength(fileSegmentSize, cacheSize);
        LogUtils.d(TAG, "cloud-file: fileSegmentSize:" + fileSegmentSize + "; uploadInterval:" + uploadInterval);
        cache = new ArrayList<>();
        handlerThread = new HandlerThread("downloading");
        handlerThread.start();

        // Shuts down the looper of a handler left by an earlier instance before replacing the
        // shared static field.
        if (mHandler != null) {
            mHandler.getLooper().quit();
            mHandler = null;
        }
        mHandler = new DownloadHandler(handlerThread.getLooper());
    }

    /**
     * Only the two states that wait on an order ack resend; any other state means no timer should
     * be running, so the task is stopped.
     */
    @Override
    protected void onTimeOut(String order) {
        if (mStatus == DownloadTaskStatus.START_ORDER_SEND || mStatus == DownloadTaskStatus.DOWNLOAD_CANCEL_SEND) {
            // An empty order cannot be resent, so the wait ends with a stop instead of a retry.
            if (TextUtils.isEmpty(order)) {
                String log;
                if (mStatus == DownloadTaskStatus.START_ORDER_SEND) {
                    log = "start order is empty when onTimeOut";
                } else {
                    log = "cancel order is empty when onTimeOut";
                }
                CountlyUtil.recordErrorEvent(log);
                sendStopMessage(log);
                LogUtils.e(TAG, "cloud-file: " + log);
            } else {
                String log;
                boolean retry;
                if (mStatus == DownloadTaskStatus.START_ORDER_SEND) {
                    retry = allowResendStartOrder();
                } else {
                    retry = allowResendEndOrder();
                }
                // With a maximum of 5, the first five timeouts resend and the sixth stops the
                // task.
                if (retry) {
                    if (mStatus == DownloadTaskStatus.START_ORDER_SEND) {
                        log = "start order ack is timeout and retry, retry count:" + sendStartOrderCount;
                    } else {
                        log = "cancel order ack is timeout and retry, retry count:" + sendCancelOrderCount;
                    }
                    LogUtils.d(TAG, "cloud-file: " + log);
                    // The timer is re-armed only when the order was actually written; otherwise
                    // sendOrder has already posted MSG_CREATE_SOCKET, and the connect callback
                    // resends the start order while the state is still START_ORDER_SEND.
                    if (sendOrder(order)) {
                        startTimeCountDown(mConfig.getAckTimeout(), order);
                    }
                } else {
                    if (mStatus == DownloadTaskStatus.START_ORDER_SEND) {
                        log = "start order ack retry over max, and time out";
                    } else {
                        log = "cancel order ack retry over max, and time out";
                    }
                    CountlyUtil.recordErrorEvent(log);
                    sendStopMessage(log);
                    LogUtils.d(TAG, "cloud-file: " + log);
                }
            }
        } else {
            // Reached for states such as DOWNLOADING or IDLE, where no ack timer is expected.
            String log = "unknow download status when onTimeOut, mStatus=" + mStatus;
            CountlyUtil.recordErrorEvent(log);
            sendStopMessage("Download stop by internal error");
            LogUtils.e(TAG, "cloud-file: download status is wrong when onTimeOut, mStatus=" + mStatus);
        }
    }

    /**
     * The listener is stored before the empty-list check so that the stop posted for an empty or
     * null list still reaches it through onStop.
     */
    @Override
    public void start(List<InternalCloudFile> downloadFileList, IWorkListener listener) {
        mListener = listener;
        if (downloadFileList == null || downloadFileList.size() == 0) {
            LogUtils.d(TAG, "cloud-file: " + "file list is null or size = 0");
            sendStopMessage("file list is null or size = 0");
            return;
        }
        // The caller's list is copied into mDownloadFiles, so later removals here do not touch the
        // caller's list.
        setStatus(DownloadTaskStatus.INIT);
        if (mDownloadFiles == null) {
            mDownloadFiles = new ArrayList<>();
        } else {
            mDownloadFiles.clear();
        }
        mDownloadFiles.addAll(downloadFileList);
        // After stopTask the handler is null, so calling start again on the same instance goes to
        // error instead of sending an order.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
        } else {
            error("mHandler is null, while send start order");
        }
    }

    @Override
    public void stop() {
        LogUtils.e(TAG, "cloud-file: " + "stop called");
        sendStopMessage("stop called");
    }

    public void cancel() {
        LogUtils.e(TAG, "cloud-file: " + "cancel called");
        sendCancelMessage("cancel called");
    }

    /**
     * Because mStatus is null before start, and null is not IDLE, a freshly constructed task also
     * reports true.
     */
    @Override
    public boolean isRunning() {
        return mStatus != DownloadTaskStatus.IDLE;
    }

    /**
     * Only logs the current state; the returned value is the constant 0 whatever mStatus holds.
     */
    @Override
    public int getStatus() {
        LogUtils.d(TAG, "cloud-file: download task status: " + mStatus);
        return 0;
    }

    /**
     * Order ack message
     *
     * @param ack download ack message
     */
    void orderAckDispatcher(String ack) {
        // Hands the raw text frame to the handler thread, so ack parsing and every state change
        // caused by it run in message order with the downloaded data.
        if (mHandler != null) {
            //MSG_ORDER_ACK
            Message message = mHandler.obtainMessage();
            message.what = MSG_ORDER_ACK;
            message.obj = ack;
            mHandler.sendMessage(message);
        } else {
            error("mHandler is null, while ordr ack:" + ack);
        }
    }

    /**
     * Runs on the handler thread; validates an ack, cancels the pending ack timer and advances the
     * state machine according to mStatus and the ack's code.
     */
    private void internalOrderAckDispatcher(String ack) {
        if (TextUtils.isEmpty(ack)) {
            sendStopMessage("Download taks is stop by internal error");
            String log = "order ack is null when mStatus=" + mStatus;
            CountlyUtil.recordErrorEvent(log);
            LogUtils.e(TAG, "cloud-file: " + log);
            return;
        }
        // Text frames that contain neither the download type nor "ignore" are dropped without
        // touching the ack timer, so an unrelated message cannot end a pending wait.
        if (!ack.contains(KEY_ORDER_TYPE_DOWNLOAD) && !ack.contains("ignore")) {
            LogUtils.e(TAG, "cloud-file: not download message :" + ack);
            return;
        }
        // The timer is cancelled before parsing, so every exit below either re-arms a wait or
        // stops the task.
        cancelTimeCountDown();
        LogUtils.d(TAG, "cloud-file: receiver order ack: " + ack);
        AckOrderBean orderBean = getOrderBean(ack);
        if (orderBean == null) {
            String msg = "json parse error: " + ack;
            LogUtils.e(TAG, "cloud-file: " + msg);
            sendStopMessage(msg);
        } else {
            // An "ignore" reply posts a stop carrying the server's message; processing continues
            // below and the stop runs later on this same thread.
            if (TextUtils.equals(orderBean.type, "ignore")) {
                sendStopMessage(orderBean.message);
            }
            // The stop reason takes the form cid-code[message]; e.g. cid "7", code "e2" and
            // message "busy" give "7-e2[busy]", and with an empty cid just "e2[busy]".
            if (orderBean.isDownloadError()) {
                StringBuffer reason = new StringBuffer();
                if (mConfig != null) {
                    if (!TextUtils.isEmpty(mConfig.cid)) {
                        reason.append(mConfig.cid);
                        reason.append("-");
                    }
                }
                reason.append(orderBean.code);
                reason.append("[").append(orderBean.message).append("]");
                LogUtils.e(TAG, "cloud-file: download message is error:" + reason.toString());
                sendStopMessage(reason.toString());
                return;
            }

            // While waiting on a start ack, only a ready reply with a non-empty md5 and enough
            // free space moves on to ackStartOrder; every other reply stops the task.
            if (mStatus == DownloadTaskStatus.START_ORDER_SEND) {
                if (orderBean.isDownloadReady()) {
                    LogUtils.i(TAG, "cloud-file: Response: download file is ready:" + ack);
                    // The md5 is stored on the current file so checkDownloadFile can compare it
                    // with the hash of the written data after the finish ack.
                    if (!TextUtils.isEmpty(orderBean.md5sum)) {
                        mCurrentHandleFile.md5 = orderBean.md5sum;
                        // isDiskEnough also copies a positive fileSize onto the current file,
                        // where it is reported in the completion event.
                        if (isDiskEnough(orderBean.fileSize)) {
                            ackStartOrder();
                        } else {
                            sendStopMessage("There's not enough disk space available to download target file: " + ack);
                        }
                    } else {
                        sendStopMessage("Response: md5 error:" + ack);
                    }
                } else {
                    sendStopMessage("Response: code error:" + ack);
                }
            } else if (orderBean.isDownloadFinish()) {
                ackDownloadFinish();
            } else if (orderBean.isDownloadCancel()) {
                setStatus(DownloadTaskStatus.DOWNLOAD_CANCEL_ACK);
                delIncompleteFile();
                sendStopMessage("Response: cancel download task success, " + ack);
            } else {
                String log = "internal error, mStatus: " + mStatus + ", payload: " + ack;
                LogUtils.d(TAG, "cloud-file: " + log);
                sendStopMessage("internal error:" + log);
            }
        }
    }

    /**
     * delete uncompleted download file
     */
    private void delIncompleteFile() {
        // Deletes the temp file unless the task is in INIT, where no data was written yet, or
        // DOWNLOAD_FINISH, where the file has already been verified and renamed.
        if (mDownFile == null) {
            LogUtils.e("cloud-file: ", "delete incomplete download file is null");
            return;
        }
        if (mStatus == DownloadTaskStatus.INIT || mStatus == DownloadTaskStatus.DOWNLOAD_FINISH) {
            LogUtils.e("cloud-file: ", "no need to delete incomplete download file: " + mDownFile.getName());
        } else {
            LogUtils.e("cloud-file: ", "delete:" + mDownFile.getName());
            mDownFile.delete();
        }
    }

    /**
     * Fails on a negative size; a size of zero only requires the fixed reserve to be free.
     */
    private boolean isDiskEnough(int fileSize) {
        if (fileSize > 0) {
            mCurrentHandleFile.fileSize = fileSize;
        }
        // Example: 10,000 free blocks of 4096 bytes is 40,960,000 bytes; minus a 1,000,000-byte
        // file leaves 39,960,000, below the 52,428,800-byte reserve, so the result is false.
        if (fileSize < 0) return false;
        try {
            String storageState = Environment.getExternalStorageState();
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long available = statfs.getAvailableBlocks();
            long blockSize = statfs.getBlockSize();
            // check rom storage at least 50M
            long remain = 1024 * 1024 * 50;
            boolean diskEnough = false;
            if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                // The check only passes when external storage reports MEDIA_MOUNTED; any other
                // state, or an exception from StatFs, yields false.
                available = available * blockSize - fileSize;
                if (available - remain > 0) {
                    diskEnough = true;
                }
            }
            return diskEnough;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hashes the temp file and compares it with the md5 from the start ack; a missing current file
     * or md5 always fails.
     */
    private boolean checkDownloadFile() {
        if (mCurrentHandleFile != null && !TextUtils.isEmpty(mCurrentHandleFile.md5)) {
            String localMd5 = FileUtil.getFileMd5(mDownFile.getFile());
            LogUtils.i(TAG, "cloud-file: remote md5:" + mCurrentHandleFile.md5 + "download file md5:" + localMd5);
            return TextUtils.equals(mCurrentHandleFile.md5, localMd5);
        } else {
            LogUtils.e(TAG, "cloud-file: file or md5 is null");
            return false;
        }
    }

    /**
     * Runs once the start ack is accepted; enters START_ORDER_ACK, which saveDatas requires before
     * it writes any binary data.
     */
    private void ackStartOrder() {
        mStartTime = System.currentTimeMillis();
        setStatus(DownloadTaskStatus.START_ORDER_ACK);
        if (mWebSocket == null) {
            LogUtils.d(TAG, "cloud-file: web-socket is null, to download task is stop");
            sendStopMessage("web-socket is null, to download task is stop");
            return;
        }
        // If the download socket is not connected, MSG_CREATE_SOCKET opens it and onConnect in
        // START_ORDER_ACK posts MSG_DOWNLOAD_FILE.
        boolean downloadWSActive = mWebSocket.isConnect(WebSocketManager.WebSocketType.TYPE_DOWNLOAD);
        if (mHandler != null) {
            if (downloadWSActive) {
                mHandler.sendEmptyMessage(MSG_DOWNLOAD_FILE);
            } else {
                mHandler.sendEmptyMessage(MSG_CREATE_SOCKET);
            }
        } else {
            error("mHandler is null, while ack start order");
        }
    }

    /**
     * Completes one file: closes the stream, verifies the md5, renames and scans the file, records
     * statistics, removes the file from the queue and posts the next start order.
     */
    private void ackDownloadFinish() {
        if (mCurrentHandleFile == null) {
            error("mCurrentHandleFile = null");
            return;
        }
        // The stream must be closed before hashing so that all written bytes are on disk; a failed
        // close posts an error but the md5 check still runs.
        try {
            // close file output stream
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorMessage("Response: download finish but OutputStream close failed :" + mCurrentHandleFile.getName());
        }
        // A mismatch goes through error, which deletes the temp file and reports onError instead
        // of onSuccess.
        boolean filePass = checkDownloadFile();
        if (!filePass) {
            error("check file md5 not pass");
            return;
        }
        //modify Media lib to avoid same name
        try {
            // Rename or media-scan failures are only logged; the file still counts as downloaded.
            updatePhotoMedia(mDownFile, CloudFileManager.getInstance().getContext());
        } catch (Exception e) {
            LogUtils.e(TAG, "cloud-file: update photo fail");
            e.printStackTrace();
        }
        // Example: an ack accepted at 1000 ms and a finish at 4500 ms give a download_cost of
        // 3500.
        long cost = System.currentTimeMillis() - mStartTime;
        LogUtils.d(TAG, "cloud-file: file download finish, cost time: " + cost);
        JSONObject json = new JSONObject();
        try {
            json.put("file_name", mCurrentHandleFile.getName());
            json.put("file_md5", mCurrentHandleFile.md5);
            json.put("file_size", mCurrentHandleFile.fileSize);
            json.put("download_cost", cost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("12617", json.toString());
        // Removes the queue head, which is the file just finished, so the next start order picks
        // the following file.
        if (hasNextFile()) {
            LogUtils.d(TAG, "cloud-file: downloaded file success: " + mCurrentHandleFile.toString());
            mDownloadFiles.remove(0);
        }
        // DOWNLOAD_FINISH keeps delIncompleteFile from deleting until the next start order
        // replaces mDownFile.
        setStatus(DownloadTaskStatus.DOWNLOAD_FINISH);
        if (mListener != null) {
            mListener.onSuccess(mCurrentHandleFile.copy());
        }
        // With an empty queue, sendStartOrder posts MSG_TASK_COMPLETE, which ends the task through
        // complete.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
        } else {
            error("mHandler is null, while ack Download file finish and start next");
        }
    }

    /**
     * Moves the finished temp file to its final name with the CP_ prefix and asks the media
     * scanner to index it.
     */
    private void updatePhotoMedia(HmFile hmFile, Context context) {
        if (hmFile == null || hmFile.getFile() == null || context == null) {
            LogUtils.e(TAG, "cloud-file: updatePhotoMedia error file or context null");
            return;
        }
        //rename model by add CP_
        File newFile = new File(hmFile.getFile().getParent(), DOWNLOAD_FILE_NEW_NAME_PRE + hmFile.getName());
        // Example: name "a.jpg" with path /sdcard/Download turns the temp file
        // /sdcard/Download/cm_file.tmp into /sdcard/Download/CP_a.jpg; the rename result is not
        // checked and rename_success records whether the new file exists afterwards.
        hmFile.renameTo(newFile);
        LogUtils.i(TAG, "cloud-file: rename from:" + hmFile.toString() + ", to:" + newFile.toString());
        String error = null;
        JSONObject json = new JSONObject();
        try {
            json.put("type", "donwload");
            json.put("action", "save picture");
            json.put("file_name", newFile.getPath());
            json.put("file_size", newFile.length());
            json.put("rename_success", newFile.exists());
            CountlyUtil.recordEvent("12617", json.toString());
        } catch (JSONException e) {
            error = "crash when donwnload file rename: " + Log.getStackTraceString(e);
        } catch (Exception e) {
            error = "crash when donwnload file rename: " + Log.getStackTraceString(e);
        }
        if (!TextUtils.isEmpty(error)) {
            CountlyUtil.recordErrorEvent(error);
        }

        //send scan broadcast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the file is scanned through MediaScannerConnection; older releases
            // broadcast a scan intent instead.
            MediaScannerConnection.scanFile(context, new String[]{newFile.getAbsolutePath()}, null, null);
        } else {
            Intent intent;
            // A directory triggers a MEDIA_MOUNTED broadcast for the whole external storage
            // addressed to the media provider's receiver, and a file gets
            // ACTION_MEDIA_SCANNER_SCAN_FILE.
            if (newFile.isDirectory()) {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(newFile));
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * Pairs the fixed temp file cm_file.tmp in the target directory with the final name and the
     * md5 known when it was created; once releaseFile has run, every file operation returns false.
     */
    class HmFile {
        /**
         * Every download writes to this same name in its target directory, so downloads into the
         * same directory reuse one temp path.
         */
        private String tempFile = "cm_file.tmp";
        private String path;
        private File file;
        private String name;
        private String romMd5;

        public HmFile(String path, String name, String md5) {
            this.path = path;
            this.name = name;
            this.romMd5 = md5;
            file = new File(path, tempFile);
        }

        /**
         * Prepares the target directory and clears any old temp entry before a new stream is
         * opened on it.
         */
        public void init() {
            if (file == null) return;
            // mkdirs creates the parent directories and the temp path itself as an empty
            // directory; the delete below removes that entry, or an old temp file, leaving the
            // parents in place.
            file.mkdirs();
            if (file.exists()) {
                file.delete();
            }
        }

        public String getRomMd5() {
            return romMd5;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public File getFile() {
            return file;
        }

        public boolean delete() {
            if (file == null) return false;
            return file.delete();
        }

        public boolean renameTo(File newFile) {
            if (file == null) return false;
            return file.renameTo(newFile);
        }

        public boolean exists() {
            if (file == null) return false;
            return file.exists();
        }

        public void releaseFile() {
            file = null;
        }
    }

    /**
     * Lifecycle: INIT, START_ORDER_SEND and START_ORDER_ACK, then DOWNLOADING on the first data
     * frame and DOWNLOAD_FINISH after a verified file, looping back to START_ORDER_SEND for each
     * file; a cancel goes through DOWNLOAD_CANCEL_SEND and DOWNLOAD_CANCEL_ACK, and every exit
     * ends in IDLE.
     */
    enum DownloadTaskStatus {
        IDLE,
        INIT,
        START_ORDER_SEND,
        START_ORDER_ACK,
        WEB_SOCKET_CREATE,
        DOWNLOADING,
        DOWNLOAD_CANCEL_SEND,
        DOWNLOAD_CANCEL_ACK,
        DOWNLOAD_FINISH
    }

    /**
     * The send helpers post to the handler thread; once stopTask has cleared the handler they call
     * error directly on the caller's thread instead.
     */
    private void sendDownloadBytesMessage(byte[] bytes) {
        if (mHandler != null) {
            Message m = mHandler.obtainMessage();
            m.what = MSG_DOWNLOADING;
            m.obj = bytes;
            mHandler.sendMessage(m);
        } else {
            error("mHandler is null, while downloading bytes");
        }
    }

    private void sendCancelMessage(String message) {
        if (mHandler != null) {
            Message m = mHandler.obtainMessage();
            m.what = MSG_SEND_CANCEL_ORDER;
            m.obj = message;
            mHandler.sendMessage(m);
        } else {
            error("mHandler is null, while send cancel message:" + message);
        }
    }

    private void sendStopMessage(String message) {
        if (mHandler != null) {
            Message m = mHandler.obtainMessage();
            m.what = MSG_STOP;
            m.obj = message;
            mHandler.sendMessage(m);
        } else {
            error("mHandler is null, while send stop message:" + message);
        }
    }

    private void sendErrorMessage(String message) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DOWNLOAD_ERROR;
            msg.obj = message;
            mHandler.sendMessage(msg);
        } else {
            error("mHandler is null, while send error message:" + message);
        }
    }

    /**
     * stop, complete and error each call stopTask with one flag set, choosing which listener
     * callback fires; only error deletes the incomplete file first.
     */
    private void stop(String reason) {
        String msg = "download is stop: " + reason;
        LogUtils.d(TAG, "cloud-file: " + msg);
        stopTask(reason, false, true, false);
    }

    private void complete() {
        LogUtils.d(TAG, "cloud-file: " + "download is complete");
        stopTask("download is complete", true, false, false);
    }

    private void error(String reason) {
        String msg = "download is error: " + reason;
        LogUtils.e(TAG, "cloud-file: " + msg);
        delIncompleteFile();
        stopTask(reason, false, false, true);
    }

    /**
     * Single teardown path: cancels the ack timer, disconnects the download socket, closes the
     * stream, drops pending messages, quits the looper, resolves the temp file, sets IDLE and
     * reports to the listener once before releasing it.
     */
    private void stopTask(String reason, boolean isComplete, boolean isStop, boolean isError) {
        LogUtils.d(TAG, "cloud-file: download task is stop");
        cancelTimeCountDown();
        if (mWebSocket != null) {
            mWebSocket.disconnect2Download();
        }
        // The snapshot handed to onStop still includes the file in progress, because the queue
        // head is removed only after a verified finish.
        List<InternalCloudFile> leftFiles = mDownloadFiles == null ? null : new ArrayList<>(mDownloadFiles);
        if (mDownloadFiles != null) {
            mDownloadFiles.clear();
            mDownloadFiles = null;
        }
        try {
            // close download file output stream
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Pending messages are discarded before the looper quits, so nothing queued earlier runs
        // after teardown.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // release resource
            mHandler.getLooper().quit();
            mHandler = null;
        }
        mWebSocket = null;
        // A stop during DOWNLOADING hands the temp file to handleTempFile, which keeps it only if
        // its md5 already matches; in other states the reference is just released.
        if (mStatus == DownloadTaskStatus.DOWNLOADING) {
            handleTempFile(mDownFile);
        } else {
            if (mDownFile != null) {
                mDownFile.releaseFile();
            }
            mDownFile = null;
        }
        // The status becomes IDLE before the callbacks, so isRunning is false while the listener
        // runs.
        setStatus(DownloadTaskStatus.IDLE);
        // The listener is cleared afterwards, so a second stopTask call reaches no callback.
        if (mListener != null) {
            if (isComplete) {
                mListener.onFinish(null);
            }
            if (isStop) {
                mListener.onStop(0, reason, leftFiles);
            }
            if (isError) {
                if (mCurrentHandleFile != null) {
                    mListener.onError(mCurrentHandleFile.copy(), reason);
                } else {
                    mListener.onError(null, reason);
                }
            }
        }
        mListener = null;
    }

    /**
     * Resolves a temp file left by a stop during DOWNLOADING: it is kept if its hash equals the
     * md5 recorded at creation and deleted otherwise.
     */
    private void handleTempFile(final HmFile tempFile) {
        if (tempFile != null && tempFile.getFile() != null) {
            if (TextUtils.isEmpty(tempFile.getName())) return;
            if (tempFile.exists()) {
                // The hash runs on a separate thread, since the handler's looper has just been
                // quit and hashing a large file takes time.
                new Thread() {
                    @Override
                    public void run() {
                        // Without a known md5 there is nothing to verify against, so the file is
                        // deleted.
                        if (!TextUtils.isEmpty(tempFile.getRomMd5())) {
                            String localMd5 = FileUtil.getFileMd5(tempFile.getFile());
                            LogUtils.i(TAG, "cloud-file: remote md5:" + tempFile.getRomMd5() + "download file md5:" + localMd5);
                            if (!TextUtils.equals(tempFile.getRomMd5(), localMd5)) {
                                boolean delete = tempFile.delete();
                                LogUtils.d(TAG, "cloud-file: dele temp file is " + delete);
                            } else {
                                LogUtils.d(TAG, "cloud-file: download file is complete when stop task");
                            }
                        } else {
                            boolean delete = tempFile.delete();
                            LogUtils.d(TAG, "cloud-file: dele temp file is " + delete);
                        }
                        tempFile.releaseFile();
                    }
                }.start();
            } else {
                LogUtils.d(TAG, "cloud-file: temp file is not exists");
            }
        }
    }

    private void createPipe() {
        // add act 1
        String url = mConfig.url + "&act=1&proto=5";
        LogUtils.i("cloud-file: ", "connect 2 download url:" + url);
        // Opens the download socket; the callbacks below route frames and connection changes back
        // into the handler thread.
        mWebSocket.connect2Download(url, new WebSocketManager.SimpleTransmissionConnectionHandler() {
            @Override
            public void onHeartBeatSuccess() {

            }

            @Override
            public void onConnect(boolean isReconnection) {
                LogUtils.d(TAG, "cloud-file: " + "download web-socket is connect");
                // A connect that completes after the task has stopped is ignored.
                if (mStatus == DownloadTaskStatus.IDLE) {
                    String msg = "download web-socket is connect" +
                            ", but task status is IDLE not run";
                    LogUtils.d(TAG, "cloud-file: " + msg);
                    return;
                }
                if (mHandler != null) {
                    // A connect while waiting on a start ack resends the whole start order through
                    // sendStartOrder, which prepares the head file again.
                    if (mStatus == DownloadTaskStatus.START_ORDER_SEND) {
                        mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
                    } else if (mStatus == DownloadTaskStatus.START_ORDER_ACK) {
                        mHandler.sendEmptyMessage(MSG_DOWNLOAD_FILE);
                    } else {
                        sendErrorMessage("can not resolve Download WS connect status:" + mStatus);
                    }
                } else {
                    CountlyUtil.recordErrorEvent("mHandler is null when " +
                            "download web-socket is connect");
                }
            }

            @Override
            public void onDisconnect(int code, String reason, boolean needReconnect) {
                boolean allowReconnect = false;
                // A server-error close defers to the listener's onHangUp; if it declines or there
                // is no listener, the task stops below.
                if (code == WebSocketConnectionHandler.CLOSE_SERVER_ERROR) {
                    String msg = "web-socket connect fail by server error: " + reason;
                    LogUtils.d(TAG, "cloud-file: " + msg);
                    if (mListener != null) {
                        allowReconnect = mListener.onHangUp();
                    }
                    msg = "is allow web-socket reconnect: " + allowReconnect;
                    LogUtils.d(TAG, "cloud-file: " + msg);
                } else {
                    // Losing the socket mid-transfer cannot be resumed, so it ends as an error,
                    // which deletes the partial file.
                    if (mStatus == DownloadTaskStatus.DOWNLOADING) {
                        sendErrorMessage("download ws disconnect:" + reason);
                        return;
                    } else {
                        // Example: with a maximum of 10, the first ten such disconnects each
                        // schedule a reconnect 2.5 s later and the eleventh stops the task.
                        if (mReconnectSocketCount < RECONNECT_WEB_SOCKET_MAX && mHandler != null) {
                            mReconnectSocketCount++;
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = MSG_CREATE_SOCKET;
                                mHandler.sendMessageDelayed(msg, RECONNECT_WEB_SOCKET_INTERVAL);
                            } else {
                                error("mHandler is null, while reconnect download websocket");
                            }
                            LogUtils.d(TAG, "cloud-file: WebSocket is not active when send start download " +
                                    "order, after " + (RECONNECT_WEB_SOCKET_INTERVAL / 1000f) +
                                    "s reconnect web-socket, reconnect count: " + mReconnectSocketCount);
                            CountlyUtil.recordErrorEvent("WebSocket is disconnect:" + reason);
                        } else {
                            String msg = "download task: reconnect download ws over max count:"
                                    + mReconnectSocketCount;
                            sendStopMessage(msg);
                            LogUtils.e(TAG, "cloud-file: " + msg);
                        }
                    }
                }
                if (code == WebSocketConnectionHandler.CLOSE_SERVER_ERROR && !allowReconnect) {
                    String msg = "download web-socket is disconnect: " + reason;
                    LogUtils.d(TAG, "cloud-file: " + msg);
                    sendStopMessage("download socket disconnect");
                }
            }

            @Override
            public void onMessage(byte[] payload, boolean isBinary) {
                // Each binary or non-binary frame on this overload pushes the receive watchdog 30
                // s further out; once armed it is cleared only by stopTask, so any 30 s gap
                // without such a frame stops the task.
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_FILE_RECEIVE_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_FILE_RECEIVE_TIMEOUT,
                            FILE_SEGMENT_RECEIVE_TIMEOUT);
                }
                // Non-binary payloads here are only logged; acks arrive through the String
                // overload.
                if (isBinary) {
                    sendDownloadBytesMessage(payload);
                } else {
                    LogUtils.e(TAG, "cloud-file: invalid binary message: " + new String(payload));
                }
            }

            @Override
            public void onMessage(String payload) {
                // Text frames are acks and go through the same dispatcher used for acks from
                // outside.
                LogUtils.i(TAG, "cloud-file: download ws onMessage:" + payload);
                orderAckDispatcher(payload);
            }
        });
    }

    /**
     * A null socket counts as inactive.
     */
    private boolean isWebSocketActive(IWebSocket webSocket, WebSocketManager.WebSocketType type) {
        return webSocket != null && webSocket.isConnect(type);
    }

    /**
     * Integer division; e.g. cacheSize 8 with a 1024-byte segment gives 8, and with a 4096-byte
     * segment gives 2.
     */
    private int getCacheLength(int segmentSize, int cacheSize) {
        return cacheSize * 1024 / segmentSize;
    }

    /**
     * switch download binary file
     *
     * @param file
     */
    private void prepareDownloadBinary(InternalCloudFile file) {
        // Creates the temp file and opens a fresh output stream on it before the start order is
        // sent, so incoming data has somewhere to go.
        if (file != null && !TextUtils.isEmpty(file.getName())) {
            LogUtils.e(TAG, "cloud-file: start downloading :path:" + file.getPath() + "name:" + file.getName());
            try {
                //create download file
                mDownFile = null;
                // An empty path falls back to DOWNLOAD_FILE_PATH.
                if (TextUtils.isEmpty(file.getPath())) {
                    mDownFile = new HmFile(DOWNLOAD_FILE_PATH, file.getName(), file.md5);
                } else {
                    mDownFile = new HmFile(file.getPath(), file.getName(), file.md5);
                }
                // init must run before the stream is opened; opening FileOutputStream on the
                // prepared path creates an empty temp file.
                mDownFile.init();
                if (mDownFile.getFile() != null) {
                    LogUtils.e(TAG, "cloud-file: start download filePath = " + mDownFile.getFile().toString());
                    // A stream left open from a previous file is closed before being replaced.
                    if (mOutputStream != null) {
                        mOutputStream.close();
                    }
                    mOutputStream = new FileOutputStream(mDownFile.getFile());
                } else {
                    sendStopMessage("create local download file is failed");
                }
            } catch (IOException e) {
                e.printStackTrace();
                error(e.getMessage());
            }
        } else {
            sendErrorMessage("download file is null");
        }
    }

    /**
     * switch global status start send start order and
     * delay check websocket status
     */
    private void sendStartOrder() {
        // Runs once per file; pops invalid entries, prepares the local file, sends the start order
        // and arms the ack timer.
        LogUtils.d(TAG, "cloud-file: sendStartOrder");
        // The status is set before the empty-queue check, so MSG_TASK_COMPLETE is handled while
        // still in START_ORDER_SEND.
        setStatus(DownloadTaskStatus.START_ORDER_SEND);
        if (!hasNextFile()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_TASK_COMPLETE);
            } else {
                error("mHandler is null, while task complete");
            }
            return;
        }
        InternalCloudFile file = mDownloadFiles.get(0);
        // An invalid entry is removed and the next one is tried by posting this same message
        // again, so a whole list of invalid files drains without sending anything.
        if (file == null || !file.isAvailable(CloudOperation.DOWNLOAD)) {
            String msg = "download file is null or param is not available, file = " + (file == null ? "null" : file.toString());
            LogUtils.e(TAG, "cloud-file: " + msg);
            CountlyUtil.recordEvent("12617", msg);
            mDownloadFiles.remove(0);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
            } else {
                error("mHandler is null, while send start order:" + msg);
            }
            return;
        }
        mCurrentHandleFile = file;
        // The output file is prepared before the order goes out, so a failed preparation has
        // already posted its stop or error message.
        prepareDownloadBinary(file);
        String order = getStartOrder(file);
        CountlyUtil.recordEvent("12617", "start order:" + order);
        // The ack timer is armed only when the order was written; otherwise sendOrder has posted
        // MSG_CREATE_SOCKET and the connect callback resends.
        if (TextUtils.isEmpty(order)) {
            sendErrorMessage("create start order error");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
            } else {
                error("mHandler is null, while send start order:create start order error");
            }
        } else {
            // send order to service
            if (sendOrder(order)) {
                startTimeCountDown(mConfig.getAckTimeout(), order);
            } else {
                LogUtils.e(TAG, "cloud-file: sendStartOrder: WebSocket is not active");
            }
        }
    }

    /**
     * switch global status, alert status and send cancel order
     * and delay check websocket status
     */
    private void sendCancelOrder() {
        // Cancels the current file; the ack handler reacts to the cancel reply by deleting the
        // partial file and stopping.
        setStatus(DownloadTaskStatus.DOWNLOAD_CANCEL_SEND);
        // getCancelOrder builds its JSON in a try whose finally returns, so any exception there is
        // discarded and the object built so far is returned.
        String order = getCancelOrder(mCurrentHandleFile);
        LogUtils.d(TAG, "cloud-file: sendFinishOrder:" + order);
        if (TextUtils.isEmpty(order)) {
            sendErrorMessage("create cancel order error");
        } else {
            // send order to service
            if (sendOrder(order)) {
                startTimeCountDown(mConfig.getAckTimeout(), order);
            }
        }
    }

    /**
     * Returns false without sending when the download socket is down and posts MSG_CREATE_SOCKET;
     * callers arm the ack timer only on true.
     */
    private boolean sendOrder(String order) {
        LogUtils.i(TAG, "cloud-file: sendOrder: " + order);
        if (!isWebSocketActive(mWebSocket, WebSocketManager.WebSocketType.TYPE_DOWNLOAD)) {
            LogUtils.d(TAG, "cloud-file: download task: download web-socket is not active: create socket");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_CREATE_SOCKET);
            } else {
                error("mHandler is null, while send order:" + order);
            }
            return false;
        }
        mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_DOWNLOAD, order);
        return true;
    }

    /**
     * False both for a null queue, which is the case after stopTask, and for an empty one.
     */
    private boolean hasNextFile() {
        return mDownloadFiles != null && mDownloadFiles.size() > 0;
    }

    /**
     * @param file down load file
     * @return
     */
    private String getStartOrder(InternalCloudFile file) {
        // The finally block returns, so any exception in the try, not only JSONException, is
        // discarded and the JSON built up to that point is sent; filePath is added only when the
        // file has a cloud path.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put(KEY_ORDER_TYPE, KEY_ORDER_TYPE_DOWNLOAD);
            json.put(KEY_ORDER_CODE, KEY_ORDER_CODE_START);
            json.put(KEY_ORDER_FILE_NAME, file.getName());
            json.put(KEY_ORDER_FILE_BID, mConfig.bid);
            json.put(KEY_ORDER_FILE_CID, mConfig.cid);
            if (!TextUtils.isEmpty(file.getCloudPath())) {
                json.put(KEY_ORDER_FILE_CLOUD_PATH, file.getCloudPath());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (json != null) {
                return json.toString();
            }
            return null;
        }
    }

    private String getCancelOrder(InternalCloudFile file) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put(KEY_ORDER_TYPE, KEY_ORDER_TYPE_DOWNLOAD);
            json.put(KEY_ORDER_CODE, KEY_ORDER_CODE_CANCEL);
            json.put(KEY_ORDER_FILE_NAME, file.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (json != null) {
                return json.toString();
            }
            return null;
        }
    }

    private void setStatus(DownloadTaskStatus status) {
        mStatus = status;
    }

    /**
     * Copies only the keys present in the ack; unparsable text yields null, which the caller turns
     * into a stop.
     */
    private AckOrderBean getOrderBean(String ack) {
        AckOrderBean orderBean = null;
        try {
            orderBean = new AckOrderBean();
            JSONObject json = new JSONObject(ack);
            if (json.has(KEY_ORDER_TYPE)) {
                orderBean.type = json.optString(KEY_ORDER_TYPE);
            }
            if (json.has(KEY_ORDER_CODE)) {
                orderBean.code = json.optString(KEY_ORDER_CODE);
            }
            if (json.has("message")) {
                orderBean.message = json.optString("message");
            }
            // optInt yields 0 for a value that is not a number, which isDiskEnough then treats as
            // a zero-byte file.
            if (json.has(KEY_ORDER_FILE_SIZE)) {
                orderBean.fileSize = json.optInt(KEY_ORDER_FILE_SIZE);
            }
            if (json.has(KEY_ORDER_FILE_TYPE)) {
                orderBean.mimeType = json.optString(KEY_ORDER_FILE_TYPE);
            }
            if (json.has(KEY_ORDER_FILE_MD5)) {
                orderBean.md5sum = json.optString(KEY_ORDER_FILE_MD5);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            orderBean = null;
        }
        return orderBean;
    }

    /**
     * Example: a coefficient of 3 gives 1024 * 3 = 3072 bytes, and 9 is capped to 1024 * 4 = 4096.
     */
    private int getFileSegmentSize(int fileSegmentCoefficient) {
        if (fileSegmentCoefficient <= FILE_SEGMENT_COEFFICIENT) {
            return fileSegmentSize * fileSegmentCoefficient;
        }
        return fileSegmentSize * FILE_SEGMENT_COEFFICIENT;
    }

    /**
     * @return is allow retry
     */
    private boolean allowResendStartOrder() {
        // The count is compared before it is incremented, so calls that see 0 through 4 allow a
        // resend and every later call refuses.
        boolean allow = sendStartOrderCount < SEND_START_ORDER_MAX;
        sendStartOrderCount++;
        return allow;
    }

    /**
     * @return is allow retry
     */
    private boolean allowResendEndOrder() {
        boolean allow = sendCancelOrderCount < SEND_END_ORDER_MAX;
        sendCancelOrderCount++;
        return allow;
    }

    /**
     * Appends one binary frame to the temp file; frames are accepted only after the start ack, and
     * the first one moves the task into DOWNLOADING.
     */
    private void saveDatas(Object object) {
        // Frames arriving in any other state are logged with their length and dropped.
        if (mStatus == DownloadTaskStatus.START_ORDER_ACK || mStatus == DownloadTaskStatus.DOWNLOADING) {
            if (mStatus == DownloadTaskStatus.START_ORDER_ACK) {
                setStatus(DownloadTaskStatus.DOWNLOADING);
            }
            try {
                byte[] bytes = (byte[]) object;
                if (bytes == null) {
                    sendErrorMessage("download binary data is null");
                    return;
                }
                int len = bytes.length;
                LogUtils.d(TAG, "cloud-file: downloading file data size: " + len);
                // Each frame is flushed at once, so the file on disk reflects every frame handled
                // so far; a write failure ends the task through an error message.
                mOutputStream.write(bytes, 0, len);
                mOutputStream.flush();
            } catch (Exception e) {
                LogUtils.e(TAG, "cloud-file: " + e.getMessage());
                sendErrorMessage(e.getMessage());
                e.printStackTrace();
            }
        } else {
            byte[] bytes;
            if (object instanceof byte[]) {
                bytes = (byte[]) object;
            } else {
                bytes = new byte[]{};
            }
            LogUtils.e(TAG, "cloud-file: receive file segment when status: " + mStatus + "; byte length: " + bytes.length);
        }
    }

    /**
     * Example: a coefficient of 12 falls in the third band and gives 20 ms; anything above 20
     * gives 0.
     */
    private int getUploadInterval(int coefficient) {
        if (coefficient <= 4) return 100;
        if (coefficient <= 10) return 50;
        if (coefficient <= 15) return 20;
        if (coefficient <= 20) return 10;
        return 0;
    }

    /**
     * Runs on the "downloading" HandlerThread, so every state change above is serialized through
     * this dispatch.
     */
    class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes without a case here are ignored.
            switch (msg.what) {
                case MSG_STOP:
                    String reason = msg.obj != null ? msg.obj.toString() : "";
                    stop(reason);
                    break;
                case MSG_SEND_START_ORDER:
                    sendStartOrder();
                    break;
                case MSG_CREATE_SOCKET:
                    createPipe();
                    break;
                case MSG_DOWNLOADING:
                    saveDatas(msg.obj);
                    break;
                case MSG_TASK_COMPLETE:
                    complete();
                    break;
                case MSG_SEND_CANCEL_ORDER:
                    sendCancelOrder();
                    break;
                case MSG_ORDER_ACK:
                    String ack = msg.obj != null ? msg.obj.toString() : null;
                    internalOrderAckDispatcher(ack);
                    break;
                case MSG_DOWNLOAD_ERROR:
                    String errors = msg.obj != null ? msg.obj.toString() : "";
                    error(errors);
                    break;
                // Posted by the binary-frame watchdog; it ends the task as a stop, not an error.
                case MSG_FILE_RECEIVE_TIMEOUT:
                    stop("download file timeout");
                    break;
            }
        }
    }
}
