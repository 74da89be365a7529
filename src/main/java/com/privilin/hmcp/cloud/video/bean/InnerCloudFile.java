package com.privilin.hmcp.cloud.video.bean;

import com.privilin.hmcp.beans.CloudFile;

import java.io.File;

/**
 * A file of a download run: the caller's CloudFile, the bytes already written to the temp file,
 * and the retry strategy for a short body.
 */
public class InnerCloudFile {

    public static final String TEMP_SUFFIX = ".download";

    public CloudFile cloudFile;
    public long downloadedSize;
    public RetryStrategy downloadRetryStrategy;

    public InnerCloudFile(CloudFile cloudFile, DownloadConfig config) {
        this.cloudFile = cloudFile;
        this.downloadRetryStrategy = new RetryStrategy(config.retryTimes, config.retryInterval);
    }

    /**
     * Local path of the finished file: the file's path joined with its name.
     */
    public String getFileNameWithPath() {
        String path = cloudFile.getPath();
        if (path == null) {
            path = "";
        }
        if (!path.isEmpty() && !path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        return path + cloudFile.getName();
    }

    /**
     * The file is written here and renamed when complete.
     */
    public String getTempFileNameWithPah() {
        return getFileNameWithPath() + TEMP_SUFFIX;
    }

    /**
     * getInterval gives the wait before the next try, or -1 when the tries are used up.
     */
    public static class RetryStrategy {
        private final int maxTimes;
        private final long interval;
        private int times;

        public RetryStrategy(int maxTimes, long interval) {
            this.maxTimes = maxTimes;
            this.interval = interval;
        }

        public long getInterval() {
            if (times >= maxTimes) {
                return -1;
            }
            times++;
            return interval;
        }
    }
}
