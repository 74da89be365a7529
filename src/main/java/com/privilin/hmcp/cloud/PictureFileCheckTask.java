package com.privilin.hmcp.cloud;

import android.support.v4.util.ArrayMap;

/**
 * Checks pictures before upload: the name suffix must be a picture suffix and the decoded header
 * one of the picture MIME types the bitmap decoder reports.
 */
class PictureFileCheckTask extends BaseFileTypeCheckTask {

    private static final ArrayMap<String, String> SUFFIX_MAP = new ArrayMap<>();
    private static final ArrayMap<String, String> HEADER_TYPE_MAP = new ArrayMap<>();

    static {
        SUFFIX_MAP.put("JPG", "jpg");
        SUFFIX_MAP.put("JPEG", "jpeg");
        SUFFIX_MAP.put("PNG", "png");
        SUFFIX_MAP.put("BMP", "bmp");
        SUFFIX_MAP.put("GIF", "gif");
        SUFFIX_MAP.put("WEBP", "webp");

        HEADER_TYPE_MAP.put("jpg", "image/jpeg");
        HEADER_TYPE_MAP.put("png", "image/png");
        HEADER_TYPE_MAP.put("bmp", "image/bmp");
        HEADER_TYPE_MAP.put("gif", "image/gif");
        HEADER_TYPE_MAP.put("webp", "image/webp");
    }

    @Override
    protected ArrayMap<String, String> getFileSuffixMap() {
        return SUFFIX_MAP;
    }

    @Override
    protected ArrayMap<String, String> getFileHeaderTypeMap() {
        return HEADER_TYPE_MAP;
    }
}
