/*
 * Checks a list of files for upload on a background AsyncTask. Each file goes through a chain of
 * checks: presence, name and path, suffix, existence, size, decoded image type and MD5. Each
 * failing file is reported to the listener's onError on the main thread with its index-matched
 * original and a localized message. Files that pass get fileSize, type and md5 filled in, and
 * copies of them are delivered together through onFinish when the run completes. Subclasses supply
 * the allowed suffix values and decoder MIME types. Calling start again cancels any previous run
 * first.
 */
package com.privilin.hmcp.cloud;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.utils.FileUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

abstract class BaseFileTypeCheckTask implements ITask {

    private static final String TAG = "BaseFileTypeCheckTask";
    /**
     * The current run, or null when none was started or it was stopped. A finished task stays
     * referenced until the next start or stop.
     */
    private CheckTask mCheckTask;

    private IWorkListener mCheckListener;

    /**
     * The previous run is cancelled with interruption before the listener is replaced. A cancelled
     * AsyncTask skips onPostExecute, so only the new run calls onFinish. THREAD_POOL_EXECUTOR lets
     * the check run alongside other AsyncTasks instead of queuing on the default serial executor.
     */
    @Override
    public void start(List<InternalCloudFile> files, IWorkListener listener) {
        if (mCheckTask != null) {
            mCheckTask.cancel(true);
            mCheckTask = null;
        }
        mCheckListener = listener;
        mCheckTask = new CheckTask();
        mCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files);
    }

    @Override
    public void stop() {
        if (mCheckTask != null) {
            mCheckTask.cancel(true);
            mCheckTask = null;
        }
    }

    @Override
    public boolean isRunning() {
        if (mCheckTask == null) {
            return false;
        }
        return mCheckTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public int getStatus() {
        if (mCheckTask == null) {
            LogUtils.d(TAG, BaseCloudFileManager.FILTER_TAG + "check task status: idle");
            return 0;
        } else {
            LogUtils.d(TAG, BaseCloudFileManager.FILTER_TAG + "check task status: " + mCheckTask.getStatus());
            return 0;
        }
    }

    /**
     * Values, not keys, are matched against the lowercased suffix without its dot. A null or empty
     * map makes every file fail the suffix check.
     */
    protected abstract ArrayMap<String, String> getFileSuffixMap();

    /**
     * Values are matched against the decoder's lowercased MIME type. A null or empty map accepts
     * any type the decoder recognises.
     */
    protected abstract ArrayMap<String, String> getFileHeaderTypeMap();

    class CheckTask extends AsyncTask<List<InternalCloudFile>, Integer, Boolean> {

        /**
         * Holds the input in its original order so the index sent with publishProgress finds the
         * same file in onProgressUpdate.
         */
        private ArrayList<InternalCloudFile> toUploadFiles = new ArrayList<>();
        private ArrayList<InternalCloudFile> passFiles = new ArrayList<>();

        private CheckTask() {
        }

        @Override
        protected Boolean doInBackground(List<InternalCloudFile>... lists) {
            toUploadFiles.addAll(lists[0]);
            int size = toUploadFiles.size();
            for (int i = 0; i < size; i++) {
                if (isCancelled()) {
                    LogUtils.d(TAG, BaseCloudFileManager.FILTER_TAG + "check task is stop running because is canceled.");
                    return true;
                }
                InternalCloudFile file = toUploadFiles.get(i);
                if (file == null) {
                    LogUtils.d(TAG, BaseCloudFileManager.FILTER_TAG + ": file is null");
                    publishProgress(i, BaseCloudFileManager.ERROR_PARAM_NULL);
                } else if (isEmptyPath(file)) {
                    LogUtils.d(TAG, BaseCloudFileManager.FILTER_TAG + ": file name or path is null");
                    publishProgress(i, BaseCloudFileManager.ERROR_PARAM_NULL);
                } else if (!isSupportType(file)) {
                    LogUtils.d(TAG, BaseCloudFileManager.FILTER_TAG + ": file suffix type is not support");
                    publishProgress(i, BaseCloudFileManager.ERROR_FILE_TYPE_NOT_SUPPORT);
                } else {
                    // Path and name are joined with no separator, so the path must end with one,
                    // e.g. "/sdcard/" + "a.png".
                    File diskFile = new File(file.getPath() + file.getName());
                    if (!checkFileExists(diskFile)) {
                        LogUtils.d(TAG, BaseCloudFileManager.FILTER_TAG + ": file is not exists");
                        publishProgress(i, BaseCloudFileManager.ERROR_FILE_NOT_EXISTS);
                    } else if (!checkFileSize(diskFile)) {
                        LogUtils.d(TAG, BaseCloudFileManager.FILTER_TAG + ": size check fail");
                        publishProgress(i, BaseCloudFileManager.ERROR_FILE_SIZE_OUT_OF_GAUGE);
                    } else {
                        file.fileSize = diskFile.length();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds reads only the header without allocating pixels.
                        // outMimeType stays null for content BitmapFactory cannot decode, which
                        // lands in the type-not-supported branch.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath() + file.getName(), options);
                        String type = options.outMimeType;
                        // The type is lowercased only for matching; the value stored in file.type
                        // keeps the decoder's case.
                        if (TextUtils.isEmpty(type) || !isSupportTypeFromFileHeader(type.toLowerCase())) {
                            LogUtils.d(TAG, BaseCloudFileManager.FILTER_TAG + ": file header type is not support");
                            publishProgress(i, BaseCloudFileManager.ERROR_FILE_TYPE_NOT_SUPPORT);
                        } else {
                            file.type = type;
                            String md5 = FileUtil.getFileMd5(diskFile);
                            if (TextUtils.isEmpty(md5)) {
                                // The MD5 failure code is shown with the same system-failure text
                                // as ERROR_SYSTEM.
                                publishProgress(i, BaseCloudFileManager.ERROR_FILE_MD5);
                            } else {
                                file.md5 = md5;
                                passFiles.add(file.copy());
                            }
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mCheckListener != null) {
                InternalCloudFile file = new InternalCloudFile(toUploadFiles.get(values[0]));
                mCheckListener.onError(file, getErrorMessage(values[1]));
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (mCheckListener != null) {
                mCheckListener.onFinish(passFiles);
            }
        }

        private boolean isEmptyPath(CloudFile file) {
            return TextUtils.isEmpty(file.getName()) || TextUtils.isEmpty(file.getPath());
        }

        private boolean checkFileExists(File file) {
            return file != null && file.exists();
        }

        /**
         * The bounds are inclusive: 1024 and 10,485,760 bytes pass, while 1023 and 10,485,761
         * fail.
         */
        private boolean checkFileSize(File file) {
            if (file == null) {
                return false;
            }
            long fileSize = file.length();
            return fileSize >= BaseCloudFileManager.FILE_SIZE_MIN && fileSize <= BaseCloudFileManager.FILE_SIZE_MAX;
        }

        /**
         * A name with no dot passes here and is left to the header check. For "photo.JPG", the
         * suffix "jpg" must appear among the map's values. A name ending in a dot yields an empty
         * suffix.
         */
        private boolean isSupportType(CloudFile file) {
            ArrayMap<String, String> fileSuffixMap = getFileSuffixMap();
            if (fileSuffixMap == null || fileSuffixMap.size() == 0) {
                return false;
            }
            int index = file.getName().lastIndexOf(".");
            if (index == -1) {
                return true;
            }
            String suffix = file.getName().substring(index + 1).toLowerCase();
            return fileSuffixMap.containsValue(suffix);
        }

        private boolean isSupportTypeFromFileHeader(String type) {
            if (TextUtils.isEmpty(type)) {
                return false;
            }
            ArrayMap<String, String> fileHeaderTypeMap = getFileHeaderTypeMap();
            if (fileHeaderTypeMap == null || fileHeaderTypeMap.size() == 0) {
                return true;
            }
            return fileHeaderTypeMap.containsValue(type);
        }

        /**
         * Codes without a dedicated message, including any unexpected value, fall to the
         * unknown-error text.
         */
        private String getErrorMessage(int code) {
            switch (code) {
                case BaseCloudFileManager.ERROR_PARAM_NULL:
                    return ResourceManager.getString(R.string.hmcp_upload_download_error_param_null);
                case BaseCloudFileManager.ERROR_SYSTEM:
                case BaseCloudFileManager.ERROR_FILE_MD5:
                    return ResourceManager
                            .getString(R.string.hmcp_upload_download_error_system_failure);
                case BaseCloudFileManager.ERROR_FILE_NOT_EXISTS:
                    return ResourceManager
                            .getString(R.string.hmcp_upload_download_error_file_not_exists);
                case BaseCloudFileManager.ERROR_FILE_TYPE_NOT_SUPPORT:
                    return ResourceManager
                            .getString(R.string.hmcp_upload_download_error_file_type_not_support);
                case BaseCloudFileManager.ERROR_FILE_SIZE_OUT_OF_GAUGE:
                    return ResourceManager
                            .getString(R.string.hmcp_upload_download_error_file_size_exceeds_the_limit);
                default:
                    return ResourceManager
                            .getString(R.string.hmcp_upload_download_unknown_error);
            }
        }

        /**
         * Each byte is masked to 0–255 and padded to two hex digits, so -1 gives "ff" and 10 gives
         * "0a". A null or empty array gives null rather than an empty string.
         */
        private String bytesToHexString(byte[] src) {
            StringBuilder stringBuilder = new StringBuilder();
            if (src == null || src.length <= 0) {
                return null;
            }
            for (int i = 0; i < src.length; i++) {
                String hv = Integer.toHexString(src[i] & 0xFF);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }

    }

}
