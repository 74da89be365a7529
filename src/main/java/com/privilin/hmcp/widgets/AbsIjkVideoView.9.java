package com.privilin.hmcp.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.privilin.hmcp.ConstantsInternal;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.HmSysNotify;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.ReportSysNotifyStatus;
import com.privilin.hmcp.beans.ReportTimer;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IMessage;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.WebSocketManager.WebSocketType;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.cloud.CountDownTimerWrapper;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.ISeiListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.CacheUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScreenShotManager;
import com.privilin.hmcp.utils.ping.PingManager;

import org.hmwebrtc.HmDataReportToSaasSdk;
import org.hmwebrtc.SeiDataReportEvent;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmDataChannelManager;
import org.webrtc.haima.HmRtcAdapter;

/**
 * Base video view that holds the shared access, transfer and notify state, the scene bitmask, and
 * the teardown shared by player implementations.
 */
public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView, HmcpRequestManager.OnHmcpSaasRequestListener, SeiDataReportEvent, ScreenShotManager.IScreenShotCallback, HmPermissionHandler {
    private static final String TAG;

    private ReportSysNotifyStatus mReportSysNotifyStatus;

    protected Context mAppContext;

    private boolean mIsNotifyConnected;
    private boolean mIsNotifyDisConnected;

    protected IWebSocket mWebSocketManager;

    protected TransferHelper mTransferHelper;

    protected boolean isRequestImageListTimeout;

    protected IMessage mMessageManager;
    protected HmcpRequest mRequestManager;
    private MessageType mMessageType;

    protected int mCurrentInputDevice = 0;

    /**
     * 画面数据分析
     */
    protected FrameDataProxy mFrameDataProxy;
    /**
     * ping
     */
    protected HmcpManager mHmcpManager;
    /**
     * download
     */
    protected DownloadTaskProxy mDownloadTaskProxy;
    /**
     * cloud file
     */
    protected CloudFileManager mCloudFileManager;

    protected HmDataReportToSaasSdk mSeiReportMgr;
    /**
     * whether the access connection is checked when switching resolution
     */
    protected boolean checkAccessWhenSwitchResolution;
    public HmcpPlayerListener mListener;


    protected OnCloudImageListListener mCloudImageListListener;

    protected CloudOperationListener mCloudOperationListener;

    /**
     * Back, Home and Menu are the keys treated as intercepted.
     */
    protected boolean interceptKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU;
    }

    /**
     * Exits early when the check is disabled, when there is no socket manager, when the link and
     * heartbeat are both fine, or when a connect is already in progress.
     */
    protected void checkAccessState() {
        if (!checkAccessWhenSwitchResolution) {
            LogUtils.d(TAG, "check-access-state: disable");
            return;
        } else {
            LogUtils.d(TAG, "check-access-state: check");
        }

        if (mWebSocketManager == null) {
            LogUtils.d(TAG, "check-access-state: mWebSocketManager is null and return");
            return;
        }

        boolean isAccessConnected = mWebSocketManager.isConnect(WebSocketType.TYPE_ACCESS);
        boolean isAccessHearBeatNormal = mWebSocketManager.isHearBeatNormal(WebSocketType.TYPE_ACCESS);
        if (isAccessConnected && isAccessHearBeatNormal) {
            LogUtils.d(TAG, "check-access-state: access connection is normal state");
            return;
        }

        // The "connecting" check applies only when the socket is down. A connected socket with a
        // bad heartbeat is still reconnected.
        boolean isConnecting = mRequestManager != null && mRequestManager.isAccessConnecting;
        if (!isAccessConnected && isConnecting) {
            LogUtils.d(TAG, "check-access-state: access is connecting");
            return;
        }
        // Reconnects by tearing the access link down first and then connecting again.
        if (mRequestManager != null) {
            mRequestManager.dis2Access();
            mRequestManager.connect2Access(1, false);
            LogUtils.d(TAG, "check-access-state: reconnect access");
        } else {
            LogUtils.d(TAG, "check-access-state: reconnect access fail, cause RequestManager is null");
        }
    }

    public void forwardMessageToApplication(Message message) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + message.ack);
        // An ack of 0 means the message is for the application. Any other ack is a server reply to
        // a message we sent.
        if (message.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(message.payload);
            }
            if (JsonUtil.isJsonObject(message.payload)) {
                try {
                    JSONObject data = new JSONObject(message.payload);
                    int status = data.optInt("status", 0);
                    // A status of 200 in the payload reports input device 4 with data type 3.
                    if (status == 200) {
                        sendInputDevice(4, 3);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        } else {
            LogUtils.i(TAG, "this message is send by server, remove message from resend list");
            if (mMessageManager != null) {
                mMessageManager.removeSendMessage(true, message);
            }
        }
    }

    protected void sendInputDevice(int deviceType, int dataType) {
        LogUtils.d(TAG, "sendInputDevice: " + deviceType + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        // Only changes are reported. The current device is updated only when a listener gets the
        // callback, so without a listener the same change is tried again next time.
        if (mCurrentInputDevice != deviceType) {
            if (mListener != null) {
                mListener.onInputDevice(deviceType, dataType);
                mCurrentInputDevice = deviceType;
            }
        }
    }

    /**
     * 设置当前连接的类型
     *
     * @param type the message channel type
     */
    public void setMessageType(MessageType type) {
        LogUtils.d(TAG, "messageType:" + type);
        // This reads the old type before it is overwritten. The flag latches true once the type
        // changes away from TRANSFER, and it is never reset here.
        if (!mHasDealChannel) {
            if (MessageType.TRANSFER == mMessageType) {
                mHasDealChannel = true;
            }
        }
        mMessageType = type;
    }

    public MessageType getMessageType() {
        LogUtils.d(TAG, "mMessageType:" + mMessageType);
        return mMessageType;
    }

    protected void sendAccessMSG(String msg, String ack, String action, MessageType type, OnSendMessageListener l) {
        LogUtils.d(TAG, "mMessageType:" + mMessageType + ",mIsNotifyConnected:" + mIsNotifyConnected);
        // While the channel is TRANSFER, every message goes over it whatever type the caller asked
        // for.
        if (MessageType.TRANSFER == mMessageType) {
            type = MessageType.TRANSFER;
        }
        mMessageManager.sendMessage(msg, ack, action, type, l);
    }

    @Override
    public TransferHelper getTransferDelegate() {
        // Callers get the helper only while the request manager reports transfer as open.
        // Otherwise they get null.
        if (mRequestManager != null && mRequestManager.getTransferOpen()) {
            return getTransferDelegateInternal();
        }
        return null;
    }

    public void stopTransfer() {
        // The getter creates the helper if none exists, so a disconnect is always issued.
        if (getTransferDelegateInternal() != null) {
            getTransferDelegateInternal().disconnectInternal();
        }
    }

    /**
     * Created lazily and bound to the socket manager present at creation. A later change of
     * mWebSocketManager is not passed on.
     */
    public TransferHelper getTransferDelegateInternal() {
        if (mTransferHelper == null) {
            mTransferHelper = new TransferHelper(mAppContext);
            mTransferHelper.setVideoView(this);
            mTransferHelper.setWebSocketManager(mWebSocketManager);
        }
        return mTransferHelper;
    }

    protected void doHmSysConfigNotify(String payloadStr) {
        LogUtils.d(TAG, "payloadStr:" + payloadStr);
        // The "data" field is treated as coming from the access link. If it is missing, optString
        // yields an empty string, which doCli ignores.
        if (!TextUtils.isEmpty(payloadStr)) {
            if (JsonUtil.isJsonObject(payloadStr)) {
                try {
                    JSONObject jsonPayload = new JSONObject(payloadStr);
                    String data = jsonPayload.optString("data");
                    doCli(WebSocketType.TYPE_ACCESS.name(), data);
                } catch (JSONException e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }
    }

    protected boolean mHasDealChannel;

    private String mCli;

    public void accessDisconnect() {
        // Reported only when no cli has been received.
        if (TextUtils.isEmpty(mCli)) {
            sendSysNotify("disconnected");
        }
    }

    private String mLastStatus;

    protected boolean mIsNotifyConnectedWaitOP5;

    public void doCli(final String fromLink, final String hmSysConfigNotify) {
        LogUtils.d(TAG, "hmSysConfigNotify:" + hmSysConfigNotify);

        if (!TextUtils.isEmpty(hmSysConfigNotify)) {
            HmSysNotify hmSysNotify = JsonUtil.fromJson(
                    hmSysConfigNotify, HmSysNotify.class);

            if (hmSysNotify != null) {

                HmSysNotify cacheHmSysNotify = CacheUtil.get(
                        hmSysNotify.getSocketId(), HmSysNotify.class);

                String cacheNotifyStatus = null;
                if (null != cacheHmSysNotify) {
                    cacheNotifyStatus = cacheHmSysNotify.getHm_sys_config_notify();
                }

                String currentNotifyStatus = hmSysNotify.getHm_sys_config_notify();

                String newCli = hmSysNotify.getCli();
                // Both the stored cli and the new cli are empty here. mLastStatus is always
                // remembered so notifyAfterOP5 can replay it.
                if (TextUtils.equals(mCli, newCli) && TextUtils.isEmpty(newCli)) {
                    mLastStatus = currentNotifyStatus;
                    // while waiting for OP5 the status is only remembered and sent later by notifyAfterOP5
                    if (!mIsNotifyConnectedWaitOP5) {
                        if (MessageType.PAY_TYPE != getMessageType()) {
                            setMessageType(MessageType.PAY_TYPE);
                        }
                        sendSysNotify(currentNotifyStatus);
                    }
                }

                mCli = newCli;
                // The cache entry key joins link, socket id and status, and the entry expires
                // after 60 * 1000 = 60000 ms.
                String key = fromLink + "," + hmSysNotify.getSocketId();
                long timeout = 60 * 1000;


                CacheUtil.put(key + "," + hmSysNotify.getHm_sys_config_notify(), hmSysNotify, timeout);

                if ("disconnected".equals(currentNotifyStatus)) {
                    // Here a disconnect is reported only when it comes over the transfer link.
                    if (WebSocketType.TYPE_TRANSFER.name().equals(fromLink)) {
                        setMessageType(MessageType.PAY_TYPE);
                        sendSysNotify(currentNotifyStatus);
                    }
                } else if ("connected".equals(currentNotifyStatus)) {
                    if (cacheHmSysNotify != null &&
                            "disconnected".equals(cacheNotifyStatus)) {
                    /* 收到过disconnected消息后又收到connected消息，以disconnected为准 */
                        LogUtils.i(TAG, "receive disconnected before connect,ignore ");
                    } else {
                        LogUtils.i(TAG, "new Message sdk, wait channel deal");
                    }
                }
            }
        }
    }

    public void sendSysNotify(String status) {
        LogUtils.d(TAG, "status:" + status + ",mIsNotifyConnected:" + mIsNotifyConnected + ",mIsNotifyDisConnected:" + mIsNotifyDisConnected);
        // The two flags are cleared in pairs, so each status is reported once per change. A
        // repeated "connected" or "disconnected" is dropped, and any other status is ignored.
        if ("connected".equals(status)) {
            if (!mIsNotifyConnected) {
                mIsNotifyConnected = true;
                mIsNotifyDisConnected = false;
                if (ConstantsInternal.IS_HM_SYS_CONFIG_NOTIFY_DEBUG_MODE) {
                    SendSceneState.hmSysConfigNotify(getContext(), mListener,
                            status, WebSocketType.TYPE_ACCESS.name());
                }

                mReportSysNotifyStatus.setCli(mCli);
                CountlyUtil.recordEvent("13331",
                        JsonUtil.toJsonString(mReportSysNotifyStatus));
            }
        } else if ("disconnected".equals(status)) {
            if (!mIsNotifyDisConnected) {
                mIsNotifyDisConnected = true;
                mIsNotifyConnected = false;
                if (ConstantsInternal.IS_HM_SYS_CONFIG_NOTIFY_DEBUG_MODE) {
                    SendSceneState.hmSysConfigNotify(getContext(), mListener,
                            status, WebSocketType.TYPE_ACCESS.name());
                }

                mReportSysNotifyStatus.setCli(mCli);
                CountlyUtil.recordEvent("13332",
                        JsonUtil.toJsonString(mReportSysNotifyStatus));
            }
        }
    }

    protected void notifyAfterOP5(int apkType) {
        LogUtils.d(TAG, "apkType:" + apkType + ",mIsNotifyConnectedWaitOP5:" + mIsNotifyConnectedWaitOP5);
        // Only apkType 2 releases the held status, and only if it was "connected". Clearing the
        // wait flag lets later doCli calls notify right away.
        if (2 == apkType) {
            if ("connected".equals(mLastStatus)) {
                mIsNotifyConnectedWaitOP5 = false;
                sendSysNotify(mLastStatus);
            }
        }
    }

    protected void setTransferBack(boolean isBack) {
        if (mTransferHelper != null) {
            mTransferHelper.setBackground(isBack);
        }
    }

    protected void connectTransferServer(String socketUrl) {
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        if (mWebSocketManager != null && !TextUtils.isEmpty(socketUrl)) {
            // connect2Transfer receives mTransferHelper directly, so the helper must exist before
            // the call.
            if (null == mTransferHelper) {
                getTransferDelegateInternal();
            }
            mWebSocketManager.connect2Transfer(socketUrl, mTransferHelper);
        }
    }

    protected void setScreenBrightness(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        try {
            // The payload is expected as {"data":{"data":level}}. A missing or malformed field
            // throws, which is caught below and reported as an error event.
            com.privilin.hmcp.fastjson.JSONObject messageJson = com.privilin.hmcp.fastjson.JSONObject.parseObject(msg);
            com.privilin.hmcp.fastjson.JSONObject jd = messageJson.getJSONObject("data");
            int currentLevel = jd.getIntValue("data");
            // A negative level maps to -1, which lets the window fall back to the system
            // brightness. Any other level is scaled from the 0..255 range, so 128 gives about
            // 0.502.
            float currentBrightness = currentLevel < 0 ? -1 : currentLevel / 255F;
            setScreenBrightness(currentBrightness);
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("screen message format is error:" + e.getLocalizedMessage());
            LogUtils.i(TAG, "setScreenBrightness：" + e.getLocalizedMessage());
        }
    }

    private Activity mScreenActivity;

    protected void setScreenBrightness(float f) {
        try {
            // The activity is looked up once and kept. Nothing changes if none is available.
            if (null == mScreenActivity) {
                mScreenActivity = HmIMEManager.getGlobleActivity();
            }
            if (null != mScreenActivity) {
                Window window = mScreenActivity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = f;
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "setScreenBrightness error：" + e.getLocalizedMessage());
        }
    }

    protected void setScreenOrientationForKeyboard(ScreenOrientation screenOrientation) {
    }

    protected long scene;

    protected void handleSpecialBundle(Bundle bundle) {

    }

    protected void addScene(long buriedSceneState) {
        if (buriedSceneState < 0) {
            return;
        }
        // Marks every bit of the mask as active. OR makes adding the same state twice harmless,
        // and a negative mask is rejected because its sign bit would set bit 63.
        scene |= buriedSceneState;
        LogUtils.d(TAG, "handle scene->: add : " + buriedSceneState);
    }

    protected void removeScene(long buriedSceneState) {
        if (buriedSceneState < 0) {
            return;
        }
        if (!queryScene(buriedSceneState)) {
            return;
        }
        // XOR can clear only because queryScene has confirmed that every bit of the mask is set.
        // Otherwise it would switch the missing bits on. Example: scene 0b0110 minus 0b0010 gives
        // 0b0100.
        scene ^= buriedSceneState;
        LogUtils.d(TAG, "handle scene->: remove : " + scene);
    }

    protected boolean queryScene(long buriedSceneState) {
        if (buriedSceneState < 0) {
            return false;
        }
        // True only when all bits of the mask are present, not just any of them. A mask of 0
        // always matches.
        boolean result = (scene & buriedSceneState) == buriedSceneState;
        LogUtils.d(TAG, "handle scene->: query : " + result + ", result: " + result + ",scene=" + scene);
        return result;
    }

    private class SwitchIMEAckTimer implements Runnable {

        private boolean cancel = false;
        private String ime;

        public SwitchIMEAckTimer(String ime) {
            this.ime = ime;
        }

        @Override
        public void run() {
            // A cancelled timer exits before reporting or calling switchIMETimeout.
            if (cancel) return;
            // The configured timeout is in seconds, so 5 is logged as 5000. hashCode identifies
            // this timer instance.
            CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer("SwitchIMEAckTimer", "" + hashCode(), mIMEConfig.getSwitchIMEAckTimeout() * 1000, false, ReportTimer.Action.EXECUTE)));
            switchIMETimeout(ime);
        }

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

    class HangUpUpCountDown extends CountDownTimerWrapper<String> {

        @Override
        protected void onTimeOut(String data) {
            // On hang-up timeout the upload content is collected from the file manager, and the
            // app is told the upload stopped.
            CountlyUtil.recordEvent("12607", "hang up time out");
            LogUtils.d(TAG, "cloud-file: upload task hang up is time out");
            if (mCloudFileManager != null) {
                mCloudFileManager.getHandUpContent(CloudOperation.UPLOAD);
                LogUtils.d(TAG, "cloud-file: clean hang up content");
            }
            if (mCloudOperationListener != null) {
                mCloudOperationListener.onStop(CloudOperation.UPLOAD, getMessage("upload task is time out"));
                LogUtils.d(TAG, "cloud-file: callback app to stop task");
            }
        }
    }

    class HangUpDownCountDown extends CountDownTimerWrapper<String> {

        @Override
        protected void onTimeOut(String data) {
            // Same handling as the upload timeout, but for downloads.
            CountlyUtil.recordEvent("12617", "hang up time out");
            LogUtils.d(TAG, "cloud-file: download task hang up is time out");
            if (mCloudFileManager != null) {
                mCloudFileManager.getHandUpContent(CloudOperation.DOWNLOAD);
                LogUtils.d(TAG, "cloud-file: clean hang up content");
            }
            if (mCloudOperationListener != null) {
                mCloudOperationListener.onStop(CloudOperation.DOWNLOAD, getMessage("download task is time out"));
                LogUtils.d(TAG, "cloud-file: callback app to stop task");
            }
        }
    }

    class RequestImageListCountDown extends CountDownTimerWrapper<String> {

        @Override
        protected void onTimeOut(String data) {
            // The flag is set before the listener is told, and it is not reset here.
            isRequestImageListTimeout = true;
            CountlyUtil.recordEvent("12626", "request image list time out");
            LogUtils.e(TAG, "cloud-file: " + "request image list time out");
            if (mCloudImageListListener != null) {
                mCloudImageListListener.onError("request image list time out");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mHideView != null) {
            mHideView.release();
        }
        if (mFrameDataProxy != null) {
            // The frame callback is detached before the reset.
            mFrameDataProxy.setHmFrameCallback(null);
            mFrameDataProxy.reset();
        }
        if (mHmcpManager != null) {
            mHmcpManager.stopTraceRoute();
            mHmcpManager.stopNetPing();
        }
        if (mDownloadTaskProxy != null) {
            mDownloadTaskProxy.release();
        }
        HmRtcAdapter.setCountlyEventRecorderCallback(null);

        if (mSeiReportMgr != null) {
            mSeiReportMgr.initInstance(false, 0, null);
        }

        // Process-wide managers are released after the per-view resources.
        HmcpManager.release();
        CloudFileManager.release();
        PingManager.getInstance().release();
        HmcpRequest.release();
        CountDownUtil.cancelAll();
        ScreenShotManager.release();
        HmDataChannelManager.release();
    }

    protected abstract IWebSocket getWebSocket();

    protected abstract void refreshStoken(int p0, String p1, boolean p2);

    protected HmcpHideEditText mHideView;

    /**
     * No-op defaults. Subclasses that support these callbacks override them.
     */
    @Override
    public void setHmFrameCallback(HmFrameCallback hmFrameCallback) {
        //do nothing
    }

    @Override
    public void setHmStreamerIPCallback(HmStreamerIPCallback hmStreamerIPCallback) {
        //do nothing
    }

    @Override
    public void setSeiListener(ISeiListener seiListener) {
        //do nothing
    }

    protected String getDownloadUrl() {
        return null;
    }

    protected String getUploadUrl() {
        return null;
    }

    protected abstract void downloadOnlyReplay();

    protected void controlInternal(Control control, OnContronListener listener) {
        //do nothing
    }

    protected IMEConfig mIMEConfig;

}
