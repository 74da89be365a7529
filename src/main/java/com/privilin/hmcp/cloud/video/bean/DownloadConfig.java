package com.privilin.hmcp.cloud.video.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Download settings taken from the meta info. contentTypeList holds the accepted Content-Type
 * values of a download response; a list of just "all" accepts any.
 */
public class DownloadConfig {

    /**
     * Meta key: comma separated Content-Type values, e.g. "video/mp4,application/octet-stream".
     */
    public static final String KEY_CONTENT_TYPE = "download_content_type";
    /**
     * Meta key: how many times a short body is requested again before the file fails.
     */
    public static final String KEY_RETRY_TIMES = "download_retry_times";
    /**
     * Meta key: milliseconds between two requests of one file.
     */
    public static final String KEY_RETRY_INTERVAL = "download_retry_interval";

    public static final String CONTENT_TYPE_ALL = "all";

    public List<String> contentTypeList = new ArrayList<>();
    public int retryTimes = 3;
    public long retryInterval = 2000;

    public DownloadConfig() {
        contentTypeList.add(CONTENT_TYPE_ALL);
    }

    /**
     * Keys that are absent, empty or not numbers keep the defaults.
     */
    public DownloadConfig(HashMap<String, String> metaHeaders) {
        this();
        if (metaHeaders == null) {
            return;
        }
        String types = metaHeaders.get(KEY_CONTENT_TYPE);
        if (!TextUtils.isEmpty(types)) {
            List<String> list = new ArrayList<>();
            for (String type : types.split(",")) {
                if (!TextUtils.isEmpty(type.trim())) {
                    list.add(type.trim());
                }
            }
            if (!list.isEmpty()) {
                contentTypeList = list;
            }
        }
        try {
            retryTimes = Integer.parseInt(metaHeaders.get(KEY_RETRY_TIMES));
        } catch (NumberFormatException e) {
            // keep the default
        }
        try {
            retryInterval = Long.parseLong(metaHeaders.get(KEY_RETRY_INTERVAL));
        } catch (NumberFormatException e) {
            // keep the default
        }
    }
}
