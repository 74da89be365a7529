/*
 * Runs downloads for the manager by wrapping one DownloadTask at a time and tracking a RUNNING or
 * IDLE status. execute marks the work RUNNING, replaces any running task, and relays the task's
 * callbacks to the caller's listener, setting IDLE on finish, error or stop. Order messages that
 * mention download_image are handed to the running task. File checking is not done here: check
 * never calls its listener back.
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

class DownloadWork implements ICloudFile ,OrderListener {
    private static final String TAG = DownloadWork.class.getSimpleName();

    private ITask mDownloadTask;

    /**
     * Starts as IDLE; CloudFileManager refuses a new download unless getStatus returns IDLE.
     */
    private WorkStatus mWorkStatus = WorkStatus.IDLE;

    public DownloadWork() {

    }

    @Override
    public void check(List<CloudFile> files, IFileCheckListener checkListener) {
        //do nothing
    }

    @Override
    public void execute(IWebSocket webSocket, List<InternalCloudFile> sourceFiles, CloudFileConfig config, final IWorkListener workListener) {
        setWorkStatus(WorkStatus.RUNNING);

        LogUtils.d(TAG, "cloud-file: source files size: " + sourceFiles.size());

        // Only one task is kept: a running one is stopped and dropped before the new one replaces
        // it.
        if (mDownloadTask != null && mDownloadTask.isRunning()) {
            mDownloadTask.stop();
            mDownloadTask = null;
        }

        mDownloadTask = new DownloadTask(webSocket, config);
        mDownloadTask.start(sourceFiles, new IWorkListener() {
            @Override
            public void onSuccess(InternalCloudFile internalCloudFile) {
                if (workListener != null)
                    workListener.onSuccess(internalCloudFile);
            }

            @Override
            public void onFinish(ArrayList<InternalCloudFile> successFiles) {
                setWorkStatus(WorkStatus.IDLE);
                if (workListener != null)
                    workListener.onFinish(successFiles);
            }

            @Override
            public void onError(InternalCloudFile internalCloudFile, String errMsg) {
                // An error on a single file also sets IDLE, so after any error getStatus reports
                // idle.
                setWorkStatus(WorkStatus.IDLE);
                if (workListener != null)
                    workListener.onError(internalCloudFile, errMsg);
            }

            @Override
            public void onStop(int success, String stopMsg, List<InternalCloudFile> saveFiles) {
                setWorkStatus(WorkStatus.IDLE);
                if (workListener != null)
                    workListener.onStop(success, stopMsg, saveFiles);
            }

            // With no listener, a hang-up never asks for a retry.
            @Override
            public boolean onHangUp() {
                if (workListener != null)
                    return workListener.onHangUp();

                return false;
            }
        });
    }

    /**
     * Sets IDLE and stops and drops the task, so a later onMessage forwards nothing.
     */
    @Override
    public void interrupt() {
        setWorkStatus(WorkStatus.IDLE);
        if (mDownloadTask != null) {
            mDownloadTask.stop();
            mDownloadTask = null;
        }
    }

    /**
     * The returned status comes only from mWorkStatus, as set by execute, the relayed callbacks
     * and interrupt.
     */
    @Override
    public WorkStatus getStatus() {
        if (mDownloadTask != null)
            mDownloadTask.getStatus();

        return mWorkStatus;
    }

    /**
     * Only messages containing "download_image" are forwarded, and only to a task that is
     * running. The cast holds because execute is the only place that sets mDownloadTask.
     */
    @Override
    public void onMessage(String data) {
        if (!TextUtils.isEmpty(data) && data.contains("download_image")) {
            if (mDownloadTask != null && mDownloadTask.isRunning()) {
                ((DownloadTask) mDownloadTask).orderAckDispatcher(data);
            }
        }
    }

    private void setWorkStatus(WorkStatus status) {
        LogUtils.d(TAG, "cloud-file: setWorkStatus: " + status);
        mWorkStatus = status;
    }
}
