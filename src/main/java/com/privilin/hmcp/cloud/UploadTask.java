/*
 * Uploads a list of files over a dedicated upload WebSocket, one at a time, using a three-step
 * exchange per file: a JSON start order, the file bytes as binary segments, then a JSON end order,
 * with each order waiting for an ack and retried on timeout. Every step runs as a message on one
 * UploadHandler thread: start order, ack, MSG_UPLOAD_FILE (or MSG_CREATE_SOCKET first), the
 * Uploading AsyncTask streams the bytes, MSG_SEND_END_ORDER, ack, listener onSuccess, then the
 * next head of mUploadFiles, until an empty queue posts MSG_TASK_COMPLETE. mStatus records which
 * order awaits its ack and decides how acks and timeouts are handled. Build the object, then call
 * start; every stop path ends in stopTask, which nulls the static handler, so another run needs a
 * new instance.
 */
package com.privilin.hmcp.cloud;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.beans.DevDebugConfig;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.utils.DevDebugManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 文件上传任务
 */
class UploadTask extends CountDownTimerWrapper<String> implements ITask {

    private static final String TAG = "UploadTask";

    /**
     * Field names of the JSON orders sent as text frames; the type and code keys are also read
     * back from acks in getOrderBean.
     */
    private static final String KEY_ORDER_TYPE = "type";
    private static final String KEY_ORDER_CODE = "code";
    private static final String KEY_ORDER_FILE_NAME = "fileName";
    private static final String KEY_ORDER_FILE_TYPE = "mimeType";
    private static final String KEY_ORDER_FILE_SIZE = "fileSize";
    private static final String KEY_ORDER_FILE_MD5 = "md5sum";
    private static final String KEY_ORDER_FILE_IMAGE_TYPE = "imageType";
    private static final String KEY_ORDER_FILE_BID = "bid";
    private static final String KEY_ORDER_FILE_CID = "cid";

    /**
     * Value of the type field in every order; internalOrderAckDispatcher drops incoming text that
     * contains neither this string nor "ignore".
     */
    private static final String KEY_ORDER_TYPE_UPLOAD = "upload_image";
    private static final String KEY_ORDER_CODE_START = "start";
    private static final String KEY_ORDER_CODE_END = "end";
    private static final String KEY_ORDER_CODE_ERROR = "error";

    private IWebSocket mWebSocket;
    private CloudFileConfig mConfig;
    private DevDebugConfig mDevDebugConfig;
    private IWorkListener mListener;
    private List<InternalCloudFile> mUploadFiles;
    private InternalCloudFile mCurrentHandleFile;   //正在上传/阶段的文件
    /**
     * Which order is awaiting its ack; onTimeOut and internalOrderAckDispatcher branch on it. It
     * stays null until start or stopTask sets it.
     */
    private UploadTaskStatus mStatus;
    /**
     * Background sender for the current file; replaced for each file and cancelled on stop or
     * before a socket reconnect.
     */
    private Uploading mTask;
    private HandlerThread handlerThread;
    /**
     * Static, so one handler is shared by all instances; the constructor quits the looper of any
     * previous one, and stopTask sets it to null, after which sendStopMessage only records an
     * error event.
     */
    private static UploadHandler mHandler;

    private int sendStartOrderCount;   //重发Start Order 次数
    private int sendEndOrderCount;    //重发End Order 次数

    private int fileSegmentSize = FILE_SEGMENT_SIZE;     //文件分片大小
    private int uploadInterval = 100;       //分片上传间隔时间
    private ArrayList<byte[]> cache;        //缓存文件内容
    /**
     * Starts at 1 and is multiplied by the configured cache size in the constructor, so it ends up
     * equal to that value.
     */
    private int cacheSize = 1; //缓存大小

    /**
     * Counts socket rebuilds scheduled after non-server-error disconnects; compared against
     * RECONNECT_WEB_SOCKET_MAX.
     */
    private int mReconnectSocketCount;
    /**
     * Number of segments that fit in cacheSize KB, computed by getCacheLength.
     */
    private int cacheLength;

    //消息类型
    private final static int MSG_START = 100;
    /**
     * Each code is handled by UploadHandler.handleMessage on the uploading thread.
     */
    private final static int MSG_STOP = 101;
    private final static int MSG_SEND_START_ORDER = 102;
    private final static int MSG_UPLOAD_FILE = 103;
    private final static int MSG_UPLOAD_ERROR = 104;
    private final static int MSG_CREATE_SOCKET = 105;
    private final static int MSG_TASK_COMPLETE = 107;
    private final static int MSG_SEND_END_ORDER = 108;
    private final static int MSG_ORDER_ACK = 109;

    private final static int FILE_SEGMENT_SIZE = 1024;  //文件分片大小
    private final static int FILE_SEGMENT_COEFFICIENT = 4;    //文件分片系数

    /**
     * Limits on resends after an ack timeout; with counters starting at zero, five resends are
     * allowed and the sixth timeout stops the task.
     */
    private final static int SEND_START_ORDER_MAX = 5;
    private final static int SEND_END_ORDER_MAX = 5;

    private final static int RECONNECT_WEB_SOCKET_INTERVAL = 2500;  //WebSocket 重连间隔
    private final static int RECONNECT_WEB_SOCKET_MAX = 10;         //WebSocket 重连次数

    /**
     * 云文件任务执行状态
     */
    enum UploadTaskStatus {
        IDLE,                   //任务未执行的状态
        INIT,                   //任务初始化状态
        START_ORDER_SEND,       //已发送 start order
        START_ORDER_ACK,        //已确认 start order
        END_ORDER_SEND,         //已发送 end order
        END_ORDER_ACK,          //已确认 end order
        WEB_SOCKET_CREATE,      //正在创建 WebSocket
        UPLOADING,              //正在上传
    }

    /**
     * Derives transfer settings from the config and starts a fresh handler thread. Example: a
     * segment count of 4 gives 4 × 1024 = 4096-byte segments, and a coefficient of 12 gives a 20
     * ms pause between segments.
     */
    UploadTask(IWebSocket webSocket, CloudFileConfig config) {
        mWebSocket = webSocket;
        mConfig = config;
        mDevDebugConfig = DevDebugManager.getInstance().getDevDebugConfig();
        fileSegmentSize = getFileSegmentSize(mConfig.getFileSegmentCount());
        uploadInterval = getUploadInterval(mConfig.getFileSegmentCoefficient());
        cacheSize *= mConfig.getFileCacheSize();
        // A segment size of zero would make getCacheLength divide by zero and throw here.
        cacheLength = getCacheLength(fileSegmentSize, cacheSize);
        LogUtils.d(TAG, "cloud-file: fileSegmentSize:" + fileSegmentSize + "; uploadInterval:" + uploadInterval);
        mReconnectSocketCount = 0;
        cache = new ArrayList<byte[]>();

        // Each instance gets its own looper thread so that orders, acks and stops are processed
        // one at a time in message order.
        handlerThread = new HandlerThread("uploading");
        handlerThread.start();
        if (mHandler != null) { //销毁之前的 mHandler
            mHandler.getLooper().quit();
            mHandler = null;
        }
        mHandler = new UploadHandler(handlerThread.getLooper());
    }

    @Override
    protected void onTimeOut(String order) {
        if (mStatus != UploadTaskStatus.START_ORDER_SEND
                && mStatus != UploadTaskStatus.END_ORDER_SEND) {
            String msg = "unknow upload status when onTimeOut, mStatus=" + mStatus;
            CountlyUtil.recordErrorEvent(msg);
            sendStopMessage("Upload stop by internal error");
            LogUtils.d(TAG, "cloud-file: upload status is wrong when onTimeOut, mStatus=" + mStatus);
            return;
        }
        if (TextUtils.isEmpty(order)) {
            String msg = mStatus == UploadTaskStatus.START_ORDER_SEND ? "start order is empty when onTimeOut" : "end order is empty when onTimeOut";
            CountlyUtil.recordErrorEvent(msg);
            sendStopMessage(msg);
            LogUtils.d(TAG, "cloud-file: " + msg);
            return;
        }
        //检测 Order 是否可发送
        boolean allowSendOrder = mStatus == UploadTaskStatus.START_ORDER_SEND ?
                allowResendStartOrder() : allowResendEndOrder();
        if (allowSendOrder) {   //需要重置 Order ack 等待时间
            String msg = mStatus == UploadTaskStatus.START_ORDER_SEND ? "start order ack is timeout and retry, retry count:" + sendStartOrderCount :
                    "end order ack is timeout and retry, retry count:" + sendEndOrderCount;
            LogUtils.d(TAG, "cloud-file: " + msg);
            // Resends the same order text; if the start order cannot go out because the socket is
            // down, sendStartOrder queues a socket rebuild instead and no countdown is restarted.
            boolean sendResult = mStatus == UploadTaskStatus.START_ORDER_SEND ?
                    sendStartOrder(order) : sendEndOrder(order);
            if (sendResult) {
                // The countdown restarts with the same order so the next timeout can resend it
                // again.
                startTimeCountDown(mConfig.getAckTimeout(), order);
            }
        } else { //Order 达到最大发送次数，超时上传停止
            String msg = mStatus == UploadTaskStatus.START_ORDER_SEND ?
                    "start order ack is time out" : "end order ack is time out";
            CountlyUtil.recordErrorEvent(msg);
            sendStopMessage(msg);
            LogUtils.d(TAG, "cloud-file: " + msg);
        }
    }

    @Override
    public void start(List<InternalCloudFile> files, IWorkListener callback) {
        mListener = callback;
        if (files == null || files.size() == 0) {
            LogUtils.d(TAG, "cloud-file: " + "file list is null or size = 0");
            sendStopMessage("file list is null or size = 0");
            return;
        }
        setStatus(UploadTaskStatus.INIT);
        if (mUploadFiles == null) {
            mUploadFiles = new ArrayList<InternalCloudFile>();
        } else {
            mUploadFiles.clear();
        }
        mUploadFiles.addAll(files);
        mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);

        //上传打点
        JSONObject json = new JSONObject();
        try {
            json.put("status", "upload_config");
            json.put("file_segment_coefficient", mConfig.getFileSegmentCoefficient());
            json.put("file_segment_size", fileSegmentSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("12607", json.toString());
    }

    @Override
    public void stop() {
        sendStopMessage("cancel called");
    }

    @Override
    public boolean isRunning() {
        // True whenever mStatus is not IDLE, which includes the null state before start is called.
        return mStatus != UploadTaskStatus.IDLE;
    }

    @Override
    public int getStatus() {
        // Returns 0 whatever the state; the state is only logged.
        LogUtils.d(TAG, "cloud-file: upload task status: " + mStatus);
        return 0;
    }

    /**
     * @Description Order分发
     */
    void orderAckDispatcher(String order) {
        cancelTimeCountDown();
        //debug开关对ack的影响
        boolean ignoreStartOrderAck = mStatus == UploadTaskStatus.START_ORDER_SEND
                && mDevDebugConfig.ignoreStartOrderAck();

        boolean ignoreEndOrderAck = mStatus == UploadTaskStatus.END_ORDER_SEND
                && mDevDebugConfig.ignoreEndOrderAck();
        LogUtils.d(TAG, "cloud-file: ignoreStartAck: " + ignoreStartOrderAck + "; ignoreEndAck: " + ignoreEndOrderAck);
        LogUtils.d(TAG, "cloud-file: receiver order ack: " + order);
        if (!ignoreStartOrderAck) {
            if (!ignoreEndOrderAck) {
                cancelTimeCountDown();
            }
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_ORDER_ACK;
                msg.obj = order;
                if (ignoreEndOrderAck) { //忽略 End Order ACK，延时处理
                    // Delay of four ack timeouts; an ack timeout of 3000 ms holds the end ack back
                    // for 12000 ms.
                    mHandler.sendMessageDelayed(msg, mConfig.getAckTimeout() * 4L);
                } else {
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * @Description 内部 Order Ack 分发
     */
    private void internalOrderAckDispatcher(String json) {
        if (TextUtils.isEmpty(json)) {
            sendStopMessage("Upload taks is stop by internal error");
            String msg = "order ack is null when mStatus=" + mStatus;
            CountlyUtil.recordErrorEvent(msg);
            LogUtils.d(TAG, "cloud-file: " + msg);
            return;
        }
        // Text that is neither an upload reply nor an ignore reply is logged and dropped without
        // stopping, and the countdown cancelled by orderAckDispatcher is not restarted.
        if (!(json.contains(KEY_ORDER_TYPE_UPLOAD) || json.contains("ignore"))) {
            LogUtils.e(TAG, "cloud-file: is not upload message:" + json);
            return;
        }
        AckOrderBean bean = getOrderBean(json);
        if (bean == null) { //json解析失败，上传停止
            String msg = "json parse error: " + json;
            LogUtils.d(TAG, "cloud-file: " + msg);
            sendStopMessage(msg);
            return;
        }

        //收到 ignore 类型的回复，停止上传
        if (TextUtils.equals(bean.type, "ignore")) {
            sendStopMessage(bean.message);
        }

        if (bean.isUnable()) { //上传不可用，上传停止
            String msg = "upload is enable: " + bean.code + "[" + bean.message + "]";
            LogUtils.d(TAG, "cloud-file: " + msg);
            sendStopMessage(msg);
            return;
        }
        if (bean.isUploadError()) { //上传错误，上传停止
            StringBuffer builder = new StringBuffer();
            if (mConfig != null && !TextUtils.isEmpty(mConfig.cid)) {
                builder.append(mConfig.cid).append("-");
            }
            builder.append(bean.code).append("[").append(bean.message).append("]");
            String msg = builder.toString();
            LogUtils.d(TAG, "cloud-file: " + msg);
            sendStopMessage(msg);
            return;
        }
        //根据 Order ack 分 STATUS 处理
        if (mStatus == UploadTaskStatus.START_ORDER_SEND) { //处于发送 Start Order 状态，Ack 处理
            // The server reports the file as already uploaded, so the head file is dropped without
            // sending data and the next start order goes out.
            if (bean.isUploadSuccess()) { //检测到文件已上传成功，直接处理下一个文件
                if (hasNextFile()) {
                    mUploadFiles.remove(0);
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
                } else {
                    CountlyUtil.recordErrorEvent("Handler is null when upload is success ack");
                }
            } else {
                ackStartOrder();
            }
        } else if (mStatus == UploadTaskStatus.END_ORDER_SEND) {  // 处于发送 End Order 状态，Ack 处理
            // Only a success reply to the end order counts; sendEndOrder has already removed the
            // file from the queue, so any other reply stops the task.
            if (bean.isUploadSuccess()) {
                ackEndOrder();
            } else { //SDK上传完成，但是 End Order ack 返回错误，判定上传失败
                String msg = "sdk upload success but receive rom error. [type:" + bean.type + "][code:" + bean.code + "][message:" + bean.message + "]";
                LogUtils.d(TAG, "cloud-file: " + msg);
                sendStopMessage(msg);
                CountlyUtil.recordErrorEvent(msg);
            }
        } else { //其他状态，Ack 不处理
            String msg = "upload status:" + mStatus + " when receive order ack. mStatus=";
            LogUtils.d(TAG, "cloud-file: " + msg);
            CountlyUtil.recordErrorEvent(msg);
        }
    }

    /**
     * @Description Start Order 确认回复处理
     */
    private void ackStartOrder() {
        setStatus(UploadTaskStatus.START_ORDER_ACK);
        if (mWebSocket == null) {
            sendStopMessage("web-socket is null, to upload task is stop");
            LogUtils.d(TAG, "cloud-file: " + "web-socket is null, to upload task is stop");
            return;
        }
        boolean isConnected = mWebSocket.isConnect(WebSocketManager.WebSocketType.TYPE_UPLOAD);
        if (isConnected) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_UPLOAD_FILE);
            } else {
                CountlyUtil.recordErrorEvent("Handler is null when send MSG_UPLOAD_FILE message");
            }
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_CREATE_SOCKET);
            } else {
                CountlyUtil.recordErrorEvent("Handler is null when send MSG_CREATE_SOCKET message");
            }
        }
    }

    /**
     * @Description End Order 确认回复处理
     */
    private void ackEndOrder() {
        setStatus(UploadTaskStatus.END_ORDER_ACK);
        LogUtils.d(TAG, "cloud-file: uploaded file success");
        if (mListener != null) {
            mListener.onSuccess(mCurrentHandleFile.copy());
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
        } else {
            CountlyUtil.recordErrorEvent("Handler is null when send MSG_SEND_START_ORDER message from ackEndOrder called");
        }
    }

    /**
     * @Description 发送停止消息
     */
    private void sendStopMessage(String msg) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = MSG_STOP;
            message.obj = msg;
            mHandler.sendMessage(message);
        } else {
            CountlyUtil.recordErrorEvent("Handler is null when sendStopMessage called");
        }
    }

    /**
     * @Description 上传任务停止
     */
    private void stop(String msg) {
        String log = "upload is stop: " + msg;
        LogUtils.d(TAG, "cloud-file: " + log);
        if (mListener != null) {
            mListener.onStop(0, msg, mUploadFiles);
        }
        stopTask();
    }

    /**
     * @Description 任务完成，内部通知
     */
    private void complete() {
        LogUtils.d(TAG, "cloud-file: " + "upload is complete");
        if (mListener != null) {
            mListener.onFinish(null);
        }
        stopTask();
    }

    /**
     * @Description 错误处理，内部通知
     */
    private void error(String msg) {
        LogUtils.d(TAG, "cloud-file: " + msg);
        if (mListener != null) {
            mListener.onError(mCurrentHandleFile.copy(), msg);
        }
        stopTask();
    }

    /**
     * @Description 上传任务停止，销毁各项资源
     */
    private void stopTask() {
        LogUtils.d(TAG, "cloud-file: " + "upload task is stop");
        cancelTimeCountDown();
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mWebSocket != null) {
            mWebSocket.disconnect2Upload();
        }
        if (mUploadFiles != null) {
            mUploadFiles.clear();
            mUploadFiles = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
            mHandler = null;
        }
        mWebSocket = null;
        mListener = null;
        setStatus(UploadTaskStatus.IDLE);
    }

    /**
     * @Description 创建 上传 WebSocket
     */
    private void createPipe() {
        setStatus(UploadTaskStatus.WEB_SOCKET_CREATE);
        // The parameters are appended with "&", which assumes the configured URL already has a
        // query part.
        String url = mConfig.url + "&act=1&proto=4";
        mWebSocket.connect2Upload(url, new WebSocketManager.SimpleTransmissionConnectionHandler() {

            @Override
            public void onMessage(String payload) {
                LogUtils.e(TAG, "cloud-file: " + "upload onMessage =" + payload);
                orderAckDispatcher(payload);
            }

            @Override
            public void onMessage(byte[] payload, boolean isBinary) {/*不需处理*/}

            @Override
            public void onConnect(boolean reconnect) {
                LogUtils.d(TAG, "cloud-file: " + "upload web-socket is connect");
                if (mStatus == UploadTaskStatus.IDLE) { //上传任务已停止
                    String msg = "upload web-socket is connect, but task status is IDLE not run";
                    LogUtils.d(TAG, "cloud-file: " + msg);
                    return;
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
                } else {
                    String msg = "mHandler is null when upload web-socket is connect";
                    CountlyUtil.recordErrorEvent(msg);
                }
            }

            @Override
            public void onDisconnect(int code, String reason, boolean needReconnect) {
                // Holds the listener's answer to a server-error close; false there means the task
                // stops below.
                boolean isHandUp = false;
                if (code == WebSocketConnectionHandler.CLOSE_SERVER_ERROR) { //WebSocket异常断开处理
                    String msg = "web-socket connect fail by server error: " + reason;
                    LogUtils.d(TAG, "cloud-file: " + msg);
                    if (mListener != null) {
                        isHandUp = mListener.onHangUp();
                    }
                    msg = "is allow web-socket reconnect: " + isHandUp;
                    LogUtils.d(TAG, "cloud-file: " + msg);
                } else { //WebSocket 异常重连机制
                    // With the limit of 10, disconnects one to ten each schedule a rebuild 2500 ms
                    // later and the eleventh stops the task; onConnect does not reset the counter.
                    if (mReconnectSocketCount < RECONNECT_WEB_SOCKET_MAX && mHandler != null) {
                        mReconnectSocketCount++;
                        // The file goes out again from its start order once connected, so the
                        // cut-off transfer and the end order it queued are dropped.
                        if (mTask != null) {
                            mTask.cancel(true);
                        }
                        mHandler.removeMessages(MSG_SEND_END_ORDER);
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_CREATE_SOCKET;
                        mHandler.sendMessageDelayed(msg, RECONNECT_WEB_SOCKET_INTERVAL);
                        String m = "WebSocket is not active when send start upload order";
                        LogUtils.d(TAG, "cloud-file: " + m + ", after " + RECONNECT_WEB_SOCKET_INTERVAL / 1000.0F + "s recheck web-socket, reconnect count: " + mReconnectSocketCount);
                        CountlyUtil.recordErrorEvent(m);
                    } else { //WebSocket 异常重连达到最大值，停止上传
                        String msg = "upload task: reconnect upload ws over max count:" + mReconnectSocketCount;
                        sendStopMessage(msg);
                        LogUtils.e(TAG, "cloud-file: " + msg);
                    }
                }
                // A server-error close stops the task unless the listener's onHangUp returned
                // true, in which case nothing else is scheduled here.
                if (code == WebSocketConnectionHandler.CLOSE_SERVER_ERROR && !isHandUp) {
                    String msg = "upload web-socket is disconnect: " + reason;
                    LogUtils.d(TAG, "cloud-file: " + msg);
                    sendStopMessage("upload socket disconnect");
                }
            }

            @Override
            public void onHeartBeatSuccess() {/*不需处理*/}
        });
    }

    /**
     * @Description WebSocket 是否可用
     */
    private boolean isWebSocketActive(IWebSocket webSocket, WebSocketManager.WebSocketType type) {
        // A null socket counts as inactive.
        return webSocket != null && webSocket.isConnect(type);
    }

    /**
     * @Description 获取缓存长度
     */
    private int getCacheLength(int fileSegmentSize, int cacheSize) {
        return cacheSize * 1024 / fileSegmentSize;
    }

    /**
     * @Description 发送上传文件
     */
    private void pushFileToTask(InternalCloudFile file) {
        setStatus(UploadTaskStatus.UPLOADING);
        LogUtils.d(TAG, "pushFileToTask");
        if (mTask != null && mTask.getStatus() != AsyncTask.Status.PENDING) {
            mTask.cancel(true);
            mTask = null;
        }
        mTask = new Uploading(uploadInterval);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
        mTask.push(file);
    }

    /**
     * @Description 准备发送 Start Order
     */
    private void prepareSendStartOrder() {
        LogUtils.d(TAG, "cloud-file: " + "sendStartOrder");
        setStatus(UploadTaskStatus.START_ORDER_SEND);
        if (!hasNextFile()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_TASK_COMPLETE);
            } else {
                CountlyUtil.recordErrorEvent("Handler is null when send MSG_TASK_COMPLETE message from sendStartOrder-1 called");
            }
            return;
        }
        InternalCloudFile file = mUploadFiles.get(0);
        if (file == null || !file.isAvailable(CloudOperation.UPLOAD)) {
            LogUtils.d(TAG, "cloud-file: " + "upload file is null or param is not available");
            mUploadFiles.remove(0);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
            } else {
                CountlyUtil.recordErrorEvent("Handler is null when send MSG_SEND_START_ORDER message from sendStartOrder-2 called");
            }
            return;
        }
        mCurrentHandleFile = file;
        String order = getStartOrder(file);
        CountlyUtil.recordEvent("12607", "start order:" + order);
        if (TextUtils.isEmpty(order)) {
            error("create start order error");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
            } else {
                CountlyUtil.recordErrorEvent("Handler is null when send MSG_SEND_START_ORDER message from sendStartOrder-3 called");
            }
            return;
        }
        boolean sendResult = sendStartOrder(order);
        if (sendResult) {
            startTimeCountDown(mConfig.getAckTimeout(), order);
        }
    }

    /**
     * @Description 发送文件 end order
     */
    private void sendEndOrder() {
        setStatus(UploadTaskStatus.END_ORDER_SEND);
        LogUtils.d(TAG, "cloud-file: " + "sendFinishOrder");
        if (hasNextFile()) {
            mUploadFiles.remove(0);
        }
        String order = getEndOrder(mCurrentHandleFile);
        if (TextUtils.isEmpty(order)) {
            error("create end order error");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_SEND_START_ORDER);
            } else {
                CountlyUtil.recordErrorEvent("Handler is null when send MSG_SEND_START_ORDER message from sendEndOrder called");
            }
            return;
        }
        boolean sendResult = sendEndOrder(order);
        if (sendResult) {
            startTimeCountDown(mConfig.getAckTimeout(), order);
        }
    }

    /**
     * @Description 发送 start order
     */
    private boolean sendStartOrder(String order) {
        if (!isWebSocketActive(mWebSocket, WebSocketManager.WebSocketType.TYPE_UPLOAD)) {
            LogUtils.d(TAG, "cloud-file: " + "upload task: upload web-socket is not active: create socket");
            mHandler.sendEmptyMessage(MSG_CREATE_SOCKET);
            return false;
        }
        if (mWebSocket != null) {
            mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_UPLOAD, order);
            LogUtils.d(TAG, "cloud-file: order: " + order);
        } else {
            CountlyUtil.recordErrorEvent("WebSocket is null when sendStartOrder called");
        }
        return true;
    }

    /**
     * @Description 发送 end order
     */
    private boolean sendEndOrder(String order) {
        if (!isWebSocketActive(mWebSocket, WebSocketManager.WebSocketType.TYPE_UPLOAD)) {
            String msg = "upload task: upload web-socket is not active";
            sendStopMessage(msg);
            LogUtils.d(TAG, "cloud-file: " + msg);
            return false;
        }
        if (mWebSocket != null) {
            mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_UPLOAD, order);
            LogUtils.d(TAG, "cloud-file: order: " + order);
        } else {
            CountlyUtil.recordErrorEvent("WebSocket is null when sendEndOrder called");
        }
        return true;
    }

    /**
     * @Description 是否还有待上传的文件
     */
    private boolean hasNextFile() {
        return mUploadFiles != null && mUploadFiles.size() > 0;
    }

    /**
     * @Description 获取该云文件 Start  Order
     */
    private String getStartOrder(InternalCloudFile file) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put(KEY_ORDER_TYPE, KEY_ORDER_TYPE_UPLOAD);
            json.put(KEY_ORDER_CODE, KEY_ORDER_CODE_START);
            json.put(KEY_ORDER_FILE_NAME, file.getName());
            json.put(KEY_ORDER_FILE_IMAGE_TYPE, file.getImageType());
            json.put(KEY_ORDER_FILE_TYPE, file.type);
            json.put(KEY_ORDER_FILE_SIZE, file.fileSize);
            json.put(KEY_ORDER_FILE_MD5, file.md5);
            json.put(KEY_ORDER_FILE_BID, mConfig.bid);
            json.put(KEY_ORDER_FILE_CID, mConfig.cid);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return json != null ? json.toString() : null;
        }
    }

    /**
     * @Description 获取该云文件 End Order
     */
    private String getEndOrder(InternalCloudFile file) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put(KEY_ORDER_TYPE, KEY_ORDER_TYPE_UPLOAD);
            json.put(KEY_ORDER_CODE, KEY_ORDER_CODE_END);
            json.put(KEY_ORDER_FILE_NAME, file.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            return json != null ? json.toString() : null;
        }
    }

    /**
     * @Description 设置 Upload task status 状态
     */
    private void setStatus(UploadTaskStatus status) {
        mStatus = status;
    }

    /**
     * @Description Order返回解析
     */
    private AckOrderBean getOrderBean(String data) {
        AckOrderBean bean = null;
        try {
            bean = new AckOrderBean();
            JSONObject json = new JSONObject(data);
            if (json.has(KEY_ORDER_TYPE)) {
                bean.type = json.optString(KEY_ORDER_TYPE);
            }
            if (json.has(KEY_ORDER_CODE)) {
                bean.code = json.optString(KEY_ORDER_CODE);
            }
            if (json.has("message")) {
                bean.message = json.optString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * @Description 是否允许重发 Start Order
     */
    private boolean allowResendStartOrder() {
        boolean isResend = sendStartOrderCount < SEND_START_ORDER_MAX;
        sendStartOrderCount++;
        return isResend;
    }

    /**
     * @Description 是否允许重发 End Order
     */
    private boolean allowResendEndOrder() {
        boolean isResend = sendEndOrderCount < SEND_END_ORDER_MAX;
        sendEndOrderCount++;
        return isResend;
    }

    /**
     * @Description 获取文件分片大小（字节），参数单位kb
     */
    private int getFileSegmentSize(int fileSegmentSize) {
        return fileSegmentSize * FILE_SEGMENT_SIZE;
    }

    /**
     * @Description 根据分片系数获取文件分片上传间隔
     */
    private int getUploadInterval(int coefficient) {
        if (coefficient <= 4) {
            return 100;
        } else if (coefficient <= 10) {
            return 50;
        } else if (coefficient <= 15) {
            return 20;
        } else if (coefficient <= 20) {
            return 10;
        }
        return 0;
    }

    /**
     * @Description 文件分片上传任务
     */
    class Uploading extends AsyncTask<Object, Integer, Boolean> {

        private final static int FILE_NOT_EXISTS = 100;
        private final static int WEB_SOCKET_NULL = 101;
        private final static int CATCH_EXCEPTION = 102;
        private final static int FILE_UPLOAD_COMPLETE = 103;

        /**
         * Filled by push from the handler thread and drained by doInBackground on a pool thread,
         * hence a concurrent list.
         */
        private final CopyOnWriteArrayList<InternalCloudFile> files = new CopyOnWriteArrayList<InternalCloudFile>();
        /**
         * Set by the cancellation callbacks or when the socket is gone; ends the outer wait loop.
         */
        private boolean isStop = false;
        private InternalCloudFile mFile;
        private int interval;
        private long costTime;

        /**
         * Keeps the interval within 1 to 100 ms; 0 or any value outside that range becomes 100.
         */
        public Uploading(int interval) {
            this.interval = interval;
            if (interval <= 0 || interval > 100) {
                this.interval = 100; //取默认值
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            isStop = true;
        }

        @Override
        protected void onCancelled() {
            isStop = true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            switch (values[0]) {
                case FILE_NOT_EXISTS:
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UPLOAD_ERROR;
                        msg.obj = "uploading-> file is not exists";
                        mHandler.sendMessage(msg);
                    }
                    break;
                case WEB_SOCKET_NULL:
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_STOP;
                        msg.obj = "uploading-> web-socket is not available";
                        mHandler.sendMessage(msg);
                    }
                    break;
                case CATCH_EXCEPTION:
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UPLOAD_ERROR;
                        msg.obj = "file io exception";
                        mHandler.sendMessage(msg);
                    }
                    break;
                case FILE_UPLOAD_COMPLETE: //此时 data 已发送完成，发送 end order 等待确认
                    if (mHandler != null) {
                        //进行延时2秒发送
                        mHandler.sendEmptyMessageDelayed(MSG_SEND_END_ORDER, 2000);
                    }
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            LogUtils.d(TAG, "doInBackground, isStop:" + isStop);
            while (!isStop) {
                if (isCancelled()) {
                    isStop = true;
                    LogUtils.d(TAG, "cloud-file: stop waiting for file to upload because is canceled.");
                    return true;
                }
                // Spins without sleeping until push adds a file or the task is cancelled.
                if (files.size() == 0) {
                    continue;
                }
                mFile = files.remove(0);
                long size = mFile == null ? -1 : mFile.fileSize;
                String fileName = mFile == null ? null : mFile.getName();
                String basePath = mFile == null ? null : mFile.getPath();
                // Files smaller than BaseCloudFileManager.FILE_SIZE_MIN or lacking a name or path
                // are reported as missing, which leads to error and a stop of the whole task.
                if (mFile == null || size < BaseCloudFileManager.FILE_SIZE_MIN ||
                        TextUtils.isEmpty(fileName) || TextUtils.isEmpty(basePath)) {

                    String msg;
                    if (mFile == null) {
                        msg = "mFile is null when get from list";
                    } else if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(basePath)) {
                        msg = "file size is not validate when get from list";
                    } else {
                        msg = "fileName is null or filePath is null when get from list";
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("error_action", "Uploading doInBackground");
                        json.put("error_msg", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CountlyUtil.recordErrorEvent(json.toString());

                    publishProgress(FILE_NOT_EXISTS);
                    LogUtils.d(TAG, "cloud-file: " + msg);
                    continue;
                }
                String msg = "file size: " + size;
                LogUtils.d(TAG, "cloud-file: " + msg);
                // Path and name are joined without a separator, so the path must end with one.
                String filePath = basePath + fileName;
                File f = new File(filePath);
                if (!f.exists()) {
                    publishProgress(FILE_NOT_EXISTS);
                    LogUtils.d(TAG, "cloud-file: " + "file is null when uploading");
                    continue;
                }
                byte[] data;
                FileInputStream inputStream = null;
                try {
                    // A file smaller than one segment gets a buffer of its own size; a 500-byte
                    // file with 4096-byte segments reads into a 500-byte buffer.
                    if (size < fileSegmentSize) {
                        data = new byte[(int) size];
                    } else {
                        data = new byte[fileSegmentSize];
                    }
                    inputStream = new FileInputStream(f);
                    int length = inputStream.read(data); //实际字节
                    int uploadSize = 0; //上传总数据
                    long startTime = System.currentTimeMillis();
                    while (length > 0) {
                        if (isCancelled()) {
                            LogUtils.d(TAG, "cloud-file: file uploading is stop running because is canceled.");
                            return true;
                        }
                        if (mWebSocket == null) {
                            publishProgress(WEB_SOCKET_NULL);
                            isStop = true;
                            break;
                        }
                        // The whole buffer is sent; after a short read it is trimmed below, so the
                        // last frame carries only real bytes.
                        mWebSocket.sendBinaryMessage(WebSocketManager.WebSocketType.TYPE_UPLOAD, data);
                        uploadSize += length;
                        msg = "uploading file data size: " + uploadSize;
                        LogUtils.d(TAG, "cloud-file: " + msg);
                        if (interval >= 0) {
                            Thread.sleep(interval);
                        }
                        // With 5000 bytes and 2048-byte segments the frames are 2048, 2048 and
                        // then 904 bytes, after which read returns -1 and the loop ends.
                        length = inputStream.read(data);
                        if (length > 0 && length < data.length) {
                            byte[] temp = new byte[length];
                            System.arraycopy(data, 0, temp, 0, length);
                            data = temp;
                        }
                    }
                    costTime = System.currentTimeMillis() - startTime;
                    msg = "file upload finish, cost time: " + costTime;
                    LogUtils.d(TAG, "cloud-file: " + msg);
                    //上传打点
                    JSONObject json = new JSONObject();
                    try {
                        json.put("file_segment_coefficient", mConfig.getFileSegmentCoefficient());
                        json.put("file_segment_size", fileSegmentSize);
                        json.put("file_size", size);
                        json.put("upload_cost", costTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CountlyUtil.recordEvent("12607", json.toString());

                } catch (IOException e) {
                    e.printStackTrace();
                    publishProgress(CATCH_EXCEPTION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    publishProgress(CATCH_EXCEPTION);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    publishProgress(FILE_UPLOAD_COMPLETE);
                }
            }
            LogUtils.d(TAG, "cloud-file: uploading task is finish");
            return true;
        }

        /**
         * Called right after execution starts; this hand-off, not the execute parameter, delivers
         * the file.
         */
        void push(InternalCloudFile file) {
            files.add(file);
        }
    }

    /**
     * @Description UploadTask mHandler
     */
    class UploadHandler extends Handler {

        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SEND_START_ORDER:
                    prepareSendStartOrder();
                    break;
                case MSG_CREATE_SOCKET:
                    createPipe();
                    break;
                case MSG_UPLOAD_ERROR:
                    String errMsg = (message.obj == null) ? "" : message.obj.toString();
                    error(errMsg);
                    break;
                case MSG_UPLOAD_FILE:
                    pushFileToTask(mCurrentHandleFile);
                    break;
                case MSG_SEND_END_ORDER:
                    sendEndOrder();
                    break;
                case MSG_ORDER_ACK:
                    String order = (message.obj == null) ? null : message.obj.toString();
                    internalOrderAckDispatcher(order);
                    break;
                case MSG_TASK_COMPLETE:
                    complete();
                    break;
                case MSG_STOP:
                    String msg = (message.obj == null) ? "" : message.obj.toString();
                    stop(msg);
                    break;
            }
        }
    }
}
