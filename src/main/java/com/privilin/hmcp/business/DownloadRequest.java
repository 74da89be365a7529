/*
 * Downloads a cloud file as a resumable ranged GET and writes the body straight into a temp file
 * instead of returning it. getHeaders asks for bytes from innerCloudFile.downloadedSize onward,
 * and handleResponse checks for status 206, an allowed Content-Type and a total size equal to the
 * cloud file's size. It then seeks into or truncates the temp file and streams the body into it.
 * Outcomes reach the caller only through the DownloadResponseListener callbacks; the returned
 * array is either empty or a drained error body. setConfig must run before handleResponse, because
 * mConfig is read without a null check.
 */
package com.privilin.hmcp.business;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.bean.InnerCloudFile;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.DownloadResponseListener;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.AuthFailureError;
import com.privilin.hmcp.volley.Header;
import com.privilin.hmcp.volley.NetworkResponse;
import com.privilin.hmcp.volley.ParseError;
import com.privilin.hmcp.volley.Request;
import com.privilin.hmcp.volley.Response;
import com.privilin.hmcp.volley.ServerError;
import com.privilin.hmcp.volley.toolbox.ByteArrayPool;
import com.privilin.hmcp.volley.toolbox.HttpHeaderParser;
import com.privilin.hmcp.volley.toolbox.HttpResponse;
import com.privilin.hmcp.volley.toolbox.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadRequest extends Request<byte[]> {

    private static final String TAG = "DownloadRequest";

    private DownloadResponseListener mListener;
    private InnerCloudFile innerCloudFile;
    private DownloadConfig mConfig;


    /**
     * Expected total size, read once from the cloud file at construction; it is compared with both
     * the Content-Range total and the final byte count.
     */
    private long fileSize;
    private static final String STREAM_TYPE = "application/octet-stream";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_RANGE = "Content-Range";
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";

    /**
     * Bytes read per loop pass; progress is reported and cancellation checked once per chunk, so
     * at most one chunk is written after cancel() is called.
     */
    public static final int READ_BUFFER = 6 * 1024;

    /**
     * The InnerCloudFile reference itself is kept, so downloadedSize is read again in getHeaders
     * and handleResponse, and changes made to it between those calls take effect.
     */
    public DownloadRequest(InnerCloudFile innerCloudFile, String url, Response.ErrorListener listener) {
        super(Method.GET, url, listener);
        this.innerCloudFile = innerCloudFile;
        this.fileSize = innerCloudFile.cloudFile.getSize();
    }

    @Override
    public boolean isDownloadRequest() {
        return true;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Wraps the raw body with its cache headers; a null body or an OutOfMemoryError becomes a
        // ParseError rather than propagating.
        try {
            if (response.data == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (OutOfMemoryError e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> extraHeaders = new HashMap<>();
        // Open-ended range from the bytes already written; downloadedSize 4096 gives
        // "bytes=4096-", and a fresh download asks for "bytes=0-".
        extraHeaders.put("Range", "bytes=" + innerCloudFile.downloadedSize + "-");
        LogUtils.d(TAG, "download-file: request Range bytes=" + innerCloudFile.downloadedSize + "-");
        return extraHeaders;
    }

    /**
     * Empty: results reach the caller through mListener inside handleResponse, not through this
     * delivery step.
     */
    @Override
    protected void deliverResponse(byte[] response) {
    }

    @Override
    public byte[] handleResponse(HttpResponse response, ByteArrayPool pool) {
        //开始下载文件.
        //查询文件类型.
        LogUtils.d(TAG, "download-file: content-type list: " + mConfig.contentTypeList);
        RandomAccessFile file = null;
        InputStream in = null;
        //获取下载文件的起始位置.
        long hasDownLoadSize = 0;
        HashMap<String, String> headers = parseHeaders(response);

        //检查response code 是否为206
        int resultCode = response.getStatusCode();
        // Only 206 Partial Content is accepted, so a 200 carrying the whole file, even for a
        // request from offset 0, takes the error path.
        boolean isSuccessResponse = (resultCode == 206);
        if (!isSuccessResponse) {
            String msg = "error response status code: " + resultCode;
            LogUtils.d(TAG, "download-file: " + msg);
            CountlyUtil.recordEvent("12630", msg);
            if (mListener != null) {
                mListener.onError(1006, "Bad response");
            }
            //下载失败了.
            cancel();
            byte[] empty = new byte[0];
            // 读完响应内容
            try {
                // After cancel(), the body is still read and returned; any failure while reading
                // it falls back to the empty array.
                return NetworkUtility.responseToBytes(response, pool);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServerError e) {
                e.printStackTrace();
            } catch (Throwable e) {
            }
            return empty;
        }
        //检查response中的contentType和请求的是否一致.
        String contentType = headers.get(HEADER_CONTENT_TYPE);
        if (!isSupport(contentType)) {
            String msg = "not support file type: " + contentType;
            LogUtils.d(TAG, "download-file: " + msg);
            CountlyUtil.recordEvent("12630", msg);
            if (mListener != null) {
                mListener.onError(1006, "Bad response");
            }
            //下载失败了.
            cancel();
            byte[] empty = new byte[0];
            // 读完响应内容
            try {
                return NetworkUtility.responseToBytes(response, pool);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ServerError e) {
                e.printStackTrace();
            } catch (Throwable e) {
            }
            return empty;
        }
        LogUtils.d(TAG, "download-file: " + contentType + " is support");
        //检查response中的文件大小是否一致.
        long responseSize = getFileSize(headers);
        if (fileSize != responseSize) {
            LogUtils.d(TAG, "download-file: " + "file size is not match when download response");
            CountlyUtil.recordEvent("12630", "file size is not match when download response");
            if (mListener != null) {
                mListener.onError(1006, "Data error");
            }
            //下载失败了.
            cancel();
            return new byte[0];
        }
        //检查temp file name是否为null.
        String tempFileName = innerCloudFile.getTempFileNameWithPah();
        if (TextUtils.isEmpty(tempFileName)) {
            LogUtils.d(TAG, "download-file: " + "download temp file name is null when download response");
            CountlyUtil.recordEvent("12630", "download temp file name is null when download response");

            if (mListener != null) {
                mListener.onError(1003, "I/O error");
            }
            //下载失败了.
            cancel();
            return new byte[0];
        }
        File downloadFile = new File(tempFileName);
        downloadFile.setWritable(true);
        //检查文件是否可以写入.
        try {
            if (!downloadFile.exists()) {
                if (downloadFile.canWrite()) {
                    downloadFile.createNewFile();
                    LogUtils.d(TAG, "download-file: " + tempFileName + " not exists and create file");
                } else {
                    LogUtils.d(TAG, "download-file: " + tempFileName + " not exists and can not write");
                }
            } else {
                LogUtils.d(TAG, "download-file: " + tempFileName + " exists");
            }
        } catch (IOException io) {
            String msg = "create tmp file exception: " + Log.getStackTraceString(io);
            LogUtils.d(TAG, "download-file: " + msg);
            CountlyUtil.recordEvent("12630", msg);
            if (mListener != null) {
                mListener.onError(1003, "IO error");
            }
            return new byte[0];
        }

        //读取response文件内容.
        try {
            // Opening in "rw" mode creates the file if it is still missing.
            file = new RandomAccessFile(tempFileName, "rw");
            // A positive downloadedSize resumes. The write position moves to that offset and the
            // counter starts there, so progress and the final size check cover the whole file.
            // Otherwise the file is truncated, so no stale bytes from an earlier attempt remain
            // past the new data.
            if (innerCloudFile.downloadedSize > 0) {
                hasDownLoadSize = innerCloudFile.downloadedSize;
                //跳过下载文件的起始位置.
                file.seek(innerCloudFile.downloadedSize);
            } else {
                //如果是重新下载,清空原来的文件.
                file.setLength(0);
            }
            // Fires once the response has passed every check, before any body byte is written.
            if (mListener != null) {
                mListener.onSuccess();
            }
            int len;
            byte[] buffer = new byte[READ_BUFFER];

            long startTime = System.currentTimeMillis();
            in = response.getContent();

            try {
                while (true) {
                    // read returns -1 at end of stream. Each count is written at the current
                    // position and added to the running total; resuming at 4096 and reading one
                    // 6144-byte chunk reports 10240 of fileSize.
                    len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    file.write(buffer, 0, len);
                    hasDownLoadSize += len;
                    //通知前端当前的下载进度.
                    if (mListener != null) {
                        mListener.onProgress(fileSize, hasDownLoadSize);
                    }
                    // Checked after the chunk is written, so a canceled download keeps its partial
                    // data on disk.
                    if (isCanceled()) {
                        break;
                    }
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, "download-file: Error occured when calling InputStream.close");
                }
                file.close();
                long downloadTime = (System.currentTimeMillis() - startTime) / 1000;
                LogUtils.e(TAG, "download-file: " + "download cost: " + downloadTime + "s, file size="
                        + fileSize + "; download size=" + hasDownLoadSize);
                //这里检查文件的大小,有可能没有下载完毕,检测size.
                if (fileSize != hasDownLoadSize && !isCanceled()) {
                    //重试下载.
                    long retryDownloadInterval = innerCloudFile.downloadRetryStrategy.getInterval();
                    // On an uncanceled run whose size differs, any interval other than -1 hands
                    // the file back through onRetry with that interval, and -1 ends with onError.
                    if (retryDownloadInterval != -1) {
                        if (mListener != null) {
                            mListener.onRetry(innerCloudFile, retryDownloadInterval);
                        }
                        // Returning from inside finally discards any IOException thrown by the
                        // read loop. The catch below therefore sees such an exception only when
                        // the sizes match or the request was canceled.
                        return new byte[0];
                    }
                    String msg = "complete download size is not match with source file size, downloadSize=" + hasDownLoadSize + ", fileSize=" + fileSize;
                    LogUtils.d(TAG, "download-file: " + msg);
                    CountlyUtil.recordEvent("12630", msg);

                    if (mListener != null) {
                        mListener.onError(1003, "An incomplete file");
                    }
                    return new byte[0];
                } else if (fileSize == hasDownLoadSize) {
                    //通知前端,down成功.
                    if (mListener != null) {
                        // Reached only when the sizes match; a canceled request with a partial
                        // file reports nothing.
                        mListener.onFinish();
                    }
                }
            }
        } catch (IOException e) {
            // Reached for failures opening, seeking, truncating or closing the file, and for loop
            // exceptions that the finally block did not replace with a return.
            String msg = "download response io exception: " + Log.getStackTraceString(e);
            LogUtils.d(TAG, "download-file: " + msg);
            CountlyUtil.recordEvent("12630", msg);

            if (mListener != null) {
                mListener.onError(1003, "IO error");
            }
        }
        return new byte[0];
    }

    ///////////////////////////////////////////
    //////          SETTER方法             /////
    ///////////////////////////////////////////
    public void setListener(DownloadResponseListener listener) {
        mListener = listener;
    }

    public void setConfig(DownloadConfig config) {
        // A null argument is replaced by a default DownloadConfig, so mConfig is non-null after
        // any call.
        if (config != null) {
            mConfig = config;
        } else {
            mConfig = new DownloadConfig();
        }
    }


    /**
     * A list whose single entry is "all" accepts any type, null included. Otherwise the header
     * must equal an entry exactly, so "application/pdf; charset=binary" does not match
     * "application/pdf", and a missing header is rejected unless the list holds null.
     */
    private boolean isSupport(String contentType) {
        //检查响应的content-type是否符合支持的文件类型.
        if (mConfig.contentTypeList.size() == 1 && "all".equals(mConfig.contentTypeList.get(0))) {
            return true;
        } else {
            return mConfig.contentTypeList.contains(contentType);
        }

    }


    /**
     * For "bytes 4096-9999/10000", the first pass sets 9999 and logs start 4096 against
     * downloadedSize, then the text after the slash overrides it with 10000. If the total is not a
     * number, such as "*", the end value stays. A missing header, or one not starting with
     * "bytes", gives 0.
     */
    private long getFileSize(HashMap<String, String> headers) {
        long responseSize = 0;
        if (headers.containsKey(HEADER_CONTENT_RANGE)) {
            String contentRange = headers.get(HEADER_CONTENT_RANGE);
            //bytes start-end/totalfile size
            if (!TextUtils.isEmpty(contentRange) && contentRange.startsWith("bytes")) {
                contentRange = contentRange.replace("bytes", "").trim();
                String[] ranges = contentRange.split("/");
                if (ranges != null && ranges.length == 2) {
                    String[] startAndEnds = ranges[0].split("-");
                    if (startAndEnds != null && startAndEnds.length == 2) {
                        responseSize = Long.parseLong(startAndEnds[1]);
                        long start = Long.parseLong(startAndEnds[0]);
                        String msg = "file break-point=" + innerCloudFile.downloadedSize + "; response break-point=" + start;
                        LogUtils.d(TAG, "download-file: " + msg);
                    }
                }
                //获取到文件的总大小.
                int index = contentRange.indexOf("/");
                if (index > 0) {
                    String total = contentRange.substring(index + 1);
                    try {
                        responseSize = Long.parseLong(total);
                    } catch (NumberFormatException e) {
                    }

                }
            }
        }
        return responseSize;
    }

    /**
     * 用于读取HTTP头.
     */
    private HashMap<String, String> parseHeaders(HttpResponse httpResponse) {
        // Later headers with the same name overwrite earlier ones; all headers are also logged and
        // reported together as one event string.
        HashMap<String, String> headers = new HashMap<>();
        List<Header> responseHeaders = httpResponse.getHeaders();
        StringBuffer sb = new StringBuffer();
        for (Header header : responseHeaders) {
            String name = header.getName();
            String value = header.getValue();
            headers.put(name, value);
            String msg = "header: " + name + "; value: " + value;
            sb.append("[");
            sb.append(msg);
            sb.append("]");
            LogUtils.d(TAG, "download-file: " + msg);
        }
        CountlyUtil.recordEvent("12630", "download response headers: " + sb);
        return headers;
    }
}
