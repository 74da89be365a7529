/*
 * Downloads one file at a time. execute queues the files, and next takes them in order, checks the
 * name, the directory and the free space, and starts a ranged request for the first file that
 * passes. The request's events go through post, which drops the events of any request that is no
 * longer current. Each file ends in completeCurrent or failCurrent, and both call next again until
 * the queue is empty and onFinish is sent. Cancel, pause, continue and keep-alive timeout change
 * the queue under the task's lock, while mFiles remembers every file seen for the current cid for
 * queries and scans.
 */
package com.privilin.hmcp.cloud.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.DownloadRequest;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.VolleyEngine;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.cloud.video.listener.TransferDataCallback;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.DownloadResponseListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.Response;
import com.privilin.hmcp.volley.VolleyError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads the files of one run one after another with ranged GETs (DownloadRequest) into a temp
 * file beside the target, renaming it when complete. A file's URL is the download URL with the
 * cid, the file name and its cloud path as query parameters. A temp file left by an earlier try
 * is continued. All state changes and callbacks run on the main looper.
 */
public class DownloadTask implements IDownloadTask {

    private static final String TAG = "DownloadTask";
    private static final String FILTER_TAG = DownloadTaskProxy.FILTER_TAG;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first send and reused for every later file.
     */
    private VolleyEngine mEngine;

    private String mUrl;
    private String mCid;
    private DownloadConfig mConfig = new DownloadConfig();
    private HmcpRequest mHmcpRequest;

    /**
     * mRunning spans a whole run, from execute until it finishes, fails or is cancelled. mPaused
     * stops next from starting a file while the run stays open.
     */
    private boolean mRunning;
    private boolean mPaused;
    private DownloadMode mMode;
    private DownloadLifeCycleCallback mCallback;
    private final LinkedList<InnerCloudFile> mPending = new LinkedList<>();
    /**
     * Set when a file starts and cleared when it ends. next starts a file only while this is null.
     */
    private InnerCloudFile mCurrent;
    private DownloadRequest mCurrentRequest;
    /**
     * Every file handed to a run for the current cid.
     */
    private final List<CloudFile> mFiles = new ArrayList<>();

    public DownloadTask(Context context) {
        mContext = context;
    }

    @Override
    public synchronized void execute(List<CloudFile> cloudFiles, DownloadMode mode, DownloadLifeCycleCallback callback) {
        // An execute that comes while a run is open is refused with onDownloading, and its files
        // are not added.
        if (mRunning) {
            if (callback != null) {
                callback.onDownloading();
            }
            return;
        }
        // Checked before any state changes, so a failed start leaves the task idle and reports
        // onFail with the mode passed in.
        if (TextUtils.isEmpty(mUrl)) {
            LogUtils.d(TAG, FILTER_TAG + "download url is null");
            if (callback != null) {
                callback.onFail(mode, DownloadTaskProxy.ERROR_CODE_ILLEGAL_SERVICE_STATA, "Download url is null");
            }
            return;
        }
        mRunning = true;
        mPaused = false;
        mMode = mode;
        mCallback = callback;
        mPending.clear();
        for (CloudFile file : cloudFiles) {
            // Like the web-socket download, a file without a path goes to the Download directory.
            if (TextUtils.isEmpty(file.getPath())) {
                file.setPath(com.privilin.hmcp.cloud.DownloadTask.DOWNLOAD_FILE_PATH);
            }
            mPending.add(new InnerCloudFile(file, mConfig));
            // contains compares with equals, so a file already seen is listed once across runs of
            // the same cid.
            if (!mFiles.contains(file)) {
                mFiles.add(file);
            }
        }
        if (mCallback != null) {
            mCallback.onStart(mode);
        }
        next();
    }

    /**
     * Starts the next waiting file, or ends the run when none is left.
     */
    private synchronized void next() {
        // Does nothing while paused or while a file is in flight. The end of that file calls next
        // again.
        if (!mRunning || mPaused || mCurrent != null) {
            return;
        }
        // A stopped play fails the whole run before another file starts. Files still queued are
        // dropped without per-file events.
        if (mHmcpRequest != null && mHmcpRequest.isStopPlay) {
            endRun();
            DownloadLifeCycleCallback callback = mCallback;
            mCallback = null;
            if (callback != null) {
                callback.onFail(mMode, DownloadTaskProxy.ERROR_CODE_ILLEGAL_SERVICE_STATA, "Not in service");
            }
            return;
        }
        // A file that fails a check gets onDownloadFail and the loop moves on, so one bad file
        // does not end the run.
        while (!mPending.isEmpty()) {
            InnerCloudFile inner = mPending.poll();
            CloudFile file = inner.cloudFile;
            if (TextUtils.isEmpty(file.getName())) {
                fail(file, DownloadTaskProxy.ERROR_CODE_ILLEGAL_ARGUMENT, "name is null");
                continue;
            }
            File target = new File(inner.getFileNameWithPath());
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                fail(file, DownloadTaskProxy.ERROR_CODE_IO, "make file path failed");
                continue;
            }
            // Only the bytes still missing must fit on disk; see tempLength for how the temp
            // length is counted.
            if (dir != null && dir.getUsableSpace() < file.getSize() - tempLength(inner)) {
                fail(file, DownloadTaskProxy.ERROR_CODE_NOT_ENOUGH_DISK, "Not enough disk space");
                continue;
            }
            mCurrent = inner;
            if (mCallback != null) {
                mCallback.onDownload(file);
            }
            // Returns right after one file starts. The end of its request calls next for the rest.
            send(inner);
            return;
        }
        DownloadMode mode = mMode;
        DownloadLifeCycleCallback callback = mCallback;
        // The run is ended before onFinish, so a callback that calls execute from inside onFinish
        // is not refused.
        endRun();
        mCallback = null;
        if (callback != null) {
            callback.onFinish(mode);
        }
    }

    private void fail(CloudFile file, int code, String msg) {
        LogUtils.d(TAG, FILTER_TAG + "download fail: file=" + file + "; " + code + "-" + msg);
        if (mCallback != null) {
            mCallback.onDownloadFail(file, code, msg);
        }
    }

    /**
     * Leaves mMode and mCallback in place. Callers read them first and clear mCallback themselves.
     */
    private void endRun() {
        mRunning = false;
        mPaused = false;
        mCurrent = null;
        mCurrentRequest = null;
        mPending.clear();
    }

    /**
     * Gives the offset a request continues from. Example: with a 100-byte source, a 40-byte temp
     * gives 40, so 60 bytes must be free; a temp of 100 or 120 bytes gives 0, so all 100 are
     * needed.
     */
    private long tempLength(InnerCloudFile inner) {
        File temp = new File(inner.getTempFileNameWithPah());
        long length = temp.exists() ? temp.length() : 0;
        // A temp file as long as the source or longer cannot be continued, so it starts again.
        return length < inner.cloudFile.getSize() ? length : 0;
    }

    private void send(final InnerCloudFile inner) {
        // The offset is read again on each send, so a retry continues from whatever the temp file
        // holds by then.
        inner.downloadedSize = tempLength(inner);
        // The error listener is built before the request exists, so this array lets the listener
        // refer to its own request for the check in post.
        final DownloadRequest[] holder = new DownloadRequest[1];
        DownloadRequest request = new DownloadRequest(inner, getFileUrl(inner.cloudFile), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                post(holder[0], new Runnable() {
                    @Override
                    public void run() {
                        // Every Volley error is reported as a network failure of this file,
                        // whatever its kind.
                        failCurrent(DownloadTaskProxy.ERROR_CODE_NETWORK, String.valueOf(error));
                    }
                });
            }
        });
        holder[0] = request;
        request.setConfig(mConfig);
        request.setListener(new ResponseListener(request));
        mCurrentRequest = request;
        LogUtils.d(TAG, FILTER_TAG + "request " + inner.cloudFile + " from " + inner.downloadedSize);
        if (mEngine == null) {
            mEngine = new VolleyEngine(mContext);
        }
        mEngine.getRequest(request);
    }

    /**
     * Example: base u and cid c1 with the file "a b.mp4" give u?cid=c1&fileName=a+b.mp4. A base
     * that already holds ? gets & instead.
     */
    private String getFileUrl(CloudFile file) {
        StringBuilder url = new StringBuilder(mUrl);
        url.append(mUrl.contains("?") ? "&" : "?");
        url.append("cid=").append(encode(mCid));
        url.append("&fileName=").append(encode(file.getName()));
        if (!TextUtils.isEmpty(file.getCloudPath())) {
            url.append("&filePath=").append(encode(file.getCloudPath()));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty parameter rather than the text null.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Runs an event of request on the main looper, unless that request is no longer the current
     * one (cancelled, paused or replaced by the task).
     */
    private void post(final DownloadRequest request, final Runnable event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Locks the task, so the check and the event see the same current request as the
                // synchronized public methods do.
                synchronized (DownloadTask.this) {
                    // A request that a retry, cancel or pause has replaced fails this check, so
                    // its late events are dropped.
                    if (request == mCurrentRequest) {
                        event.run();
                    }
                }
            }
        });
    }

    /**
     * The current file is cleared before next, so next is free to start the following file.
     */
    private void failCurrent(int code, String msg) {
        CloudFile file = mCurrent.cloudFile;
        mCurrent = null;
        mCurrentRequest = null;
        fail(file, code, msg);
        next();
    }

    private void completeCurrent() {
        InnerCloudFile inner = mCurrent;
        File temp = new File(inner.getTempFileNameWithPah());
        File target = new File(inner.getFileNameWithPath());
        // An existing target is removed first so that the finished temp file takes its place.
        if (target.exists()) {
            target.delete();
        }
        // On a failed rename the temp file stays on disk. A later run continues it, or starts over
        // if it is already full length.
        if (!temp.renameTo(target)) {
            failCurrent(DownloadTaskProxy.ERROR_CODE_IO, "rename download file failed");
            return;
        }
        mCurrent = null;
        mCurrentRequest = null;
        LogUtils.d(TAG, FILTER_TAG + "downloaded " + target);
        if (mCallback != null) {
            mCallback.onDownloaded(inner.cloudFile);
        }
        next();
    }

    private class ResponseListener implements DownloadResponseListener {
        private final DownloadRequest mRequest;

        ResponseListener(DownloadRequest request) {
            mRequest = request;
        }

        @Override
        public void onSuccess() {
            LogUtils.d(TAG, FILTER_TAG + "response accepted");
        }

        @Override
        public void onProgress(final long total, final long progress) {
            post(mRequest, new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        // mCurrent is set here, because the check in post passed only for the
                        // current request, which is set and cleared along with mCurrent.
                        mCallback.onProgress(mCurrent.cloudFile, total, progress);
                    }
                }
            });
        }

        @Override
        public void onRetry(final InnerCloudFile file, final long intervalMs) {
            LogUtils.d(TAG, FILTER_TAG + "retry " + file.cloudFile + " in " + intervalMs + "ms");
            // The retry has two gates. post drops it if the request is no longer current; after
            // the delay the same request must still be current and the run still open and not
            // paused.
            post(mRequest, new Runnable() {
                @Override
                public void run() {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (DownloadTask.this) {
                                if (mRequest == mCurrentRequest && mRunning && !mPaused) {
                                    // send builds a new request and makes it current, so this
                                    // request's later events are dropped.
                                    send(file);
                                }
                            }
                        }
                    }, intervalMs);
                }
            });
        }

        @Override
        public void onFinish() {
            post(mRequest, new Runnable() {
                @Override
                public void run() {
                    completeCurrent();
                }
            });
        }

        @Override
        public void onError(final int code, final String msg) {
            post(mRequest, new Runnable() {
                @Override
                public void run() {
                    failCurrent(code, msg);
                }
            });
        }
    }

    /**
     * Stops the request in flight. The file goes back to the head of the queue unless dropped; a
     * dropped file's temp file is deleted.
     */
    private void stopCurrent(boolean drop) {
        if (mCurrentRequest != null) {
            // Cleared at once, so any of its events already queued on the main looper fail the
            // check in post.
            mCurrentRequest.cancel();
            mCurrentRequest = null;
        }
        if (mCurrent != null) {
            if (drop) {
                new File(mCurrent.getTempFileNameWithPah()).delete();
            } else {
                // Put back at the head, so the run resumes with this file before the others.
                mPending.addFirst(mCurrent);
            }
            mCurrent = null;
        }
    }

    /**
     * The current file first, then the queue in order. A fresh list is built on each call.
     */
    private List<CloudFile> getRunFiles() {
        List<CloudFile> files = new ArrayList<>();
        if (mCurrent != null) {
            files.add(mCurrent.cloudFile);
        }
        for (InnerCloudFile inner : mPending) {
            files.add(inner.cloudFile);
        }
        return files;
    }

    /**
     * Files match by name, local path and cloud path rather than by object, so a caller may pass a
     * new CloudFile for a queued one.
     */
    private static boolean isSameFile(CloudFile a, CloudFile b) {
        return TextUtils.equals(a.getName(), b.getName())
                && TextUtils.equals(a.getPath(), b.getPath())
                && TextUtils.equals(a.getCloudPath(), b.getCloudPath());
    }

    @Override
    public synchronized void cancelDownload(CloudFile cloudFile, CancelCallback callback) {
        List<CloudFile> canceled = new ArrayList<>();
        // A null file cancels the whole run. The current temp file is deleted, queued files are
        // dropped, and onCancel follows only if a run was open.
        if (cloudFile == null) {
            canceled.addAll(getRunFiles());
            stopCurrent(true);
            mPending.clear();
            DownloadMode mode = mMode;
            DownloadLifeCycleCallback lifeCycleCallback = mCallback;
            boolean wasRunning = mRunning;
            endRun();
            mCallback = null;
            if (callback != null) {
                callback.onCanceled(canceled);
            }
            if (wasRunning && lifeCycleCallback != null) {
                lifeCycleCallback.onCancel(mode);
            }
            return;
        }
        // The current file is checked first. If it matches, matching queued entries are not
        // removed.
        if (mCurrent != null && isSameFile(mCurrent.cloudFile, cloudFile)) {
            canceled.add(mCurrent.cloudFile);
            stopCurrent(true);
        } else {
            // Iterates over a copy, so each removal from mPending does not disturb the loop, and
            // every matching entry is removed.
            for (InnerCloudFile inner : new ArrayList<>(mPending)) {
                if (isSameFile(inner.cloudFile, cloudFile)) {
                    canceled.add(inner.cloudFile);
                    mPending.remove(inner);
                }
            }
        }
        if (canceled.isEmpty()) {
            if (callback != null) {
                callback.onCancelFail(cloudFile, DownloadTaskProxy.ERROR_CODE_ILLEGAL_ARGUMENT, "File is not in download task");
            }
            return;
        }
        if (callback != null) {
            callback.onCanceled(canceled);
        }
        // Starts the next file if the current one was cancelled. If another file is still in
        // flight, next does nothing.
        next();
    }

    /**
     * Adds files to the running task; files already in it are left as they are.
     */
    @Override
    public synchronized void updateFiles(CloudOperation mode, List<CloudFile> cloudFiles, UpdateCallback callback) {
        if (!mRunning) {
            if (callback != null) {
                callback.onUpdateFail(DownloadTaskProxy.ERROR_CODE_ILLEGAL_SERVICE_STATA, "Download task is not running");
            }
            return;
        }
        for (CloudFile file : cloudFiles) {
            boolean exists = false;
            // The run list is rebuilt for each file and includes files added earlier in this loop,
            // so a file repeated in cloudFiles is added once.
            for (CloudFile runFile : getRunFiles()) {
                if (isSameFile(runFile, file)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                if (TextUtils.isEmpty(file.getPath())) {
                    file.setPath(com.privilin.hmcp.cloud.DownloadTask.DOWNLOAD_FILE_PATH);
                }
                mPending.add(new InnerCloudFile(file, mConfig));
                mFiles.add(file);
            }
        }
        if (callback != null) {
            callback.onUpdated(getRunFiles());
        }
    }

    /**
     * All files handed to the task for the current cid.
     */
    @Override
    public synchronized void queryFiles(QueryCallback callback) {
        if (callback != null) {
            callback.onQuery(new ArrayList<>(mFiles));
        }
    }

    @Override
    public synchronized void getWorkingFiles(CloudOperation mode, WorkingFileCallback callback) {
        if (callback == null) {
            return;
        }
        if (mode != CloudOperation.DOWNLOAD) {
            callback.onWorkingFail(DownloadTaskProxy.ERROR_CODE_ILLEGAL_ARGUMENT, mode + " is not support");
            return;
        }
        callback.onWorking(getRunFiles());
    }

    /**
     * Files of cid that are complete on disk.
     */
    @Override
    public synchronized void scanFile(String cid, SearchCallback callback) {
        List<CloudFile> found = new ArrayList<>();
        if (!TextUtils.isEmpty(cid) && TextUtils.equals(cid, mCid)) {
            for (CloudFile file : mFiles) {
                // A file counts only when its target exists as a regular file and it is not part
                // of the current run.
                if (new File(new InnerCloudFile(file, mConfig).getFileNameWithPath()).isFile()
                        && !getRunFiles().contains(file)) {
                    found.add(file);
                }
            }
        }
        if (callback != null) {
            callback.onSearched(found);
        }
    }

    /**
     * The instance is no longer kept alive for the download, so the run fails. Temp files stay
     * so a later run continues them.
     */
    @Override
    public synchronized void keepAliveTimeUp() {
        if (!mRunning) {
            return;
        }
        // Unlike a cancel, this keeps the temp file of the current file.
        stopCurrent(false);
        DownloadMode mode = mMode;
        DownloadLifeCycleCallback callback = mCallback;
        endRun();
        mCallback = null;
        if (callback != null) {
            callback.onFail(mode, DownloadTaskProxy.ERROR_CODE_NETWORK, "Keep alive time up");
        }
    }

    @Override
    public synchronized void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public synchronized void setCid(String cid) {
        // A different cid starts a fresh file list, while the same cid keeps the list.
        if (!TextUtils.equals(cid, mCid)) {
            mFiles.clear();
        }
        mCid = cid;
    }

    @Override
    public synchronized void setConfig(DownloadConfig config) {
        // A null config falls back to defaults, so files queued later are never wrapped with null.
        mConfig = config != null ? config : new DownloadConfig();
    }

    @Override
    public synchronized void setHmcpRequest(HmcpRequest hmcpRequest) {
        mHmcpRequest = hmcpRequest;
    }

    @Override
    public synchronized void setWebSocketManager(IWebSocket iWebSocket) {
        // Files come over HTTP here; the socket is not needed.
    }

    @Override
    public synchronized boolean isRunning() {
        return mRunning;
    }

    /**
     * Stops the request in flight but keeps the run and the temp file, until continueTask.
     */
    @Override
    public synchronized void pauseTask() {
        if (!mRunning || mPaused) {
            return;
        }
        mPaused = true;
        // The current file goes back to the head of the queue, and next will not start it until
        // continueTask clears mPaused.
        stopCurrent(false);
    }

    @Override
    public synchronized boolean continueTask() {
        if (!mRunning || !mPaused) {
            return false;
        }
        mPaused = false;
        // next restarts the head file. Its send reads the temp length again, so it continues from
        // where the paused request stopped writing.
        next();
        return true;
    }

    /**
     * The files not yet downloaded, for another view to continue; the callback is left for the
     * receiver to set.
     */
    @Override
    public synchronized void getTransferData(TransferDataCallback callback) {
        DownloadTransferData data = new DownloadTransferData();
        data.cid = mCid;
        data.files = getRunFiles();
        data.downloadMode = mMode;
        callback.onTransferData(data);
    }

    @Override
    public synchronized DownloadMode getMode() {
        return mMode;
    }

    /**
     * True while a paused run still has files to download.
     */
    @Override
    public synchronized boolean checkHangUpData() {
        return mRunning && mPaused && !mPending.isEmpty();
    }
}
