/*
 * Runs the two stages of an upload. check wraps the caller's CloudFiles as InternalCloudFiles and
 * runs a PictureFileCheckTask over them, passing the checked list or per-file errors back. execute
 * gives the prepared files to an UploadTask bound to an IWebSocket and relays its callbacks. At
 * most one task of each kind is kept, and a new call replaces the old one. Server replies come in
 * through onMessage and go to the running upload task. mWorkStatus goes to RUNNING in check and
 * back to IDLE on upload finish, stop or error, or on interrupt.
 */
package com.privilin.hmcp.cloud;

import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.listeners.OrderListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Descrption: 上传类
 */

class UploadWork implements ICloudFile, OrderListener {

    private static final String TAG = "UploadWork";

    /**
     * Only check sets RUNNING; execute itself leaves the status as it is, and the upload callbacks
     * and interrupt set it back to IDLE.
     */
    private WorkStatus mWorkStatus = WorkStatus.IDLE;

    /**
     * The same list instance is cleared and refilled by every check call, and that instance is
     * what the check task receives.
     */
    private List<InternalCloudFile> mCheckFiles = new ArrayList<>();

    private ITask mUploadTask;
    private ITask mCheckTask;

    public UploadWork() {
    }

    /**
     * 检查文件是否符合规范
     */
    @Override
    public void check(List<CloudFile> cloudFiles, final IFileCheckListener listener) {

        setWorkStatus(WorkStatus.RUNNING);

        LogUtils.d(TAG, "cloud-file: source files size: " + cloudFiles.size());

        // Clearing first drops the files of any earlier check, so only this call's files are
        // checked.
        mCheckFiles.clear();

        for (CloudFile cloudFile : cloudFiles) {
            mCheckFiles.add(new InternalCloudFile(cloudFile));
        }

        // An earlier check task is always stopped before the new one is made, whether or not it is
        // still running.
        if (mCheckTask != null) {
            mCheckTask.stop();
            mCheckTask = null;
        }

        mCheckTask = new PictureFileCheckTask();

        // Only onFinish and onError reach the caller; success and stop events of the check task
        // are ignored, and onHangUp answers false.
        mCheckTask.start(mCheckFiles, new IWorkListener() {
            @Override
            public void onSuccess(InternalCloudFile internalCloudFile) {

            }

            @Override
            public void onFinish(ArrayList<InternalCloudFile> files) {
                if (listener != null) {
                    listener.onCheckComplete(files);
                }
            }

            @Override
            public void onStop(int code, String desc, List<InternalCloudFile> files) {

            }

            @Override
            public void onError(InternalCloudFile file, String desc) {
                if (listener != null) {
                    listener.onFail(file, desc);
                }
            }

            @Override
            public boolean onHangUp() {
                return false;
            }
        });


    }

    @Override
    public void execute(IWebSocket iWebSocket, List<InternalCloudFile> cloudFiles,
                        CloudFileConfig config, final IWorkListener listener) {
        // An earlier upload task is stopped only while it still runs; a finished one is simply
        // replaced below.
        if (mUploadTask != null) {
            if (mUploadTask.isRunning()) {
                mUploadTask.stop();
                mUploadTask = null;
            }
        }
        // A fresh UploadTask per call, bound to this socket and config; onMessage casts this field
        // to UploadTask.
        mUploadTask = new UploadTask(iWebSocket, config);

        mUploadTask.start(cloudFiles, new IWorkListener() {
            @Override
            public void onSuccess(InternalCloudFile internalCloudFile) {
                if (listener != null) {
                    listener.onSuccess(internalCloudFile);
                }
            }

            @Override
            public void onFinish(ArrayList<InternalCloudFile> files) {
                if (listener != null) {
                    listener.onFinish(files);
                }
                // The caller is told first, then the status returns to IDLE; stop and error below
                // follow the same order.
                setWorkStatus(WorkStatus.IDLE);
            }

            @Override
            public void onStop(int code, String desc, List<InternalCloudFile> files) {
                if (listener != null) {
                    listener.onStop(code, desc, files);
                }
                setWorkStatus(WorkStatus.IDLE);
            }

            @Override
            public void onError(InternalCloudFile file, String desc) {
                if (listener != null) {
                    listener.onError(file, desc);
                }
                setWorkStatus(WorkStatus.IDLE);
            }

            @Override
            public boolean onHangUp() {
                // Hang-up decisions belong to the caller's listener; without one the task gets
                // false.
                if (listener != null) {
                    return listener.onHangUp();
                }
                return false;
            }
        });

    }

    @Override
    public void interrupt() {
        // Status goes to IDLE before the tasks stop, and both fields are nulled, so a later
        // onMessage finds no task to route to.
        setWorkStatus(WorkStatus.IDLE);

        if (mUploadTask != null) {
            mUploadTask.stop();
            mUploadTask = null;
        }

        if (mCheckTask != null) {
            mCheckTask.stop();
            mCheckTask = null;
        }
    }

    @Override
    public WorkStatus getStatus() {
        if (mCheckTask != null) {
            mCheckTask.getStatus();
        }

        if (mUploadTask != null) {
            mUploadTask.getStatus();
        }

        // The value returned is mWorkStatus alone, as last set through setWorkStatus.
        return mWorkStatus;
    }

    @Override
    public void onMessage(String json) {

        // Only messages containing "upload_image" go on, and only while an upload task exists and
        // is running. The cast holds because execute() only ever assigns an UploadTask.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // A plain substring test on the raw JSON text, so the key may appear anywhere in the
        // message.
        if (!json.contains("upload_image")) {
            return;
        }

        if (mUploadTask != null && mUploadTask.isRunning()) {
            ((UploadTask) mUploadTask).orderAckDispatcher(json);
        }


    }

    /**
     * Every status change passes through here, so each one is logged.
     */
    private void setWorkStatus(WorkStatus workStatus) {
        LogUtils.d(TAG, "cloud-file: setWorkStatus: " + workStatus);
        mWorkStatus = workStatus;
    }
}
