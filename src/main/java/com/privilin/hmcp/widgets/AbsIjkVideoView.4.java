package com.privilin.hmcp.widgets;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.CameraConfig;
import com.privilin.hmcp.beans.ClientImeType;
import com.privilin.hmcp.beans.ClipBoardData;
import com.privilin.hmcp.beans.ClipBoardItemData;
import com.privilin.hmcp.beans.ClipBoardWsMessage;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.GPSData;
import com.privilin.hmcp.beans.GPSWsMessage;
import com.privilin.hmcp.beans.GlobalConfig;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IntentWsMessage;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.RtcSeiData;
import com.privilin.hmcp.beans.SerializableMap;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UpdateViewWsMessage;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IMessage;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.fastjson.JSON;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.ISeiListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScreenShotManager;
import com.privilin.hmcp.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.hmwebrtc.HmDataReportToSaasSdk;
import org.hmwebrtc.SeiData;
import org.hmwebrtc.SeiDataReportEvent;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView,
        HmcpRequestManager.OnHmcpSaasRequestListener, SeiDataReportEvent, ScreenShotManager.IScreenShotCallback,
        HmPermissionHandler {

    private final static String TAG;

    public HmcpPlayerListener mListener;

    private static long lastCallTime = 0;

    protected HmcpRequest mRequestManager;

    protected IMessage mMessageManager;

    protected CloudFileManager mCloudFileManager;
    protected DownloadTaskProxy mDownloadTaskProxy;
    protected boolean isRequestImageListTimeout;
    protected Bitmap mLastCapture;
    protected CountDownLatch screenShotCompletionLatch;
    protected Bitmap mScreenShotBitmap;

    protected SerializableMap mTransmissionDataToSaas;

    protected SwitchStreamTypeData switchStreamTypeData;

    protected int mSeiDataSwitch;
    protected int mSeiDataReportInterval;
    protected ISeiListener mSeiListener;
    protected HmDataReportToSaasSdk mSeiReportMgr;
    protected ClientImeType mClientImeType;
    protected boolean checkAccessWhenSwitchResolution;
    protected IMEConfig mIMEConfig;

    protected OnCloudImageListListener mCloudImageListListener;
    protected CloudOperationListener mCloudOperationListener;
    protected OnSendWsMessageListener wsMessageListener;

    protected CameraConfig mCameraConfig;
    protected GlobalConfig mGlobalConfig;

    /**
     * GPS and clipboard data are parsed into beans, while intent and update_view carry the raw
     * string. mid is "A" followed by the current time in milliseconds.
     */
    protected BaseWsMessage obtainWsMessage(WsMessageType wsMessageType, String cid, String bid, String data) {
        BaseWsMessage wsMessage = null;
        switch (wsMessageType) {
            case INTENT_TYPE:
                IntentWsMessage intentWsMessage = new IntentWsMessage();
                intentWsMessage.type = "intent";
                intentWsMessage.data = data;
                wsMessage = intentWsMessage;
                break;
            case GPS_TYPE:
                GPSWsMessage gpsWsMessage = new GPSWsMessage();
                gpsWsMessage.type = "gps";
                gpsWsMessage.data = JSON.parseObject(data, GPSData.class);
                wsMessage = gpsWsMessage;
                break;
            case CLIPBOARD_TYPE:
                ClipBoardWsMessage clipBoardWsMessage = new ClipBoardWsMessage();
                clipBoardWsMessage.type = "clipboard";
                clipBoardWsMessage.data = JSON.parseObject(data, ClipBoardData.class);
                wsMessage = clipBoardWsMessage;
                break;
            case UPDATE_VIEW_TYPE:
                UpdateViewWsMessage updateViewWsMessage = new UpdateViewWsMessage();
                updateViewWsMessage.type = "update_view";
                wsMessage = updateViewWsMessage;
                wsMessage.data = data;
                break;
        }
        wsMessage.cid = cid;
        wsMessage.bid = bid;
        wsMessage.mid = "A" + System.currentTimeMillis();
        return wsMessage;
    }

    /**
     * Nothing is sent for a null clipboard or a null item list, but an empty list is still
     * reported. The items go out as a JSON string inside the "data" field.
     */
    protected void notifyClipBoard(ClipBoardData clipBoardData) {
        if (clipBoardData == null) {
            return;
        }
        List<ClipBoardItemData> data = clipBoardData.data;
        if (data == null) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "clipboard");
            obj.put("data", JsonUtil.toJsonString(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mListener == null) {
            return;
        }
        mListener.onCloudDeviceStatus(obj.toString());
    }

    /**
     * An empty or null authorisation string is dropped without notifying the listener.
     */
    protected void notifyGPSAuth(String gpsAuth) {
        if (TextUtils.isEmpty(gpsAuth)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "gps");
            obj.put("data", gpsAuth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mListener == null) {
            return;
        }
        mListener.onCloudDeviceStatus(obj.toString());
    }

    @Override
    public boolean inputText(String payload) {
        // Empty payloads and payloads over 256 characters are rejected before the rate limit, so
        // they do not use up the one-second window.
        if (TextUtils.isEmpty(payload) || payload.length() > 256) {
            LogUtils.i(TAG, "====inputText=====payload is invalid=====" + payload);
            return false;
        }
        long curTime = System.currentTimeMillis();
        // lastCallTime is static, so the one-second gap is shared by every view in the process.
        // Only accepted calls move it, and it moves even when no message manager is present.
        if (curTime - lastCallTime < 1000) {
            LogUtils.i(TAG, "====inputText=====invalid input=====" + payload);
            return false;
        }
        lastCallTime = curTime;
        if (mMessageManager != null) {
            LogUtils.i(TAG, "====inputText=====" + payload);
            return mMessageManager.inputText(payload);
        } else {
            String error = "inputText() mMessageManager == null or payload == null; " + Log.getStackTraceString(new Throwable());
            CountlyUtil.recordErrorEvent(error);
        }
        return false;
    }

    /**
     * Upload resumes before download. Each hang-up timer is cancelled before its task is
     * restarted, so the timer cannot fire for a task already running.
     */
    protected void checkHangUpTask() {
        LogUtils.d(TAG, "cloud-file: hang up task check");
        if (mCloudFileManager.hasHangUpTask(CloudOperation.UPLOAD)) {
            LogUtils.d(TAG, "cloud-file: has hang up task and ready to upload");
            cancelhangUpTimer(CloudOperation.UPLOAD);
            internalUpload(mCloudFileManager.getHandUpContent(CloudOperation.UPLOAD));
        } else {
            LogUtils.d(TAG, "cloud-file: has not hang up task to upload");
        }

        if (mCloudFileManager.hasHangUpTask(CloudOperation.DOWNLOAD)) {
            LogUtils.d(TAG, "cloud-file: has hang up task and ready to download");
            cancelhangUpTimer(CloudOperation.DOWNLOAD);
            internalDownload(mCloudFileManager.getHandUpContent(CloudOperation.DOWNLOAD));
        } else {
            LogUtils.d(TAG, "cloud-file: has not hang up task to download");
        }
    }

    /**
     * The report singleton is reinitialised on every call, so it takes the switch and interval
     * values in effect at that moment.
     */
    protected void checkSeiData() {
        boolean isEnableSei = mSeiDataSwitch == 1;
        LogUtils.d(TAG, "sei data-> sei enable " + isEnableSei);

        if (mSeiReportMgr == null) {
            mSeiReportMgr = HmDataReportToSaasSdk.getInstance();
        }
        mSeiReportMgr.initInstance(isEnableSei, mSeiDataReportInterval, this);
    }

    @Override
    public void play(Bundle optionBundle) {
        CountlyUtil.recordEvent("10012",
                StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable())));
        // IME type and transmission data are read only when no switchStreamTypeData is set. The
        // cache and input-offset options below apply on every call that has a bundle.
        if (switchStreamTypeData == null && optionBundle != null) {
            mClientImeType.imeType = optionBundle.getInt("imeType", -1);
            // Only 0 and 1 are accepted. A missing key or any other value becomes -1, meaning no
            // client type.
            boolean validated = mClientImeType.imeType >= 0 && mClientImeType.imeType <= 1;
            if (validated) {
                LogUtils.d(TAG, "client_ime_type->client ime type: " + mClientImeType.imeType);
            } else {
                mClientImeType.imeType = -1;
                LogUtils.d(TAG, "client_ime_type->client ime type: " + mClientImeType.imeType + " is invalid and reset -1");
            }
            // imeTypeSource keeps the validated client value, because imeType itself can later be
            // replaced by the server type.
            mClientImeType.imeTypeSource = mClientImeType.imeType;
            try {
                if (optionBundle.containsKey("transmissionDataToSaas")) {
                    mTransmissionDataToSaas = (SerializableMap) optionBundle.getSerializable("transmissionDataToSaas");
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "get transmissionDataToSaas from bundle has Exception", e);
            }
        }
        if (optionBundle != null) {
            // Only the value 1 clears both stored cid preferences.
            boolean cleanCacheCid = optionBundle.getInt("cleanCacheCid", 0) == 1;
            if (cleanCacheCid) {
                DataUtils.getSharedInstance(getContext()).putPreferences("HMCP_CID", "");
                DataUtils.getSharedInstance(getContext()).putPreferences("HMCP_CID_VALUE", "");
            }
            HmIMEManager.getInstance().setInputOffset(optionBundle.getInt("showInputOffset", 0));
        }
    }

    protected void onInnerFirstFrameArrival() {
        // mRequestManager must already hold the cloud id when the first frame arrives.
        if (mDownloadTaskProxy != null) {
            // 扫描已下载的文件列表
            mDownloadTaskProxy.scanFile(mRequestManager.getCloudId(), null);
        }
    }

    @Override
    public void onReceiveMetaInfos(int status, HashMap<String, String> headers, List<TipsInfo> tipsInfos, Map<String, List<ResolutionInfo>> resolution, List<IntroImageInfo> introImageList) {
        mGlobalConfig.configs = headers;
        if (headers.containsKey("h264SeiDataReportInterval")) {
            String interval = headers.get("h264SeiDataReportInterval");
            LogUtils.d(TAG, "sei data-> saas sei interval: " + interval);
            try {
                mSeiDataReportInterval = Integer.parseInt(interval);
            } catch (NumberFormatException e) {
                LogUtils.d(TAG, "sei data-> saas sei interval is not validate");
            }
            // The interval is clamped to 1..5. "0" becomes 1 and "9" becomes 5, and a non-numeric
            // value keeps the previous interval before clamping.
            mSeiDataReportInterval = Math.max(mSeiDataReportInterval, 1);
            mSeiDataReportInterval = Math.min(mSeiDataReportInterval, 5);
        } else {
            LogUtils.d(TAG, "sei data-> no have saas sei interval config");
        }
        LogUtils.d(TAG, "sei data-> mSeiDataReportInterval: " + mSeiDataReportInterval + "; sdk Sei enable: "
                + (mSeiDataSwitch == 1 ? "on" : "off"));

        if (headers.containsKey("h264SeiDataReportEnable")) {
            boolean hasSeiConfig = false;
            if (headers.containsKey("h264SeiDataReportEnable")) {
                String reportEnable = headers.get("h264SeiDataReportEnable");
                if (!TextUtils.isEmpty(reportEnable)) {
                    LogUtils.d(TAG, "sei data-> saas sei enable: " + reportEnable);
                    hasSeiConfig = Boolean.parseBoolean(reportEnable);
                } else {
                    LogUtils.d(TAG, "sei data-> saas sei enable not found and sdk set default true");
                }
            }
            // SEI stays on only if the SDK switch is already 1 and the server sends "true". An
            // empty value leaves hasSeiConfig false, so the switch drops to 0.
            mSeiDataSwitch = (mSeiDataSwitch == 1 && hasSeiConfig) ? 1 : 0;
        }

        if (headers.containsKey("open_camera_permission_check_by_server")) {
            String serverValue = headers.get("open_camera_permission_check_by_server");
            LogUtils.d(TAG, "Camera Open Permission->Server config: " + serverValue);
            boolean enableCameraPermission;
            try {
                // Any integer above 0 enables the per-open camera check. Non-numeric text disables
                // it.
                enableCameraPermission = Integer.parseInt(serverValue) > 0;
            } catch (NumberFormatException e) {
                enableCameraPermission = false;
            }
            mCameraConfig.permissionCheckEachTimeServer = enableCameraPermission;
        }

        if (headers.containsKey("rtc_surface_renderer_screen_shot_enable")) {
            String enable = headers.get("rtc_surface_renderer_screen_shot_enable");
            LogUtils.d(TAG, "rtc surface renderer screen shot enable: " + enable);
            // Only the exact string "1" enables renderer screenshots. A missing key resets the
            // setting to false on every meta-info update.
            mGlobalConfig.rtcSurfaceRendererScreenShotEnable = "1".equals(enable);
        } else {
            mGlobalConfig.rtcSurfaceRendererScreenShotEnable = false;
        }

        // The client IME type applies only when the server config allows it and play() received a
        // valid type. When it applies, it overwrites the process-wide Constants.CONFIG_IME_TYPE.
        boolean useClientIMEType = mGlobalConfig.parseClientImeTypeEnable(headers) && mClientImeType.imeType != -1;
        if (useClientIMEType && Constants.CONFIG_IME_TYPE != mClientImeType.imeType) {
            Constants.CONFIG_IME_TYPE = mClientImeType.imeType;
            LogUtils.d(TAG, "client_ime_type-> client ime type enable and different with 108 config, use client ime type: "
                    + Constants.CONFIG_IME_TYPE);
        }
        int serverIMEType = mGlobalConfig.getServerImeType(headers);
        // Without a usable client type, the server type replaces the client value, so later reads
        // of imeType see the server choice.
        if (!useClientIMEType) {
            mClientImeType.imeType = serverIMEType;
        }
        mIMEConfig.parseConfig(headers);
        // -1 tells IMEConfig that no client override is in effect.
        mIMEConfig.setClientImeType(useClientIMEType ? mClientImeType.imeType : -1);

        if (headers.containsKey("switch_resolution_check_access_stata_enable")) {
            String enable = headers.get("switch_resolution_check_access_stata_enable");
            if (!TextUtils.isEmpty(enable)) {
                try {
                    // A non-numeric value keeps the current setting, but an empty or absent key
                    // turns the access check off.
                    checkAccessWhenSwitchResolution = Integer.parseInt(enable) > 0;
                } catch (NumberFormatException ne) {
                    // keep the previous value
                }
            } else {
                checkAccessWhenSwitchResolution = false;
            }
        } else {
            checkAccessWhenSwitchResolution = false;
        }
        // headers and mDownloadTaskProxy are used here without a null check, so both must exist
        // before meta info arrives.
        DownloadConfig config = new DownloadConfig(headers);
        mDownloadTaskProxy.setConfig(config);
    }

    @Override
    public void onFrameSeiDataReportCallback(List<SeiData> data) {
        if (mSeiListener == null) {
            LogUtils.d(TAG, "sei data-> app sei callback is null");
            return;
        }
        if (data == null || data.size() == 0) {
            LogUtils.d(TAG, "sei data-> data is null or empty when rtc callback");
            return;
        }
        RtcSeiData first = null;
        ArrayList<RtcSeiData> seiList = new ArrayList<>();
        // Every frame is forwarded to the listener, but the analytics event below describes only
        // the first frame plus the list size.
        for (SeiData d : data) {
            if (first == null) {
                first = new RtcSeiData(d, getCid(), CountlyUtil.mUID);
                seiList.add(first);
            } else {
                RtcSeiData seiData = new RtcSeiData(d, getCid(), CountlyUtil.mUID);
                seiList.add(seiData);
            }
        }
        String payload = "";
        if (first != null) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("frame_id", first.getFrameId());
            eventMap.put("pre_encoder_timestamp", first.getPreEncoderTimestamp());
            eventMap.put("encoded_timestamp", first.getEncodedTimestamp());
            eventMap.put("pre_decoder_timestamp", first.getPreDecoderTimestamp());
            eventMap.put("decoded_timestamp", first.getDecodedTimestamp());
            eventMap.put("cid", first.getCid());
            eventMap.put("uid", first.getUid());
            eventMap.put("sei_list_size", seiList.size());
            payload = JsonUtil.getJsonObj(eventMap).toString();
        }
        CountlyUtil.recordEvent("12801", payload);
        mSeiListener.onData(seiList);
    }

    @Override
    public synchronized void upload(CloudFile field) {
        // A user-started upload resets the retry counter, while internal retries call
        // internalUpload directly and keep counting.
        CountlyUtil.recordEvent("12601");
        mCloudFileManager.resetUploadRetry();
        internalUpload(field);
    }

    @Override
    public void download(CloudFile field) {
        // A user-started download resets the retry counter, while internal retries go through
        // internalDownload and keep counting.
        CountlyUtil.recordEvent("12611");
        mCloudFileManager.resetDownloadRetry();
        internalDownload(field);
    }

    @Override
    public void cancelUpload() {
        // The transfer is stopped before the cancel callback fires, so the listener sees the
        // cancel only after the work has ended.
        internalCancelUpload();
        callbackCancel(CloudOperation.UPLOAD);
    }

    @Override
    public void cancelDownload() {
        internalCancelDownload();
        callbackCancel(CloudOperation.DOWNLOAD);
    }

    @Override
    public void setCloudOperationListener(CloudOperationListener cloudOperationListener) {
        this.mCloudOperationListener = cloudOperationListener;
    }

    @Override
    public void setWsMessageListener(OnSendWsMessageListener wsMessageListener) {
        this.wsMessageListener = wsMessageListener;
    }

    @Override
    public boolean requestRemoteImageList(int limit, int offset, OnCloudImageListListener listener) {
        this.mCloudImageListListener = listener;
        // The timeout flag is cleared and the timer started before the socket check, so the timer
        // also runs when the request fails right away.
        isRequestImageListTimeout = false;
        startRequestImageListTimer();
        CountlyUtil.recordEvent("12625");
        IWebSocket mWebSocket = getWebSocket();
        if (mWebSocket != null && mWebSocket.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            String order = null;
            JSONObject obj = null;
            try {
                obj = new JSONObject();
                obj.put("type", "image_list");
                obj.put("limit", limit);
                obj.put("offset", offset);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (obj != null) {
                    order = obj.toString();
                }
            }
            LogUtils.d(TAG, "cloud-file: requestRemoteImageList order: " + order);
            mWebSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, order);
            return true;
        }
        // When the socket is not connected, the error reaches the listener synchronously and the
        // method returns false.
        String msg = "request image list screen web-socket is not active";
        LogUtils.e(TAG, "cloud-file: requestRemoteImageList: screen web-socket is not active");
        CountlyUtil.recordEvent("12626", msg);
        LogUtils.e(TAG, "cloud-file: " + msg);
        if (mCloudImageListListener != null) {
            mCloudImageListListener.onError(msg);
        }
        return false;
    }

    @Override
    public void contronPlay(Control control, OnContronListener listener) {
        // Orientation is applied before the control request is sent.
        setOrientationInit(control.orientation);
        controlInternal(control, listener);
    }

    @Override
    public void onScreenShot(Bitmap bitmap) {
        // The latch is counted down first, so a waiting thread is released even when the bitmap is
        // null.
        if (screenShotCompletionLatch != null) {
            screenShotCompletionLatch.countDown();
        }
        if (bitmap == null) {
            LogUtils.d(TAG, "ScreenShot->get capture failed, cause bitmap is null");
            return;
        }
        LogUtils.d(TAG, "ScreenShot->get capture frame success");
        int checkCapture = checkBitmap(bitmap, 100);
        LogUtils.d(TAG, "ScreenShot->get capture frame check pure color result: " + checkCapture);
        if (checkCapture == 4) {
            LogUtils.d(TAG, "ScreenShot->get capture frame is pure color");
        }
        // The old copy is recycled under its own lock before it is replaced.
        if (mScreenShotBitmap != null) {
            synchronized (mScreenShotBitmap) {
                if (!mScreenShotBitmap.isRecycled()) {
                    mScreenShotBitmap.recycle();
                }
                mScreenShotBitmap = null;
            }
        }
        // A copy is stored because checkBitmap now owns the incoming bitmap and recycles it on its
        // next call.
        mScreenShotBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
    }

    @Override
    public void onScreenShotFailed(String error) {
        LogUtils.d(TAG, "ScreenShot->get capture frame failed: " + error);
        if (screenShotCompletionLatch != null) {
            screenShotCompletionLatch.countDown();
        }
    }

    @Override
    public int checkBitmap(Bitmap bitmap, float colorThreshold) {
        // This view keeps the passed bitmap and recycles the one from the previous call, so a
        // caller must not use a bitmap after handing another one here.
        if (mLastCapture != null) {
            mLastCapture.recycle();
        }
        mLastCapture = bitmap;

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int step = 10;
        int lastColor = 0;
        int totalTransparent = 0;
        int totalSame = 0;
        int totalBlack = 0;
        for (int j = 0; j < width; j = j + step) {
            for (int i = 0; i < height; i = i + step) {
                int color = bitmap.getPixel(j, i);
                String hexColor = Integer.toHexString(color);
                // lastColor starts at 0, so a fully transparent first sample already counts as a
                // match.
                if (color == lastColor) {
                    if (color == 0) {
                        totalTransparent++;
                    }
                    if ("ff000000".equals(hexColor)) {
                        totalBlack++;
                    }
                    totalSame++;
                } else {
                    // Only the transparent and same-colour counters restart when the colour
                    // changes. totalBlack keeps counting across the whole scan.
                    totalTransparent = 0;
                    totalSame = 0;
                }
                // The percentages are taken against every pixel, not against the sampled ones. On
                // a 1000x500 frame, totalSame of 250 gives 250 * 100 / 500000 = 0.05.
                float totalSize = (height * width) * 1.0f;
                float result = totalTransparent * 100.0f / totalSize;
                if (result >= colorThreshold) {//  全透
                    return 2;
                }
                float blackResult = totalBlack * 100.0f / totalSize;
                if (blackResult >= colorThreshold) {
                    //全黑
                    return 4;
                }
                float pureColorResult = totalSame * 100.0f / totalSize;
                if (pureColorResult >= colorThreshold) {
                    //全屏都是同一个颜色
                    return 1;
                }
                lastColor = color;
            }
        }
        return 3;
    }
}
