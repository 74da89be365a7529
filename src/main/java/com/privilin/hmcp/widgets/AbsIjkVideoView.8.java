package com.privilin.hmcp.widgets;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CameraConfig;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IMEListMessage;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.IMESwitchMessage;
import com.privilin.hmcp.beans.ReportTimer;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.cloud.CountDownTimerWrapper;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.SwitchIMECallback;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScreenShotManager;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import java.util.HashMap;
import java.util.Map;
import org.hmwebrtc.SeiDataReportEvent;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmDataChannelDeviceSwitch;

/**
 * Abstract base for the cloud-play video view. It holds the shared cloud-file timers, permission
 * callbacks, IME switch handling, error callbacks and meta-info prompt lookup.
 */
public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView,
        HmcpRequestManager.OnHmcpSaasRequestListener, SeiDataReportEvent, ScreenShotManager.IScreenShotCallback,
        HmPermissionHandler {
    private static final String TAG = AbsIjkVideoView.class.getSimpleName();
    /**
     * 键盘事件显示/隐藏的Edittext 控中
     */
    protected HmcpHideEditText mHideView;

    /**
     * 监听节点的获取状态 以及 视频状态
     */
    public HmcpPlayerListener mListener;

    private RequestImageListCountDown mRequestImageListTimer;

    /**
     * 存储SDK 服务器下发的消息数据
     */
    public HashMap<String, String> mMetaInfos;

    /* 超时timer */
    private HangUpUpCountDown mHangUpUpCountDown;
    private HangUpDownCountDown mHangUpDownCountDown;

    /**
     * CloudFileManager
     */
    protected CloudFileManager mCloudFileManager;

    protected HmIMEManager mHmIMEManager;


    /**
     * Started with 3000 ms. On expiry it sets isRequestImageListTimeout and reports an error to
     * the image list listener, if there is one.
     */
    class RequestImageListCountDown extends CountDownTimerWrapper<String> {
        @Override
        protected void onTimeOut(String hitMessage) {
            isRequestImageListTimeout = true;
            CountlyUtil.recordEvent("12626", "request image list time out");
            LogUtils.e(TAG, "cloud-file: " + "request image list time out");
            if (null != mCloudImageListListener) {
                mCloudImageListListener.onError("request image list time out");
            }
        }
    }

    protected HmcpUIListener uiListener;

    /**
     * On a 30 s timeout the held download content is cleared through getHandUpContent, and its
     * result is discarded. The app is then told the task stopped.
     */
    class HangUpDownCountDown extends CountDownTimerWrapper<String> {

        @Override
        protected void onTimeOut(String hitMessage) {
            CountlyUtil.recordEvent("12617", "hang up time out");
            LogUtils.d(TAG, "cloud-file: download task hang up is time out");
            if (null != mCloudFileManager) {
                mCloudFileManager.getHandUpContent(CloudOperation.DOWNLOAD);
                LogUtils.d(TAG, "cloud-file: clean hang up content");
            }
            if (null != mCloudOperationListener) {
                mCloudOperationListener.onStop(CloudOperation.DOWNLOAD, getMessage("download task is time out"));
                LogUtils.d(TAG, "cloud-file: callback app to stop task");
            }
        }
    }

    /**
     * Upload counterpart of the download hang-up timer.
     */
    class HangUpUpCountDown extends CountDownTimerWrapper<String> {

        @Override
        protected void onTimeOut(String hitMessage) {
            CountlyUtil.recordEvent("12607", "hang up time out");
            LogUtils.d(TAG, "cloud-file: upload task hang up is time out");
            if (null != mCloudFileManager) {
                mCloudFileManager.getHandUpContent(CloudOperation.UPLOAD);
                LogUtils.d(TAG, "cloud-file: clean hang up content");
            }
            if (null != mCloudOperationListener) {
                mCloudOperationListener.onStop(CloudOperation.UPLOAD, getMessage("upload task is time out"));
                LogUtils.d(TAG, "cloud-file: callback app to stop task");
            }
        }
    }

    /**
     * mCloudFileManager must be set.
     */
    private void internalCancelDownload() {
        mCloudFileManager.cancel(CloudOperation.DOWNLOAD);

    }

    /**
     * Any running timer for the same direction is cancelled first, so each direction has at most
     * one. Every operation other than UPLOAD uses the download timer. The timeout is 30 * 1000 =
     * 30000 ms.
     */
    private void startHangUpTimer(CloudOperation operation) {
        cancelhangUpTimer(operation);
        if (operation == CloudOperation.UPLOAD) {
            mHangUpUpCountDown = new HangUpUpCountDown();
            mHangUpUpCountDown.startTimeCountDown(30 * 1000L, null);
            CountlyUtil.recordEvent("12607", "hang up timer start, count_down_time:30s");
        } else {
            mHangUpDownCountDown = new HangUpDownCountDown();
            mHangUpDownCountDown.startTimeCountDown(30 * 1000L, null);
            CountlyUtil.recordEvent("12617", "hang up timer start, count_down_time:30s");
        }
    }

    /**
     * The field is always nulled, so calling this with no timer running is harmless.
     */
    private void cancelhangUpTimer(CloudOperation operation) {
        if (operation == CloudOperation.UPLOAD) {
            if (mHangUpUpCountDown != null) {
                CountlyUtil.recordEvent("12607", "hang up timer cancel");
                mHangUpUpCountDown.cancelTimeCountDown();
            }
            mHangUpUpCountDown = null;
        } else {
            if (mHangUpDownCountDown != null) {
                CountlyUtil.recordEvent("12617", "hang up timer cancel");
                mHangUpDownCountDown.cancelTimeCountDown();
            }
            mHangUpDownCountDown = null;
        }

    }

    /**
     * The share message is forwarded re-serialized, and only when a player listener exists. Null
     * or unparsable input is recorded as an error and not thrown.
     */
    private void processShareMessage(String message) {
        try {
            LogUtils.i(TAG, "cloud-file: request share message:" + message);
            com.privilin.hmcp.fastjson.JSONObject shareFile = com.privilin.hmcp.fastjson.JSONObject.parseObject(message);
            if (null != shareFile) {
                if (null != mListener) {
                    mListener.onCloudDeviceStatus(shareFile.toJSONString());
                    LogUtils.i(TAG, "cloud-file: share content:" + shareFile.toJSONString());
                    CountlyUtil.recordEvent("12621");
                }
            } else {
                CountlyUtil.recordErrorEvent("share message is empty data");
            }

        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("share message format is error:" + e.getLocalizedMessage());
            LogUtils.e(TAG, "cloud-file: share content format error:" + e.getLocalizedMessage());
        }
    }


    private void startRequestImageListTimer() {
        cancelRequestImageListTimer();
        mRequestImageListTimer = new RequestImageListCountDown();
        mRequestImageListTimer.startTimeCountDown(3 * 1000L, null);
        CountlyUtil.recordEvent("12617", "request image list timer start, count_down_time:3000");
    }

    /**
     * Safe to call with no timer running, and it always leaves the field null.
     */
    protected void cancelRequestImageListTimer() {
        if (mRequestImageListTimer != null) {
            CountlyUtil.recordEvent("12617", "request image list timer cancel");
            mRequestImageListTimer.cancelTimeCountDown();
        }
        mRequestImageListTimer = null;

    }


    /**
     * 动态权限申请结果监听
     */
    protected HashMap<String, HmPermissionCallback> mPermissionCBs;

    /**
     * Configration
     */
    protected CameraConfig mCameraConfig;

    /**
     * A null callback is rejected with false. mPermissionCBs and mListener must be set before the
     * first call. The map is the lock, and there is one callback per key.
     */
    @Override
    public boolean request(String key, HmPermissionCallback callback) {
        if (null == callback) {
            LogUtils.e(TAG, "HmPermissionCallback is null");
            return false;
        }
        synchronized (mPermissionCBs) {
            HmPermissionCallback existCallback = mPermissionCBs.get(key);
            if (existCallback == null) {
                mPermissionCBs.put(key, callback);
                // The first request for a key asks the listener to obtain the permission.
                mListener.onPermissionNotGranted(key);
            } else {
                // For a duplicate key the newer callback replaces the older one. The listener is
                // asked again only when the camera config allows permission checks. It still
                // returns true.
                LogUtils.e(TAG, "Duplicate permission request, did u write some bugs?");
                LogUtils.e(TAG, "Duplicate permission request, yes, u did write a bug and I fixed.");
                mPermissionCBs.remove(key);
                mPermissionCBs.put(key, callback);
                if (mCameraConfig.allowPermissionCheck()) {
                    mListener.onPermissionNotGranted(key);
                }
            }
            return true;
        }
    }


    /**
     * callbackHmcpError 统一处理返回的错误
     *
     * @param errorInfo 错误信息
     * @param code      错误码
     */
    protected JSONObject callbackHmcpError(ErrorInfo errorInfo, int code) {
        JSONObject data = new JSONObject();
        if (errorInfo == null || errorInfo.getErrorMap().size() == 0) {
            return data;
        }

        LogUtils.i(TAG, "callbackHmcpError：" + errorInfo.getErrorMap().toString());
        CountlyUtil.recordEvent("13504", "status:" + code + ",data:" + errorInfo.getErrorMap().toString());
        try {
            for (Map.Entry<String, Object> entry : errorInfo.getErrorMap().entrySet()) {
                data.put(entry.getKey(), entry.getValue());
                if ("errorCode".equals(entry.getKey())) {
                    // errorCode is expected to be a String. "1234-abc" yields errorCodeWithoutCid
                    // "1234", and a code with no dash is kept whole.
                    String errorCodeStr = (String) entry.getValue();
                    if (errorCodeStr.split("-").length > 1) {
                        errorCodeStr = errorCodeStr.split("-")[0];
                    }
                    data.put("errorCodeWithoutCid", errorCodeStr);
                }
            }

            data.put("status", code);
        } catch (Exception e) {
            LogUtils.i(TAG, "callbackHmcpError：" + e.getMessage());
            e.printStackTrace();
        }

        // Only one listener is notified. uiListener takes precedence over mListener.
        if (uiListener == null) {
            if (mListener != null) {
                mListener.HmcpPlayerStatusCallback(StatusCallbackUtil.getCallbackData(code, data.toString()));
            }
        } else {
            uiListener.HmcpPlayerStatus(StatusCallbackUtil.getCallbackData(code, data.toString()));
        }
        return data;
    }


    /***
     * 手动隐藏输入键盘
     */
    @Override
    public void hideKeyboard() {
        if (null != mHideView) {
            if (mHideView.isFocused()) {
                mHmIMEManager.hideInput();
            }
        }
    }

    /**
     * 切换输入法回调
     */
    protected SwitchIMECallback mSwitchIMECallback;

    /**
     * 输入法配置
     */
    protected IMEConfig mIMEConfig;

    /**
     * 解析切换输入法的消息
     *
     * @param payload 消息内容
     */
    private void parseSwitchIMEMessage(String payload) {
        LogUtils.d(HmIMEManager.TAG, "parse switch IME message: " + payload);

        //关闭切换输入法超时定时器
        cancelSwitchIMEAckTimer();

        JSONObject payloadJson;
        try {
            payloadJson = new JSONObject(payload);
        } catch (JSONException e) {
            IMESwitchCallbackResult result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1003";
            result.message = "parse error";
            result.reportMessage = new StringBuffer().append("ack parse error; ").append("payload: ").append(payload).toString();
            switchIMECallback(result);
            return;
        }

        String event = payloadJson.optString("event", null);
        // An "ime_list" event refreshes the IME list and reports support as 1 or 0. It ends
        // without calling the switch callback.
        if (TextUtils.equals(event, "ime_list")) {
            IMEListMessage imeListMessage = mHmIMEManager.toIMEListBean(payloadJson);
            mIMEConfig.setIMEList(imeListMessage != null ? imeListMessage.getList() : null);

            JSONObject json = new JSONObject();
            try {
                json.put("support", mIMEConfig.isSupportSwitchIME() ? 1 : 0);
            } catch (JSONException e) {
            }

            LogUtils.d(HmIMEManager.TAG, "support: " + mIMEConfig.isSupportSwitchIME() + "; " + payload);
            CountlyUtil.recordEvent("12705", json.toString());
            checkClientImeType();//检查客户端输入法
            return;
        }

        //更新输入法数据(更新当前输入法)
        IMESwitchCallbackResult result = new IMESwitchCallbackResult();
        IMESwitchMessage imeSwitchMessage = mHmIMEManager.toIMESwitchBean(payloadJson);
        if (imeSwitchMessage == null) {
            result.result = 0;
            result.ime = (mIMEConfig.getCurrentIMEType() == 1) ? mIMEConfig.getInstanceIMEName() : mIMEConfig.getLocalIMEName();
            result.code = "1003";
            result.message = "parse error";
            result.reportMessage = new StringBuffer().append("switch ime result parse error; ").append("payload: ").append(payload).toString();
            switchIMECallback(result);
            return;
        }

        if (TextUtils.isEmpty(imeSwitchMessage.getEvent())) {
            result.result = 0;
            result.ime = (mIMEConfig.getCurrentIMEType() == 1) ? mIMEConfig.getInstanceIMEName() : mIMEConfig.getLocalIMEName();
            result.code = "1003";
            result.message = "parse error";
            result.reportMessage = new StringBuffer().append("event is null; ").append("payload: ").append(payload).toString();
            switchIMECallback(result);
            return;
        }

        //是否切换到实例输入法
        boolean isSwitchToInstanceIME = "com.heshle.holderime/.HMHolderKeyboard".equals(imeSwitchMessage.getEvent());


        if ("1".equals(imeSwitchMessage.getCode())) { //切换成功
            result.result = 1;
            // On success over an RTC stream with the data channel enabled, local input is hidden
            // only when the switch was not to the instance IME.
            if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable() && !isSwitchToInstanceIME) {
                LogUtils.d(HmIMEManager.TAG, "DC通道切换实例键盘后关闭本地键盘");
                HmIMEManager.getInstance().hideInput();
            }
        } else {
            result.result = 0;
            result.code = imeSwitchMessage.getCode();
            result.message = imeSwitchMessage.message;
        }

        //通知回调
        switchIMECallback(result);
        // The current IME type is set from the event after the callback has run, and it is set
        // whether or not the code was "1". Type 1 means the instance IME and 0 means the local
        // one.
        mIMEConfig.setCurrentIMEType(isSwitchToInstanceIME ? 1 : 0);
    }

    /**
     * 检测是否可以使用切换输入法功能
     *
     * @return 1001: 开发者禁用了(setEnableSwitchIME)输入法切换功能
     * 1002: 服务器不支持输入法切换功能
     * 输入法切换中时 result 为 2
     * 可以切换时返回 null
     */
    private IMESwitchCallbackResult switchIMECheck() {
        IMESwitchCallbackResult result;

        if (!mIMEConfig.isEnableSwitchIME()) {
            result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1001";
            result.message = "IME switch disable";
            result.reportMessage = result.message;
            return result;
        }

        if (!mIMEConfig.isSupportSwitchIME()) {
            result = new IMESwitchCallbackResult();
            result.result = 0;
            result.code = "1002";
            result.message = "IME switch not support";
            result.reportMessage = new StringBuffer().append(result.message).append("; ").append("config IME: ").append(Constants.CONFIG_IME_TYPE).toString();
            return result;
        }

        if (switchIMEAckTimer != null && !switchIMEAckTimer.isCancel()) {
            result = new IMESwitchCallbackResult();
            result.result = 2;
            result.message = "IME switching";
            result.reportMessage = result.message;
            return result;
        }

        return null;
    }

    /**
     * 切换输入法回调给开发者
     */
    protected void switchIMECallback(IMESwitchCallbackResult result) {
        LogUtils.d(HmIMEManager.TAG, "end switch IME: " + result.toCountlyString());
        CountlyUtil.recordEvent("12707", result.toCountlyString());
        if (mSwitchIMECallback != null) {
            mSwitchIMECallback.onSwitchIMEResult(result.result, result.toString());
        }
    }

    /**
     * 切换输入法 ime ack 超时定时器
     */
    private class SwitchIMEAckTimer implements Runnable {

        private boolean cancel = false;
        private String ime;

        public SwitchIMEAckTimer(String ime) {
            this.ime = ime;
        }

        @Override
        public void run() {
            if (cancel) {
                return;
            }
            CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer("SwitchIMEAckTimer", "" + this.hashCode(), mIMEConfig.getSwitchIMEAckTimeout() * 1000, false, ReportTimer.Action.EXECUTE)));
            switchIMETimeout(ime);
        }

        /**
         * 获取切换的输入法
         */
        public String getIME() {
            return ime;
        }

        public void cancel() {
            cancel = true;
        }

        public boolean isCancel() {
            return cancel;
        }
    }

    /**
     * switch IME ack timer
     */
    private SwitchIMEAckTimer switchIMEAckTimer;

    /**
     * 输入法切换 ack 超时
     */
    private void switchIMETimeout(String ime) {
        //通知回调
        LogUtils.d(HmIMEManager.TAG, "switch IME timeout");
        IMESwitchCallbackResult result = new IMESwitchCallbackResult();
        result.result = 0;
        result.code = "1003";
        result.message = "timeout";
        result.reportMessage = new StringBuffer().append("switch IME ack timeout; ")
                .append("switch IME: ").append(TextUtils.isEmpty(ime) ? "unknow" : switchIMEAckTimer.getIME()).append("; ")
                .append("switch IME timeout: ").append(mIMEConfig.getSwitchIMEAckTimeout()).toString();
        switchIMECallback(result);
        switchIMEAckTimer = null;
    }

    /**
     * 启动 ime 切换超时的定时器
     */
    protected void startSwitchIMEAckTimer(String ime) {
        cancelSwitchIMEAckTimer();
        LogUtils.d(HmIMEManager.TAG, "start switch IME timer");
        switchIMEAckTimer = new SwitchIMEAckTimer(ime);
        // The timeout is configured in seconds. For example, 5 becomes 5000 ms.
        postDelayed(switchIMEAckTimer, mIMEConfig.getSwitchIMEAckTimeout() * 1000);
        CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer("SwitchIMEAckTimer", "" + switchIMEAckTimer.hashCode(), mIMEConfig.getSwitchIMEAckTimeout() * 1000, false, ReportTimer.Action.CREATE)));
    }

    /**
     * 取消切换输入法超时定时器
     */
    protected void cancelSwitchIMEAckTimer() {
        if (switchIMEAckTimer == null) {
            return;
        }
        LogUtils.d(HmIMEManager.TAG, "cancel switch IME timer");
        CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer("SwitchIMEAckTimer", "" + switchIMEAckTimer.hashCode(), mIMEConfig.getSwitchIMEAckTimeout() * 1000, false, ReportTimer.Action.CANCEL)));
        switchIMEAckTimer.cancel();
        removeCallbacks(switchIMEAckTimer);
        switchIMEAckTimer = null;
    }

    /**
     * 输入法是否在切换倒计时中
     *
     * @return true: 输入法切换倒计中
     * false: 输入法切换结束
     */
    protected boolean isSwitchIMETiming() {
        if (switchIMEAckTimer == null || switchIMEAckTimer.isCancel()) {
            return false;
        }
        return true;
    }

    @Override
    public void sendKeyEvent(KeyType keyType) {
        switch (keyType) {
            case KEY_BACK:
                int keyId = KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_BACK);
                sendKeyboardEvent("keyDown", keyId);
                sendKeyboardEvent("keyUp", keyId);
                break;
            default:
                break;
        }
    }

    /**
     * Same as the two-argument lookup with an empty fill value.
     */
    protected String getMetaInfoByKey(String key) {
        LogUtils.i(TAG, "==getMetaInfoByKey====" + key);
        return getMetaInfoByKey(key, "");
    }

    /**
     * Looks up a server prompt and fills value into it. An empty key gives "". A missing value is
     * recorded as an error, except for bw_check_large_file_url.
     */
    protected String getMetaInfoByKey(String key, String value) {
        String tip = "";
        String log = "==getMetaInfoByKey====key===" + key + "===value===" + value;
        LogUtils.i(TAG, log);
        if (mMetaInfos != null) {
            if (!TextUtils.isEmpty(key)) {
                tip = mMetaInfos.get(key);
                //key不为bw_check_large_file_url异常上传日志
                if (TextUtils.isEmpty(tip) && !"bw_check_large_file_url".equals(key)) {
                    CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
                }
            }
        } else {
            // Without meta infos only the network prompt comes from local resources, and other
            // keys give "". Here key must not be null.
            LogUtils.e(TAG, "==getMetaInfoByKey====mMetaInfos == null");
            //mMetaInfos为null时,直接取网络状态弹窗的资源文案返回
            if ("prompt_network_unavailable".equals(key)) {
                tip = ResourceManager.getString(R.string.privilin_hmcp_network_unavailable_prompt);
            } else if (key.equals("revolveTime")) {

            }
            //key不为bw_check_large_file_url,异常上传日志
            if (!"bw_check_large_file_url".equals(key)) {
                CountlyUtil.recordErrorEvent("getMetaInfoByKey::key = " + key + "value is null");
            }
        }

        tip = StringUtils.replaceString(tip, value);

        log = "==getMetaInfoByKey====tip==value=" + tip;
        LogUtils.i(TAG, log);
        return tip;
    }

    /**
     * The payload text wins unless it is null or empty.
     */
    public String chooseMsg(String payloadMsg,String metaMsg){
        return TextUtils.isEmpty(payloadMsg)? metaMsg:payloadMsg;
    }
    /**
     * 获取排队提示文案, index表示当前位置
     */
    protected String getIntervalTimePrompt(CommonPayload commonPayload,String fallbackMsg) {
        if (commonPayload == null || commonPayload.data == null) {
            return "";
        }
        //index 表示当前位置
        if (commonPayload.data.waitTotalNum == 0) {  //没有WaitTotalNum 字段,根据排队位置取文案
            //是否显示实际排队等待时间
            if (!TextUtils.isEmpty(commonPayload.data.timeStr)) {//开启实际排队等待时间
                fallbackMsg=chooseMsg(fallbackMsg,getMetaInfoByKey("prompt_wait_man_time", String.valueOf(commonPayload.data.index)));
                return StringUtils.replaceString(fallbackMsg, commonPayload.data.timeStr);
            } else {
                fallbackMsg=chooseMsg(fallbackMsg,getMetaInfoByKey("prompt_wait_message", String.valueOf(commonPayload.data.index)));
                return fallbackMsg;
            }
        } else {   //包含WaitTotalNum 字段，根据WaitTotalNum数字取文案
            //是否显示实际排队等待时间
            //拿与排队等待时间相关文案,需要加上排队位置和在排队条数
            if (!TextUtils.isEmpty(commonPayload.data.timeStr)) {//开启实际排队等待时间
                fallbackMsg=chooseMsg(fallbackMsg,getMetaInfoByKey("prompt_wait_man_time_total_num", String.valueOf(commonPayload.data.index)));
                fallbackMsg= StringUtils.replaceString(fallbackMsg, String.valueOf(commonPayload.data.waitTotalNum));
                fallbackMsg= StringUtils.replaceString(fallbackMsg, commonPayload.data.timeStr);
                return fallbackMsg;
            } else {
                fallbackMsg=chooseMsg(fallbackMsg,getMetaInfoByKey("prompt_wait_message_total_num", String.valueOf(commonPayload.data.index)));
                return StringUtils.replaceString(fallbackMsg, String.valueOf(commonPayload.data.waitTotalNum));
            }

        }

    }

    /**
     * 获取排队提示文案
     */
    protected String getQueuePrompt(CommonPayload commonPayload) {
        if (commonPayload == null || commonPayload.data == null) {
            return "";
        }
        //index 表示当前位置
        if (commonPayload.data.waitTotalNum == 0) {  //没有WaitTotalNum 字段,根据排队位置取文案
            String bookMsg = getMetaInfoByKey("toast_wait_choose", commonPayload.data.index + "");
            return bookMsg;
        } else {//包含WaitTotalNum字段，根据WaitTotalNum取文案
            String bookMsg = getMetaInfoByKey("toast_wait_choose_total_num", commonPayload.data.index + "");
            return StringUtils.replaceString(bookMsg, String.valueOf(commonPayload.data.waitTotalNum));
        }

    }

}
