/*
 * Parses the string code of an acknowledgement message and classifies it into upload and download
 * states. Upload and download share the values -1, 0 and 1, so the caller chooses which family of
 * checks to apply, for example from the type field.
 */
package com.privilin.hmcp.cloud;

public class AckOrderBean {

    private static final int FILE_UPLOAD_OFF = -1;
    private static final int FILE_UPLOAD_READY = 0;
    private static final int FILE_UPLOAD_SUCCESS = 1;
    private static final int FILE_COUNT_LIMIT = 10001;
    private static final int FILE_SIZE_LIMIT = 10002;
    private static final int FILE_TYPE_NO_SUPPORT = 10003;
    private static final int FILE_MD5_ERROR = 10004;
    private static final int FILE_SIZE_ERROR = 10005;
    private static final int FILE_TYPE_ERROR = 10006;
    private static final int FILE_BID_ERROR = 10007;
    private static final int FILE_CID_ERROR = 10008;

    private static final int FILE_DOWNLOAD_OFF = -1;
    private static final int FILE_DOWNLOAD_READY = 0;
    private static final int FILE_DOWNLOAD_FINISH = 1;
    private static final int FILE_DOWNLOAD_CANCEL = 2;

    public static final String TYPE_NAME_UPLOAD = "upload_image";
    public static final String TYPE_NAME_DOWNLOAD = "download_image";
    public static final String TYPE_NAME_IGNORE = "ignore";

    public String type;
    public String code;
    public String mimeType;
    public int fileSize;
    public String md5sum;
    public String message;

    boolean isUploadReady() {
        return getCode() == FILE_UPLOAD_READY;
    }

    boolean isUploadSuccess() {
        return getCode() == FILE_UPLOAD_SUCCESS;
    }

    /**
     * Any code outside 0, 1 and -1 counts as an upload error. For example, "10003" is an error,
     * but an unparseable code becomes -1 and is not.
     */
    boolean isUploadError() {
        int code = getCode();
        return code != FILE_UPLOAD_READY && code != FILE_UPLOAD_SUCCESS && code != FILE_UPLOAD_OFF;
    }

    /**
     * True for the two id error codes 10007 and 10008, and also for -1. That includes a null or
     * non-numeric code, since getCode turns those into -1.
     */
    boolean isUnable() {
        int code = getCode();
        return code == FILE_BID_ERROR || code == FILE_CID_ERROR || code == FILE_UPLOAD_OFF;
    }

    boolean isDownloadReady() {
        return getCode() == FILE_DOWNLOAD_READY;
    }

    boolean isDownloadFinish() {
        return getCode() == FILE_DOWNLOAD_FINISH;
    }

    boolean isDownloadCancel() {
        return getCode() == FILE_DOWNLOAD_CANCEL;
    }

    /**
     * Uses the same rule as the upload check: any code other than -1, 0, 1 or 2 is a download
     * error.
     */
    boolean isDownloadError() {
        int code = getCode();
        return code != FILE_DOWNLOAD_READY && code != FILE_DOWNLOAD_FINISH
                && code != FILE_DOWNLOAD_CANCEL && code != FILE_DOWNLOAD_OFF;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text. So every
     * unreadable code is logged and reported as -1.
     */
    private int getCode() {
        int ret = -1;
        try {
            ret = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
