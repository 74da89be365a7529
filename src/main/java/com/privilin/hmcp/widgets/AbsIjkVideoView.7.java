package com.privilin.hmcp.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.cloud.DownloadTask;
import com.privilin.hmcp.cloud.IUpDownloadListener;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.fastjson.JSONObject;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScreenShotManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.hmwebrtc.SeiDataReportEvent;
import org.webrtc.haima.HmDataChannelDeviceSwitch;
import org.webrtc.haima.HmDataChannelManager;
import org.webrtc.haima.HmInput;

/**
 * This is the base video view that forwards soft-keyboard input to the remote instance through a
 * hidden EditText. It also runs single-file cloud upload and download with token-expiry hang-up
 * handling.
 */
public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView, HmcpRequestManager.OnHmcpSaasRequestListener, SeiDataReportEvent, ScreenShotManager.IScreenShotCallback, HmPermissionHandler {

    private static final String TAG;
    protected HmcpHideEditText mHideView;
    protected Handler mHandler;
    protected IWebSocket mWebSocketManager;
    protected HmIMEManager mHmIMEManager;
    protected boolean isDelListen = false;
    protected CloudOperationListener mCloudOperationListener;
    protected CloudFileManager mCloudFileManager;
    protected DownloadTaskProxy mDownloadTaskProxy;
    /**
     * A value of -1 means the web-socket URL time was never marked. Both transfers stop before the
     * token check in that case.
     */
    private long webSocketUrlTimeStamp;
    private final HmIMEManager.HmKeyBoardListener hmKeyBoardListener;

    /**
     * The same listener instance is given to both the IME manager and the hidden field, so
     * keyboard state from either source reaches one handler.
     */
    private void initKeyboardListener() {
        mHmIMEManager.setKeyBoardListener(hmKeyBoardListener);
        mHideView.setKeyBoardListener(hmKeyBoardListener);
    }

    protected boolean sendStopIME(){
        // The data channel is used only for an RTC stream with the data channel enabled. If the
        // chosen transport is unavailable, false is returned and the other transport is not tried.
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()){
            final HmInput hmDCDeviceByName = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmDCDeviceByName != null){
                hmDCDeviceByName.send("IME:StopIM", true);
            }else {
                LogUtils.i(TAG,"DataChannel Input==send failed");
                return false;
            }
        }else {
            if (mWebSocketManager != null && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "IME:StopIM");
            }else {
                LogUtils.i(TAG,"WebSocket Input==send failed");
                return false;
            }
        }
        return true;
    }

    private void initIME(Context context) {
        // The window mode can only be set when the view's context is an Activity. Any other
        // context throws, and the failure is logged without stopping setup.
        try {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {

            LogUtils.e(TAG, "键盘报错:" + e.getMessage());
            e.printStackTrace();
        }
        mHideView = new HmcpHideEditText(context);
        mHideView.setTextColor(0);
        mHideView.setBackgroundColor(0);
        // At width 200 and x of -300, the field ends at -100, left of the parent's origin. With
        // transparent text and background it never shows, yet it can still take focus and input.
        mHideView.setX(-300);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 100);
        mHideView.setLayoutParams(layoutParams);

        // The Handler binds to the Looper of the thread running initIME, and the delayed text send
        // above is posted to it.
        mHandler = new Handler();

        mHideView.setFocusable(true);
        mHideView.setFocusableInTouchMode(true);
        // This keeps the input method from opening its full-screen extract editor, for example in
        // landscape, so the typed text stays inside this hidden field.
        mHideView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        mHideView.setOnHmKeyListener(new HmcpHideEditText.OnHmKeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {

                // Intercepted keys are dropped here without being sent. Every path returns false,
                // so the EditText still handles the key and the text watcher may see the result
                // too.
                if (interceptKey(keyCode)) {
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {

                        // DEL key-down clears the flag and key-up sets it again. This allows at
                        // most one text shrink to be forwarded per completed DEL press.
                        isDelListen = false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        sendKeyboardEvent("keyDown", 13);
                        return false;
                    }
                    int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                    if (passKey != 0) {

                        sendKeyboardEvent("keyDown", passKey);
                    } else {
                        // A key with no mapping (passKey 0) is sent by its KeyEvent name. The
                        // first argument is "1" on key-down and "0" on key-up.
                        sendKeyboardEvent("1", KeyEvent.keyCodeToString(event.getKeyCode()));
                    }
                    return false;
                }
                return false;
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {

                if (interceptKey(keyCode)) {
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {

                        isDelListen = true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        sendKeyboardEvent("keyUp", 13);
                        return false;
                    }

                    int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                    if (passKey != 0) {

                        sendKeyboardEvent("keyUp", passKey);
                    } else {
                        sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
                    }
                    return false;
                }
                return false;
            }
        });

        mHideView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence enterStr, int start, int lengthBefore, int lengthOfChanged) {
                LogUtils.e(TAG, "键盘 EditText监听 onTextChanged:" + enterStr + "; start:" + start + "; before:" + lengthBefore + "; count:" + lengthOfChanged);
                // The difference between new and old length selects the branch. Positive means
                // text was added, negative means text shrank, and zero with a non-zero count means
                // a same-length replacement.
                int deleteLength = lengthOfChanged - lengthBefore;
                try {
                    if (deleteLength > 0) {
                        // Only the tail beyond the replaced span is sent. For example, if
                        // composing text "ab" becomes "abc", then start=0, before=2 and count=3,
                        // so only "c" at index 2..3 goes out.
                        CharSequence sadd = enterStr.subSequence(start + lengthBefore, start + lengthOfChanged);
                        LogUtils.i(TAG, "键盘 新增文字：" + sadd);
                        if (TextUtils.equals(sadd, "\n")) {
                            LogUtils.i(TAG, "键盘 新增回车");
                            sendKeyboardEvent("keyDown", 13);
                            sendKeyboardEvent("keyUp", 13);
                            return;
                        }
                        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                            final HmInput hmDCDeviceByName = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                            if (hmDCDeviceByName != null) {
                                hmDCDeviceByName.send("textIM:" + sadd, true);
                            }else {
                                LogUtils.i(TAG, "DataChannel Input==send failed");
                            }
                        } else {
                            if (mWebSocketManager != null && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "textIM:" + sadd);
                            }
                        }
                    }

                    // Shrinking text becomes a deletion key only after a DEL key-up has set
                    // isDelListen and while the input method is shown. Otherwise the shrink is not
                    // forwarded.
                    if (deleteLength < 0 && isDelListen == true && mHmIMEManager.isShowInput()) {
                        LogUtils.i(TAG, "键盘监听文字减少，发送删除键");
                        sendKeyboardEvent("keyDown", 8);
                        sendKeyboardEvent("keyUp", 8);
                    }

                    // For a same-length replacement, a deletion key is sent first. After 50 ms the
                    // last character of the whole field is sent, and only over the instance web
                    // socket, whatever the data channel setting.
                    if (deleteLength == 0 && lengthOfChanged > 0) {
                        sendKeyboardEvent("keyDown", 8);
                        sendKeyboardEvent("keyUp", 8);
                        char sadd = enterStr.toString().charAt(enterStr.length() - 1);
                        LogUtils.e(TAG, "键盘 EditText监听" + " ; sadd:" + sadd);
                        mHandler.postDelayed(() -> {
                            if (mWebSocketManager != null && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,"textIM:"+sadd);
                            }
                        }, 50);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "键盘文本监听错误 数组可能越界");
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mHideView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.e(TAG, "键盘onKey onEditorAction:actionId" + ":" + actionId);
                // A non-null event is a hardware key, which is left to onKeyDown and onKeyUp. A
                // null event comes from the input method's action button, so Enter down and up are
                // sent here and the action is consumed.
                if (event != null) {
                    LogUtils.e(TAG, "键盘onKey onEditorAction:" + event.getKeyCode());
                    return false;
                } else {
                    sendKeyboardEvent("keyDown", 13);
                    sendKeyboardEvent("keyUp", 13);
                }
                return true;
            }
        });
        addView(mHideView);
    }

    protected void keepAliveTimeUp(Message message) {
        LogUtils.d(TAG, "download-file: keep alive time up");
        CountlyUtil.recordEvent("12636");
        // The payload is parsed as a JSON object before the download proxy is told that the
        // keep-alive time is up.
        JSONObject jsonObject = JSONObject.parseObject(message.payload);
        int code = jsonObject.getInteger("code");
        mDownloadTaskProxy.keepAliveTimeUp();
    }

    private void internalUpload(CloudFile file) {
        // Without a listener, no result can be delivered, so only the analytics event is recorded.
        if (mCloudOperationListener == null) {
            CountlyUtil.recordEvent("12603", "callback interface is null");
            LogUtils.d(TAG, "CloudOperationListener is null, do not execute upload task");
            return;
        }

        if (file == null || TextUtils.isEmpty(file.getName()) || TextUtils.isEmpty(file.getPath())) {
            callbackStop(CloudOperation.UPLOAD, getMessage("files is null or size = 0"));
            LogUtils.d(TAG, "cloud-file: " + "files is null or size = 0");
            return;
        }

        // The stop message shows whether the upload socket is still connected while a task is
        // running.
        if (mCloudFileManager.isRunning(CloudOperation.UPLOAD)) {
            String msg;
            if (mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_UPLOAD)) {
                msg = "Task already running";
            } else {
                msg = "upload web-socket is disconnect";
            }
            callbackStop(CloudOperation.UPLOAD, getMessage(msg));
            LogUtils.d(TAG, "cloud-file: " + msg);
            return;
        }

        if (webSocketUrlTimeStamp == -1) {
            LogUtils.d(TAG, "cloud-file: never mark web-socket url time stamp");
            callbackStop(CloudOperation.UPLOAD, getMessage("web-socket url is null"));
            return;
        }

        // When the token has expired, the upload is not started. The token is refreshed, the file
        // is kept as hung up, and a hang-up timer is started.
        if (!mCloudFileManager.checkTokenValid(webSocketUrlTimeStamp)) {
            LogUtils.d(TAG, "cloud-file: web-socket token valid time is expire");
            refreshStoken(0, "upload file web-socket stoken expire", false);
            CountlyUtil.recordEvent("12607", "upload task is hang up");
            mCloudFileManager.hangUp(CloudOperation.UPLOAD, file);
            startHangUpTimer(CloudOperation.UPLOAD);
            return;
        }

        ArrayList<CloudFile> cloudFileList = new ArrayList<>();
        cloudFileList.add(file);
        // The single file is wrapped in a list, and getDownloadUrl returns null on this
        // upload-only listener.
        mCloudFileManager.upload(cloudFileList, new IUpDownloadListener() {
            @Override
            public void onSuccess(CloudOperation operation, CloudFile cloudFile) {
                callbackSuccess(operation, cloudFile);
            }

            @Override
            public void onStop(CloudOperation operation, String msg, List<CloudFile> list) {
                callbackStop(operation, getMessage(msg));
            }

            @Override
            public void onFail(CloudFile file, String msg) {
                if (file != null) {
                    // This yields messages such as "/sdcard/dl/a.txt[timeout]". The path is used
                    // exactly as stored, with no separator added.
                    msg = file.getPath() + file.getName() + "[" + msg + "]";
                }
                msg = getMessage(msg);
                callbackError(CloudOperation.UPLOAD, msg);
                LogUtils.d(TAG, "cloud-file: " + msg);
            }

            @Override
            public void onComplete(CloudOperation operation) {
                callbackFinish(operation);
            }

            @Override
            public void onError(CloudOperation operation, String msg) {
                callbackError(operation, msg);
            }

            @Override
            public void onHangUp(boolean isHangUp) {
                // A false value is ignored. On true, the file is recorded as hung up before the
                // running upload is cancelled, and then the same refresh and timer steps run as
                // for an expired token.
                if (!isHangUp) {
                    return;
                }
                mCloudFileManager.hangUp(CloudOperation.UPLOAD, file);
                mCloudFileManager.cancel(CloudOperation.UPLOAD);

                refreshStoken(0, "web-socket connect fail and retry", false);
                CountlyUtil.recordEvent("12607", "upload task is hang up");
                startHangUpTimer(CloudOperation.UPLOAD);
            }

            @Override
            public IWebSocket getWebSocket() {
                return AbsIjkVideoView.this.getWebSocket();
            }

            @Override
            public String getUploadUrl() {
                return AbsIjkVideoView.this.getUploadUrl();
            }

            @Override
            public String getDownloadUrl() {
                return null;
            }

            @Override
            public String getBid() {
                return AbsIjkVideoView.this.getBid();
            }

            @Override
            public String getCid() {
                return AbsIjkVideoView.this.getCid();
            }
        });
    }

    private void internalDownload(CloudFile file) {
        if (mCloudOperationListener == null) {
            CountlyUtil.recordEvent("12613", "callback interface is null");
            LogUtils.d(TAG, "CloudOperationListener is null, do not execute download task");
            return;
        }

        if (file == null || TextUtils.isEmpty(file.getName())) {
            callbackStop(CloudOperation.DOWNLOAD, getMessage("files is null or size = 0"));
            LogUtils.d(TAG, "cloud-file: " + "files is null or size = 0");
            return;
        }

        // An empty path falls back to DownloadTask.DOWNLOAD_FILE_PATH, and no directory is created
        // for it here.
        if (TextUtils.isEmpty(file.getPath())) {
            file.setPath(DownloadTask.DOWNLOAD_FILE_PATH);
        } else {
            try {
                // normalize the path and create the directory if it is missing
                if (!file.getPath().endsWith(File.separator)) {
                    file.setPath(file.getPath() + File.separator);
                }
                // For example, "/sdcard/dl" has already become "/sdcard/dl/", so the file name can
                // simply be appended. If the directory cannot be made, this is reported as an
                // error, not a stop.
                File destFile = new File(file.getPath());
                if (!destFile.exists()) {
                    if (!destFile.mkdirs()) {
                        callbackError(CloudOperation.DOWNLOAD, getMessage("make file path failed, please check download file path or permission!"));
                        LogUtils.e(TAG, "cloud-file: " + "make file path failed, please check download file path or permission!");
                        return;
                    } else {

                        LogUtils.i(TAG, "cloud-file: make file path success:" + file.getPath());
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
                String msg = "file path make faile:" + e.getMessage();
                callbackError(CloudOperation.DOWNLOAD, getMessage(msg));
                LogUtils.e(TAG, "cloud-file: " + msg);
                return;
            }
        }

        // The download directory is created before this check, so it may be made even when the
        // request is then refused as already running.
        if (mCloudFileManager.isRunning(CloudOperation.DOWNLOAD)) {
            callbackStop(CloudOperation.DOWNLOAD, getMessage("Task already running"));
            LogUtils.d(TAG, "cloud-file: " + "Task already running");
            return;
        }

        if (webSocketUrlTimeStamp == -1) {
            LogUtils.d(TAG, "cloud-file: never mark web-socket url time stamp");
            callbackStop(CloudOperation.DOWNLOAD, getMessage("web-socket url is null"));
            return;
        }

        // This mirrors the upload path: refresh the token, record the file as hung up, and start
        // the download hang-up timer.
        if (!mCloudFileManager.checkTokenValid(webSocketUrlTimeStamp)) {
            LogUtils.d(TAG, "cloud-file: web-socket token valid time is expire");
            refreshStoken(0, "download file web-socket stoken expire", false);
            CountlyUtil.recordEvent("12617", "download task is hang up");
            mCloudFileManager.hangUp(CloudOperation.DOWNLOAD, file);
            startHangUpTimer(CloudOperation.DOWNLOAD);
            return;
        }

        ArrayList<CloudFile> cloudFileList = new ArrayList<>();
        cloudFileList.add(file);
        mCloudFileManager.download(cloudFileList, new IUpDownloadListener() {
            @Override
            public void onSuccess(CloudOperation operation, CloudFile cloudFile) {
                callbackSuccess(operation, cloudFile);
            }

            @Override
            public void onStop(CloudOperation operation, String msg, List<CloudFile> list) {
                callbackStop(operation, getMessage(msg));
            }

            @Override
            public void onFail(CloudFile file, String msg) {
                if (file != null) {
                    msg = file.getPath() + file.getName() + "[" + msg + "]";
                }
                msg = getMessage(msg);
                LogUtils.d(TAG, "cloud-file: " + msg);
                callbackError(CloudOperation.DOWNLOAD, msg);
            }

            @Override
            public void onComplete(CloudOperation operation) {
                callbackFinish(operation);
            }

            @Override
            public void onError(CloudOperation operation, String msg) {
                callbackError(operation, msg);
            }

            @Override
            public void onHangUp(boolean isHangUp) {
                LogUtils.i("cloud-file: ", "download task hang up :" + isHangUp);
                if (!isHangUp) {
                    return;
                }
                mCloudFileManager.hangUp(CloudOperation.DOWNLOAD, file);
                mCloudFileManager.cancel(CloudOperation.DOWNLOAD);

                refreshStoken(0, "web-socket connect fail and retry", false);
                CountlyUtil.recordEvent("12607", "download task is hang up");
                startHangUpTimer(CloudOperation.DOWNLOAD);
            }

            @Override
            public IWebSocket getWebSocket() {
                return AbsIjkVideoView.this.getWebSocket();
            }

            @Override
            public String getUploadUrl() {
                return null;
            }

            @Override
            public String getDownloadUrl() {
                return AbsIjkVideoView.this.getDownloadUrl();
            }

            @Override
            public String getBid() {
                return AbsIjkVideoView.this.getBid();
            }

            @Override
            public String getCid() {
                return AbsIjkVideoView.this.getCid();
            }
        });
    }

    /**
     * Every callback records its analytics event first, with separate codes for upload and
     * download. The event is recorded even when no listener is set.
     */
    private void callbackStop(CloudOperation operation, String msg) {
        if (operation == CloudOperation.UPLOAD) {
            CountlyUtil.recordEvent("12603", msg);
        } else {
            CountlyUtil.recordEvent("12613", msg);
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onStop(operation, getMessage(msg));
        }
    }

    private void callbackSuccess(CloudOperation operation, CloudFile file) {
        if (operation == CloudOperation.UPLOAD) {
            CountlyUtil.recordEvent("12602");
        } else {
            CountlyUtil.recordEvent("12612");
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onSuccess(operation, file);
        }
    }

    private void callbackError(CloudOperation operation, String msg) {
        if (operation == CloudOperation.UPLOAD) {
            CountlyUtil.recordEvent("12605", msg);
        } else {
            CountlyUtil.recordEvent("12615", msg);
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onError(operation, msg);
        }
    }

    private void callbackFinish(CloudOperation operation) {
        if (operation == CloudOperation.UPLOAD) {
            CountlyUtil.recordEvent("12606");
        } else {
            CountlyUtil.recordEvent("12616");
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onFinish(operation);
        }
    }

    private void callbackCancel(CloudOperation operation) {
        if (operation == CloudOperation.UPLOAD) {
            CountlyUtil.recordEvent("12604");
        } else {
            CountlyUtil.recordEvent("12614");
        }
        if (mCloudOperationListener != null) {
            mCloudOperationListener.onCancel(operation);
        }
    }

    /**
     * cancel the running upload task
     */
    private void internalCancelUpload() {
        mCloudFileManager.cancel(CloudOperation.UPLOAD);
    }

}
