package com.privilin.hmcp.widgets;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ClientImeType;
import com.privilin.hmcp.beans.ClipBoardWsMessage;
import com.privilin.hmcp.beans.GPSAuthWsMessage;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.IMESwitchMessage;
import com.privilin.hmcp.beans.IntentWsMessage;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportImEvent;
import com.privilin.hmcp.beans.ResponseWsMessage;
import com.privilin.hmcp.beans.WsUploadDownloadBean;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.sensor.HmSensorManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.fastjson.JSON;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScreenShotManager;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.hmwebrtc.SeiDataReportEvent;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmDataChannelDeviceSwitch;
import org.webrtc.haima.HmDataChannelManager;
import org.webrtc.haima.HmInput;

public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView,
        HmcpRequestManager.OnHmcpSaasRequestListener, SeiDataReportEvent, ScreenShotManager.IScreenShotCallback,
        HmPermissionHandler {
    private static final String TAG;
    public HmcpPlayerListener mListener;
    protected OnCloudImageListListener mCloudImageListListener;
    protected IWebSocket mWebSocketManager;
    protected IWsMessage mWsMessageManager;
    protected boolean isStartIM;
    /**
     * Maps a key code to its pending release message, for gamepad keys pressed over the websocket.
     */
    protected ConcurrentHashMap<String, String> downEventMap;
    protected HmcpHideEditText mHideView;
    protected HmIMEManager mHmIMEManager;
    public HmSensorManager mHmSensorManager;
    protected HmcpRequest mRequestManager;
    /**
     * Last cmd 1 record command, stored even when the audio permission is missing.
     */
    protected RecordCmdResult mRecordResult;
    /**
     * Sent as the keyboard height percent when StartIM arrives with the keyboard already shown.
     */
    protected String mEventContent;
    protected boolean isRequestImageListTimeout;
    /**
     * While set, an arriving image list is reported but not passed to mCloudImageListListener.
     */
    protected IMEConfig mIMEConfig;

    protected ClientImeType mClientImeType;

    protected void sendKeyboardHeightPercent(String heightPercent) {
        LogUtils.d(TAG, "sendKeyboardHeightPercent---" + heightPercent);
        // The data channel is used only for an RTC stream with the channel switch on. A missing
        // PrivilinInput device drops the message with a log, without falling back to the websocket.
        // Otherwise the websocket is used, and with no manager nothing is sent.
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {//rtc
            HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (null != hmInput) {
                hmInput.send(heightPercent, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
            }
        } else if (null != mWebSocketManager) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, heightPercent);
        }
    }

    protected void sendKeyboardEvent(String type, int keyCode) {
        // Type and key code are joined by a colon, so type t with key 29 gives "t:29".
        String sendtoString = type + ":" + keyCode;
        LogUtils.d(TAG, "sendKeyboardEvent---" + sendtoString);
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {//rtc
            HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (null != hmInput) {
                hmInput.send(sendtoString, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
            }
        } else if (null != mWebSocketManager) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, sendtoString);
        }
    }

    protected void sendKeyboardEvent(String type, String keyCode) {
        String sendtoString = "gamePad:" + keyCode + ":" + type;
        // Same transport rule as the int overload. The string is "gamePad:<keyCode>:<type>", with
        // the fields in the opposite order.
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {//rtc
            HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (null != hmInput) {
                hmInput.send(sendtoString, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
            }
        } else if (null != mWebSocketManager) {
            LogUtils.d("WebSocketManager", "sendKeyboardEvent---sendtoString==null:" + sendtoString);
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, sendtoString);
            // Only the websocket path tracks keys. A press ("1") stores the matching release
            // message, with type 0, under the key code, and any other type removes it. The map
            // therefore holds keys currently down, and a repeated press overwrites the same entry.
            // The data channel path leaves the map untouched.
            if ("1".equals(type)) {
                sendtoString = "gamePad:" + keyCode + ":" + 0;
                downEventMap.put(keyCode, sendtoString);
            } else {
                downEventMap.remove(keyCode);
            }
        }
    }

    protected void onInputMessage(String message) {
        LogUtils.i(TAG, "====onInputMessage=====" + message);
        if (TextUtils.isEmpty(message)) {
            LogUtils.e(TAG, "onInputMessage: no Message");
            return;
        }

        // Any message containing "im" in any case is reported, including stopIM.
        if (message.toLowerCase().contains("im")) {
            CountlyUtil.recordEvent("12701", JsonUtil.toJsonString(new ReportImEvent(message)));
        }

        if (message.startsWith("IME:StartIM")) {
            mHideView.setVisibility(View.VISIBLE);
            // The keyboard listener is installed only on the first StartIM for this view. Later
            // ones only update input type and orientation and show the keyboard.
            if (!isStartIM) {
                initKeyboardListener();
                isStartIM = true;
            }
            // A non-numeric input type throws before showInput. The hidden view then stays
            // visible, but no keyboard is shown and no status callback fires.
            try {
                // Fields are colon-separated. Index 3 is the input type and index 4 the
                // orientation ("0" landscape, "3" portrait, anything else ignored). Fewer than
                // five fields only logs an error, and the keyboard is still shown.
                String split[] = message.split(":");
                if (split.length > 4) {
                    String imSource = split[3];
                    String imOrientation = split[4];
                    if (!TextUtils.isEmpty(imOrientation)) {
                        if (TextUtils.equals(imOrientation, "0")) {
                            setScreenOrientationForKeyboard(ScreenOrientation.LANDSCAPE);
                        } else if (TextUtils.equals(imOrientation, "3")) {
                            setScreenOrientationForKeyboard(ScreenOrientation.PORTRAIT);
                        }
                    }
                    if (!TextUtils.isEmpty(imSource)) {
                        LogUtils.i(TAG, "原 键盘类型:" + imSource);
                        LogUtils.i(TAG, "键盘方向:" + imOrientation);

                        // 去掉密码类输入类型
                        int type = Integer.parseInt(imSource);
                        // Only the first matching password variation is cleared, because the
                        // checks form an else-if chain. XOR after the full-mask check removes
                        // exactly those bits. Example: 129 (0x81, text class with password) ^ 128
                        // gives 1, and 18 (0x12, number class with number password) ^ 16 gives 2.
                        if ((type & android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD) == android.text.InputType
                                .TYPE_TEXT_VARIATION_PASSWORD) {
                            type = type ^ android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        } else if ((type & android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                                == android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                            type = type ^ android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                        } else if ((type & android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                                == android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                            type = type ^ android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                        } else if ((type & android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                                == android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                            type = type ^ android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                        }
                        // Zero and any value whose low bit is set collapse to plain
                        // TYPE_CLASS_TEXT (1). This drops every remaining variation and flag.
                        if (type == 0 || (type & android.text.InputType.TYPE_CLASS_TEXT) ==
                                android.text.InputType.TYPE_CLASS_TEXT) {
                            type = android.text.InputType.TYPE_CLASS_TEXT;
                        }

                        LogUtils.i(TAG, "去掉安全密码键盘后 键盘类型:" + type);

                        CountlyUtil.recordEvent("12701", "input type: " + type);

                        mHideView.setInputType(type);
                    }
                } else {
                    LogUtils.e(TAG, "键盘指令错误 StartIM command Error");
                }
                // This is checked before showInput. If the keyboard is already up, the stored
                // height percent is sent to the cloud side again.
                if (mHmIMEManager.isShowInput()) {
                    LogUtils.i(TAG, "startIM  保持键盘-键盘高度覆盖视频 百分比:" + mEventContent);
                    sendKeyboardHeightPercent(mEventContent);
                }
                mHmIMEManager.showInput(mHideView);
                // isShowInput is read again after showInput. SHOW is reported only when it now
                // returns false and the call was not a fast call.
                if (mListener != null && !mHmIMEManager.isShowInput() && !mHmIMEManager.isFastCall()) {
                    LogUtils.e(TAG, "onCloudPlayerKeyboardStatutsChanged show");
                    mListener.onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus
                            .CLOUD_PLAYER_KEYBOARD_STATUS_SHOW);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "开启键盘命令异常:" + message);
            }
        } else if (message.startsWith("stopIM")) {
            // stopIM hides the keyboard only while the hidden edit text holds focus; otherwise it
            // only logs.
            if (mHideView != null && mHideView.isFocused()) {
                mHmIMEManager.hideInput();
                mHideView.setVisibility(View.INVISIBLE);
            } else {
                LogUtils.e(HmIMEManager.TAG, "focused:" + mHideView.isFocused());
            }
        }

    }

    protected void sendWsMessageRecord(String message) {
        WebSocketManager.WebSocketType webSocketType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        // Sent only while the ws server socket is connected; otherwise it is dropped but still
        // logged.
        if (mWebSocketManager != null && mWebSocketManager.isConnect(webSocketType)) {
            mWebSocketManager.sendTextMessage(webSocketType, message);
        }
        LogUtils.i("RecordHelper", "====sendWsMessageRecord=====" + message);
    }

    protected void sendWsMessageRecord(byte[] data) {
        WebSocketManager.WebSocketType webSocketType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(webSocketType)) {
            mWebSocketManager.sendBinaryMessage(webSocketType, data);
        }

    }

    protected void startRecord(RecordCmdResult recordCmdResult) {
        RecordHelper.getsInstance().start(recordCmdResult.getParm());
        // Each recorded chunk goes to the ws server as a binary frame. Chunks are dropped while it
        // is disconnected.
        RecordHelper.getsInstance().setRecordDataListener(new RecordHelper.RecordDataListener() {
            @Override
            public void onData(byte[] data) {
                AbsIjkVideoView.this.sendWsMessageRecord(data);
            }
        });
    }

    protected void wsServerMessageDispatcher(String message) {
        String fileName = "";
        LogUtils.i(TAG, "====onInputMessageWsServer=====" + message);
        WsUploadDownloadBean tmpdata = null;
        try {
            tmpdata = com.privilin.hmcp.fastjson.JSONObject.parseObject(message, WsUploadDownloadBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unparseable or empty payloads are dropped silently. Unknown types fall through to
        // parseRecordMessage.
        if (tmpdata == null) {
            return;
        }
        if (TextUtils.equals(tmpdata.type, "share_link")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            // parseShare only gates delivery; the listener gets the raw message.
            String shareData = parseShare(message);
            if (TextUtils.isEmpty(shareData)) {
                CountlyUtil.recordErrorEvent("onShare is empty data");
                return;
            }

            if (mListener != null) {
                CountlyUtil.recordEvent("12621");
                mListener.onCloudDeviceStatus(message);
            }
        } else if (TextUtils.equals(tmpdata.type, "open_camera")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            if (mListener != null) {
                CountlyUtil.recordEvent("12622");
                mListener.onCloudDeviceStatus(message);
            }
        } else if (TextUtils.equals(tmpdata.type, "open_gallery")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            if (mListener != null) {
                CountlyUtil.recordEvent("12623");
                mListener.onCloudDeviceStatus(message);
            }
        } else if (TextUtils.equals(tmpdata.type, "screen_cap")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            if (mListener != null) {
                CountlyUtil.recordEvent("12624");
                mListener.onCloudDeviceStatus(message);
            }
        } else if (TextUtils.equals(tmpdata.type, "image_list")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            // The timer is cancelled before any listener check. A list arriving after the timeout
            // flag is set is reported but not delivered.
            cancelRequestImageListTimer();
            if (mListener != null) {
                CountlyUtil.recordEvent("12626", message);
                if (mCloudImageListListener != null) {
                    if (!isRequestImageListTimeout) {
                        mCloudImageListListener.onSuccess(message);
                    } else {
                        LogUtils.e(TAG, "cloud-file: request image list time out:" + message);
                        CountlyUtil.recordEvent("12626", "request image list time out");
                    }
                }
            }
        } else if (TextUtils.equals(tmpdata.type, "download_file")) {
            String saveFileResult = null;
            String event = "";
            LogUtils.e(TAG, "download-file: parse vide payload");
            try {
                JSONObject recvJsonObject = new JSONObject(message);
                event = recvJsonObject.optString("event", "");

                // The outer type is download_file for both saved and created files; any other
                // event is ignored.
                if (!"download_file".equals(event) && !"create_file".equals(event)) {
                    return;
                }
                String data = recvJsonObject.optString("data", "");

                // data可能是个JSONObject
                String _filePath = "";
                // When data is a JSON object, download_file takes "path/name" as the file name and
                // create_file keeps only name and path. Example: path "/sdcard/DCIM" and name
                // "a.mp4" give "/sdcard/DCIM/a.mp4". If data is not JSON, the exception is
                // swallowed, data passes through unchanged, and the ack's fileName stays empty.
                try {
                    JSONObject d = new JSONObject(data);
                    String nameStr = d.optString("name", "");
                    String pathStr = d.optString("path", "");
                    if ("download_file".equals(event)) {
                        _filePath = pathStr + "/" + nameStr;
                        fileName = _filePath;
                    } else {
                        d = new JSONObject();
                        d.put("name", nameStr);
                        d.put("path", pathStr);
                        data = d.toString();
                    }

                } catch (JSONException e) {
                }

                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "download_file");
                    jsonObject.put("event", event);
                    jsonObject.put("data", data);
                    saveFileResult = jsonObject.toString();
                    LogUtils.e(TAG, "download-file: parse vide payload success: " + jsonObject);
                } else {
                    LogUtils.e(TAG, "download-file: parse vide payload fail, cause data is null");
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "download-file: parse vide payload error: " + Log.getStackTraceString(e));
            }
            if (!TextUtils.isEmpty(saveFileResult)) {
                String countlyEvent = "";
                // Only a saved download is acknowledged, with code 1000 and event "ack"; created
                // files get no ack. The ack is sent even if a field could not be set.
                if ("download_file".equals(event)) {
                    if (mWebSocketManager != null) {
                        JSONObject recvJsonObject = new JSONObject();
                        try {
                            recvJsonObject.put("cid", mRequestManager.getCloudId());
                            recvJsonObject.put("bid", mRequestManager.getAccessKeyId());
                            recvJsonObject.put("code", 1000);
                            recvJsonObject.put("type", "download_file");
                            recvJsonObject.put("event", "ack");
                            recvJsonObject.put("fileName", fileName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType
                                .TYPE_INSTANCE_WS_SERVER, recvJsonObject.toString());
                    }
                    // 下载的媒体文件
                    countlyEvent = "save file=" + saveFileResult;
                    LogUtils.d(TAG, "download-file: " + "a video file saved from rom; file=" + saveFileResult);
                } else {
                    // 创建的媒体文件
                    countlyEvent = "create file=" + saveFileResult;
                    LogUtils.d(TAG, "download-file: " + "a video file create from rom; file=" + saveFileResult);
                }
                CountlyUtil.recordEvent("12627", countlyEvent);
                if (mListener != null) {
                    mListener.onCloudDeviceStatus(saveFileResult);
                }
            }
        } else if (TextUtils.equals(tmpdata.type, "intent") ||
                TextUtils.equals(tmpdata.type, "clipboard") ||
                TextUtils.equals(tmpdata.type, "gps") ||
                TextUtils.equals(tmpdata.type, "update_view")) {
            LogUtils.i(TAG, "====onInputMessageWsServer=====" + message);
            CountlyUtil.recordEvent("12904", getMessage("===receive WsMessage===" + message));

            // Replies need the cloud id and access key, so without a request manager these types
            // stop after being reported.
            if (mRequestManager == null) {
                return;
            }

            BaseWsMessage data = parseData(message);
            if (data != null && mListener != null) {
                // A ResponseWsMessage answers a message this side sent, so its mid clears the
                // pending intent or view message, or stops the clipboard timer. Anything else
                // comes from the cloud, and intents are acknowledged before reaching the listener.
                // With mListener null, responses are dropped too and pending entries remain.
                if (data instanceof ResponseWsMessage && mWsMessageManager != null) {
                    if ("intent".equals(data.type) || "update_view".equals(data.type)) {
                        mWsMessageManager.removeSendWsMessage(true, data.mid);
                    } else if ("clipboard".equals(data.type)) {
                        mWsMessageManager.cancelCountDownTimer(true, data.mid);
                    }

                } else {
                    if (data instanceof IntentWsMessage) {
                        mWsMessageManager.notifyResponse(mRequestManager.getCloudId(), mRequestManager
                                .getAccessKeyId(), data.mid);
                        IntentWsMessage intent = (IntentWsMessage) data;
                        mListener.onInterceptIntent(intent.data);
                    } else if (data instanceof ClipBoardWsMessage) {
                        notifyClipBoard(((ClipBoardWsMessage) data).data);
                    } else if (data instanceof GPSAuthWsMessage) {
                        notifyGPSAuth(((GPSAuthWsMessage) data).data);
                    }
                }
            }
        } else if (TextUtils.equals(tmpdata.type, "android_share") ||
                TextUtils.equals(tmpdata.type, "weixin_share") ||
                TextUtils.equals(tmpdata.type, "qq_share") ||
                TextUtils.equals(tmpdata.type, "weibo_share")) {
            processShareMessage(message);

        } else if (TextUtils.equals(tmpdata.type, "switch_ime")) {
            parseSwitchIMEMessage(message);

        } else if ("sensor".equals(tmpdata.type)) {
            processSensorSingle(message);

        } else if ("getSensorList".equals(tmpdata.type)) {
            processSensorList(message);
        } else if (TextUtils.equals(tmpdata.type, "screen")) {
            setScreenBrightness(message);
        } else {
            parseRecordMessage(message);
        }
    }

    protected void checkClientImeType() {
        //检查指令，判断是否需要并且切换输入法
        if (mClientImeType.imeType == -1) {
            LogUtils.d(TAG, "client_ime_type->check client ime type when ws server connected: don`t need");
            return;
        }

        // A non-null result ends the switch here. It is reported, and no switch message is sent.
        IMESwitchCallbackResult checkResult = switchIMECheck();
        if (checkResult != null) {
            LogUtils.d(TAG, "client_ime_type->end switch IME: " + checkResult.toCountlyString());
            CountlyUtil.recordEvent("12707", checkResult.toCountlyString());
            mClientImeType.imeType = -1;
            return;
        }

        int targetIMEType;

        // The target is the opposite of the client type. 1 gives 0, and toSwitchIME then sends the
        // local IME name. Any other value gives 1 and the instance IME name.
        targetIMEType = mClientImeType.imeType == 1 ? 0 : 1;

        LogUtils.d(TAG, "client_ime_type->check client ime type when ws server connected: switch ime: "
                + mClientImeType.imeType);

        mIMEConfig.setCurrentIMEType(targetIMEType);
        toSwitchIME();
        mClientImeType.imeType = -1;
    }

    private void processSensorSingle(String message) {
        if (mHmSensorManager != null) {
            mHmSensorManager.processSensorSingle(message);
        }
    }

    private void processSensorList(String message) {
        if (mHmSensorManager != null) {
            mHmSensorManager.processSensorList(message);
        }
    }

    protected void parseRecordMessage(String message) {
        if (TextUtils.isEmpty(message)) return;
        if (message.contains("cmd")) {
            // This matches each brace pair with no "}" inside, so only flat objects parse. A
            // nested object yields an invalid fragment that is reported, and later matches are
            // still processed in order.
            String str1 = "\\{([^}])*\\}";
            Pattern pattern = Pattern.compile(str1);
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                try {
                    RecordCmdResult recordCmdResult = JSON.parseObject(matcher.group(), RecordCmdResult.class);
                    // cmd 0 marks recording prepared, 1 starts it, 2 stops it, and 3 is an error
                    // that clears prepared. For cmd 1 the command is stored even when RECORD_AUDIO
                    // is missing, and the listener is told the permission is not granted.
                    if (recordCmdResult.getCmd() == 0) {
                        RecordHelper.getsInstance().setPrepared(true);
                    }
                    if (recordCmdResult.getCmd() == 1) {
                        mRecordResult = recordCmdResult;
                        if (RecordHelper.isPermissionAllowed(getContext())) {
                            startRecord(recordCmdResult);
                        } else {
                            if (mListener != null) {
                                mListener.onPermissionNotGranted("android.permission.RECORD_AUDIO");
                            }
                        }
                    }
                    if (recordCmdResult.getCmd() == 2) {
                        RecordHelper.getsInstance().stop();
                    }
                    if (recordCmdResult.getCmd() == 3) {
                        LogUtils.e(TAG, "====RecordMessage Err=====" + recordCmdResult.getMsg());
                        RecordHelper.getsInstance().setPrepared(false);
                    }
                } catch (Exception e) {
                    CountlyUtil.recordErrorEvent("parseRecordMessage err: " + message);
                }
            }
        }
    }

    protected void toSwitchIME() {
        WebSocketManager.WebSocketType webSocketType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;

        boolean isMWebSocketManageValid = mWebSocketManager != null;
        boolean isWsServerConnected = isMWebSocketManageValid && mWebSocketManager.isConnect(webSocketType);

        // The ack timer starts only after a message was actually sent. When the ws server is
        // unavailable, the callback fires at once with result 0 and code "1003", and no timer
        // starts.
        if (isMWebSocketManageValid && isWsServerConnected) {
            IMESwitchMessage imeSwitchMessage = new IMESwitchMessage();
            int imIme = mIMEConfig.getCurrentIMEType();
            // Current type 1 selects the instance IME name; any other value selects the local one.
            String imeName = imIme == 1 ? mIMEConfig.getInstanceIMEName() : mIMEConfig.getLocalIMEName();

            imeSwitchMessage.setEvent(imeName);

            LogUtils.d(HmIMEManager.TAG, "switch： " + imeSwitchMessage.getEvent());

            mWebSocketManager.sendTextMessage(webSocketType, imeSwitchMessage.toString());

            startSwitchIMEAckTimer(imeSwitchMessage.getEvent());

        } else {
            // ws server 不可用
            IMESwitchCallbackResult callbackResult = new IMESwitchCallbackResult();
            callbackResult.result = 0;
            callbackResult.code = "1003";
            callbackResult.message = "ws server is not active";
            callbackResult.reportMessage = new StringBuffer().append(callbackResult.message)
                    .append("; ").append("mWebSocketManager is null: ")
                    .append(!isMWebSocketManageValid)
                    .append("; ").append("ws server connected: ").append(isWsServerConnected).toString();

            switchIMECallback(callbackResult);
        }
    }
}
