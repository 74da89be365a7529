package com.privilin.hmcp.widgets;
import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IMEListMessage;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.SerializableMap;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.VideoViewDelayReportManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.cloud.video.DownloadLifeCycleCallback;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.DownloadCallback;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.SwitchIMECallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.rtc.widgets.IRenderView;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.ImageUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScreenShotManager;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.hmwebrtc.SeiDataReportEvent;

/**
 * Base player view holding shared state for cloud file download, IME switching, the screenshot
 * cover and frame delay reporting.
 */
public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView, HmcpRequestManager.OnHmcpSaasRequestListener, SeiDataReportEvent, ScreenShotManager.IScreenShotCallback, HmPermissionHandler {
    private static final String TAG;
    protected Context mAppContext;
    public int mPlayerState;
    private Map<String, Object> jsonMap;
    public HmcpPlayerListener mListener;
    protected HmcpUIListener uiListener;
    public int curConnectState;
    protected Handler mHandler;
    protected HmcpRequest mRequestManager;
    protected IWebSocket mWebSocketManager;
    protected HmcpManager mHmcpManager;
    protected CloudFileManager mCloudFileManager;
    protected HmIMEManager mHmIMEManager;
    protected DownloadTaskProxy mDownloadTaskProxy;
    protected volatile VideoViewDelayReportManager videoViewDelayReportManager;
    protected boolean isBackground;
    protected ScreenShotManager.ScreenShotConfig mScreenShotConfig;
    protected ScreenShotManager mScreenShotManager;
    protected Bitmap mScreenShotBitmap;
    protected ImageView screenShotCover;
    protected ScreenOrientation mOrientation;
    private long webSocketUrlTimeStamp;
    protected int mInstanceReconnectCount;
    protected int mInstanceWsReconnectCount;
    protected int mTransferReconnectCount;
    protected SerializableMap mTransmissionDataToSaas;
    protected int mSeiDataSwitch;
    protected CountDownLatch screenShotCompletionLatch;
    protected SwitchIMECallback mSwitchIMECallback;
    protected IMEConfig mIMEConfig;

    // 切换ime
    @Override
    public void switchIME(SwitchIMECallback imeCallback) {
        LogUtils.d(HmIMEManager.TAG, "start switch IME");
        CountlyUtil.recordEvent("12706");
        mSwitchIMECallback = imeCallback;
        // A non-null check result ends the switch and is delivered through the callback stored
        // just above.
        IMESwitchCallbackResult callbackResult = switchIMECheck();
        if (callbackResult != null) {
            switchIMECallback(callbackResult);
            return;
        }
        toSwitchIME();
    }

    @Override
    public void download(final List<CloudFile> files, final DownloadMode mode, final DownloadCallback callback) {
        // The proxy is handed the current request and socket managers before every run, so it
        // never works with ones set on an earlier call.
        mDownloadTaskProxy.setHmcpRequest(mRequestManager);
        mDownloadTaskProxy.setWebSocketManager(mWebSocketManager);
        mDownloadTaskProxy.execute(files, mode, new DownloadLifeCycleCallback() {
            @Override
            public void onStart(DownloadMode downloadMode) {
                LogUtils.d(TAG, "download-file: download task mode: " + downloadMode + ", mPlayerState=" + mPlayerState);
                CountlyUtil.recordEvent("12632");
                if (downloadMode == DownloadMode.DOWNLOAD_ONLY) {
                    // A DOWNLOAD_ONLY task pauses the game. The pause is posted to the view's
                    // message queue rather than run on the download callback's thread.
                    post(() -> pauseGame());
                }
            }

            @Override
            public void onDownload(CloudFile file) {
                CountlyUtil.recordEvent("12633", "file=" + file);
            }

            @Override
            public void onProgress(CloudFile file, long total, long progress) {
                if (callback == null) {
                    return;
                }
                callback.onDownloadProgress(file, total, progress);
            }

            @Override
            public void onDownloaded(CloudFile file) {
                CountlyUtil.recordEvent("12638");
                if (callback == null) {
                    return;
                }
                callback.onDownload(file);
            }

            @Override
            public void onDownloadFail(CloudFile file, int errCode, String msg) {
                CountlyUtil.recordEvent("12639", "file: " + file + "; errorCode: " + errCode + "; message: " + msg);
                if (callback == null) {
                    return;
                }
                callback.onDownloadFail(file, errCode, msg);
            }

            @Override
            public void onDownloading() {
                CountlyUtil.recordEvent("12630", "download task is running");
                if (callback == null) {
                    return;
                }
                callback.onDownloading();
            }

            @Override
            public void onFinish(DownloadMode downloadMode) {
                CountlyUtil.recordEvent("12640", "mode: " + downloadMode + ", curConnectState: " + curConnectState);
                if (callback != null) {
                    callback.onDownloadFinish();
                }
                // Replay only when the connection state is above 3, or the task ran in a mode
                // other than NORMAL. A null mode counts only through the state check. In the
                // background nothing is replayed.
                if (curConnectState > 3
                        || (downloadMode != null && downloadMode != DownloadMode.NORMAL)) {
                    if (isBackground) {
                        LogUtils.d(TAG, "download-file: in background when replay");
                    } else {
                        LogUtils.d(TAG, "download-file: curConnectState = " + curConnectState + " when replay");
                        // Both states go back to 0 before the replay, so it starts from a fresh
                        // connection state. onFinish resets mPlayerState too, while onCancel and
                        // onFail reset only curConnectState.
                        curConnectState = 0;
                        mPlayerState = 0;
                        if (mHandler != null) {
                            // With a handler the replay is queued; without one it runs at once on
                            // the thread that delivered this callback.
                            mHandler.post(() -> downloadOnlyReplay());
                        } else {
                            downloadOnlyReplay();
                        }
                    }
                }
            }

            @Override
            public void onCancel(DownloadMode downloadMode) {
                //判断是否有连接并且当前是否在前台
                if (curConnectState > 3
                        || (downloadMode != null && downloadMode != DownloadMode.NORMAL)) {
                    if (isBackground) {
                        LogUtils.d(TAG, "download-file: in background when replay");
                    } else {
                        LogUtils.d(TAG, "download-file: curConnectState = " + curConnectState + " when replay");
                        curConnectState = 0;
                        if (mHandler != null) {
                            mHandler.post(() -> downloadOnlyReplay());
                        } else {
                            downloadOnlyReplay();
                        }
                    }
                }
            }

            @Override
            public void onFail(DownloadMode downloadMode, int errCode, String msg) {
                CountlyUtil.recordEvent("12641", "errorCode: " + errCode + "; message: " + msg + "; curConnectState: " + curConnectState);
                if (callback != null) {
                    callback.onDownloadFail(errCode, msg);
                }
                //判断是否有连接并且当前是否在前台
                if (curConnectState > 3
                        || (downloadMode != null && downloadMode != DownloadMode.NORMAL)) {
                    if (isBackground) {
                        LogUtils.d(TAG, "download-file: in background when replay");
                    } else {
                        LogUtils.d(TAG, "download-file: curConnectState = " + curConnectState + " when replay");
                        curConnectState = 0;
                        if (mHandler != null) {
                            mHandler.post(() -> downloadOnlyReplay());
                        } else {
                            downloadOnlyReplay();
                        }
                    }
                }
            }

            @Override
            public void onPermissionNotGranted(String permission) {
                // Always reports WRITE_EXTERNAL_STORAGE and error code 1006, whatever permission
                // was passed in.
                CountlyUtil.recordEvent("12630", "write external storage not granted");
                if (mListener != null) {
                    mListener.onPermissionNotGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (callback != null) {
                    callback.onDownloadFail(1006,
                            "Write external storage not granted");
                }
            }
        });
    }

    @Override
    public void cancelDownload(CloudFile file, CancelCallback callback) {
        mDownloadTaskProxy.cancelDownload(file, callback);
    }

    @Override
    public void updateCloudFile(CloudOperation operation, List<CloudFile> files, UpdateCallback callback) {
        mDownloadTaskProxy.updateFiles(operation, files, callback);
    }

    @Override
    public void queryCloudFile(QueryCallback callback) {
        mDownloadTaskProxy.setWebSocketManager(mWebSocketManager);
        mDownloadTaskProxy.queryFiles(callback);
    }

    @Override
    public void getWorkingFile(CloudOperation operation, WorkingFileCallback callback) {
        mDownloadTaskProxy.getWorkingFiles(operation, callback);
    }

    @Override
    public void searchCloudFile(SearchCallback callback) {
        String cloudId = mHmcpManager.getCloudId();
        CountlyUtil.recordEvent("12650");
        mDownloadTaskProxy.scanFile(cloudId, callback);
    }

    @Override
    public int getCloudFileStatus(CloudOperation operation, CloudFileProtocol protocol) {
        // -1 for anything but an HTTP download; otherwise 1 while the proxy runs and 0 when idle.
        if (operation != CloudOperation.DOWNLOAD) {
            return -1;
        }
        if (protocol != CloudFileProtocol.HTTP) {
            return -1;
        }
        return mDownloadTaskProxy.isRunning() ? 1 : 0;
    }

    /**
     * 拦截streaming
     */
    protected boolean isInterceptStreaming() {
        // True only while a DOWNLOAD_ONLY task is running. Callers use it to hold off replay until
        // that download ends.
        boolean runningOnlyDownload = mDownloadTaskProxy != null && mDownloadTaskProxy.isRunning() && mDownloadTaskProxy.getMode() == DownloadMode.DOWNLOAD_ONLY;
        if (runningOnlyDownload) {
            LogUtils.d(TAG, "download-file: " + "intercept rePlay()...");
            CountlyUtil.recordEvent("12630", "intercept rePlay() function");
        }
        return runningOnlyDownload;
    }

    /**
     * 暂停数据传输
     */
    protected void pauseDownloadTask() {
        if (mDownloadTaskProxy == null) {
            return;
        }
        mDownloadTaskProxy.pauseTask();
    }

    /**
     * 继续数据传输
     *
     * @param data 传输的数据
     * @return 是否继续成功
     */
    protected boolean continueDownloadTask(DownloadTransferData data) {
        if (mDownloadTaskProxy == null) {
            return false;
        }
        // Null data means resume the paused transfer instead of starting a new download.
        if (data == null) {//无数据传入时继续已暂停的传输
            return mDownloadTaskProxy.continueTask();
        }
        // The transfer data must belong to the current cloud id, otherwise nothing starts and
        // false is returned.
        if (!mRequestManager.getCloudId().equals(data.cid)) {
            LogUtils.d(TAG, "download-file: " + "transfer data cid is not match");
            return false;
        }
        if (data.files == null || data.files.isEmpty()) {
            LogUtils.d(TAG, "download-file: " + "transfer data files is null or empty");
            return false;
        }
        if (data.downloadCallback == null) {
            LogUtils.d(TAG, "download-file: " + "transfer data DownloadCallback is null");
            return false;
        }
        // A null mode is written back into the passed data as NORMAL, so the caller's object is
        // changed.
        if (data.downloadMode == null) {
            data.downloadMode = DownloadMode.NORMAL;
            LogUtils.d(TAG, "download-file: " + "transfer data download mode is set DownloadMode.NORMAL");
        }
        LogUtils.d(TAG, "download-file: " + "continue download transfer data");
        download(data.files, data.downloadMode, data.downloadCallback);
        return true;
    }

    /**
     * 获取有效speed
     */
    public int getValidSpeed(Bundle data) {

        if (data == null) {
            return 0;
        }
        int speed = data.getInt("internetSpeed");
        // The speed is clamped to 0..2147400000. For example, -5 becomes 0 and 2147483647 becomes
        // 2147400000. A missing key reads as 0.
        if (speed > 2147400000) {
            speed = 2147400000;
        }
        if (speed < 0) {
            speed = 0;
        }
        return speed;
    }

    /**
     * 特殊情况play
     */
    protected void specialPlayRequest(Bundle requestData) {
        if (requestData != null) {
            // SEI data is enabled only when the switch is exactly 1; every other value turns it
            // off.
            requestData.putBoolean("h264_sei_data_enable", mSeiDataSwitch == 1);
            if (mTransmissionDataToSaas != null) {
                requestData.putSerializable("transmissionDataToSaas", mTransmissionDataToSaas);
            }
        }
    }

    /**
     * 获取message字符串
     */
    protected String getMessage(String message) {
        // The map is shared across calls and cleared first, so the JSON holds only the "message"
        // key.
        jsonMap.clear();
        jsonMap.put("message", message);
        return JsonUtil.getJsonObj(jsonMap).toString();
    }

    protected void requestIMEList() {
        WebSocketManager.WebSocketType wsInstance = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(wsInstance)) {
            LogUtils.d(HmIMEManager.TAG, "request IME list");
            mWebSocketManager.sendTextMessage(wsInstance, new IMEListMessage().toString());
        } else {
            LogUtils.d(HmIMEManager.TAG, "request IME list fail, cause ws server is not active");
            CountlyUtil.recordErrorEvent("request IME list fail, cause ws server is not active");
            // If the instance socket is not connected, the IME list is set to null instead of
            // keeping an old one.
            mIMEConfig.setIMEList(null);
        }
    }

    private void init(Context context) {
        // The stored context is the application one, so the view holds no reference to the
        // activity through this field.
        mAppContext = context.getApplicationContext();
        mHmcpManager = HmcpManager.getInstance();
        mCloudFileManager = CloudFileManager.getInstance();
        mCloudFileManager.setContext(context);
        mScreenShotConfig = new ScreenShotManager.ScreenShotConfig();
        mScreenShotManager = ScreenShotManager.getInstance();
        mHmIMEManager = HmIMEManager.getInstance();
        mDownloadTaskProxy = new DownloadTaskProxy(context);

        initIME(context);

        // removeOnGlobalLayoutListener exists from API 16 on, so the size report is registered
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the view size is recorded once, at the
                    // first layout.
                    AbsIjkVideoView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    String size = "HmcpVideoView size: measuredWidth=" + getMeasuredWidth() +
                            ", measuredHeight=" + getMeasuredHeight() +
                            ", width=" + getWidth() +
                            ", height=" + getHeight();
                    CountlyUtil.recordEvent("13420", size);
                    LogUtils.d(TAG, size);
                }
            });
        }
    }

    /**
     * With a UI listener both listeners get the status; without one only mListener does.
     */
    protected void UiMessageSend(int status, String data) {
        CountlyUtil.recordEvent("13504", "status:" + status + ",data:" + data);
        if (uiListener == null) {
            if (mListener != null) {
                mListener.HmcpPlayerStatusCallback(StatusCallbackUtil.getCallbackData(status, data));
            }
        } else {
            if (mListener != null) {
                mListener.HmcpPlayerStatusCallback(StatusCallbackUtil.getCallbackData(status, data));
            }
            uiListener.HmcpPlayerStatus(StatusCallbackUtil.getCallbackData(status, data));
        }
    }

    /**
     * Unlike the status form, an error message goes only to the UI listener when one is set, and
     * mListener is skipped.
     */
    protected void UiMessageSend(String errMsg) {
        if (uiListener == null) {
            if (mListener != null) {
                mListener.HmcpPlayerStatusCallback(errMsg);
            }
        } else {
            uiListener.HmcpPlayerStatus(errMsg);
        }
    }

    /**
     * 判断是否需要验证stoken
     *
     * @param type 0-服务端ws连接异常；1-IJK实例ws连接异常；2-转码ws连接异常；
     * @return true-需要刷新stoken； false-不需要刷新stoken
     */
    protected boolean isNeedRefreshStoken(int type) {
        // isEffective is true once more than REFRESH_STOKEN_VALID_TIME seconds have passed since
        // webSocketUrlTimeStamp. For types 0 to 2, a refresh is needed when the URL is that old or
        // that type's retry counter has reached WS_RETRY_MAX_TIMES. Any other type looks only at
        // the age.
        boolean isNeedRefresh = false;
        long validTime = System.currentTimeMillis() - webSocketUrlTimeStamp;
        boolean isEffective = validTime > Constants.REFRESH_STOKEN_VALID_TIME * 1000;
        switch (type) {
            case 0://服务端ws连接异常
                // The empty branch means no refresh: the URL is still fresh and retries remain.
                if (!isEffective && mInstanceReconnectCount < Constants.WS_RETRY_MAX_TIMES) {
                } else {
                    isNeedRefresh = true;
                }
                break;
            case 1://IJK实例ws连接异常
                if (!isEffective && mInstanceWsReconnectCount < Constants.WS_RETRY_MAX_TIMES) {
                } else {
                    isNeedRefresh = true;
                }
                break;
            case 2://转码ws连接异常
                if (!isEffective && mTransferReconnectCount < Constants.WS_RETRY_MAX_TIMES) {
                } else {
                    isNeedRefresh = true;
                }
                break;
            default:
                isNeedRefresh = isEffective;
                break;
        }
        return isNeedRefresh;
    }

    /**
     * internal take screen shot
     */
    protected void internalScreenShot() {
        // The previous capture is recycled before a new one starts, so only one capture bitmap is
        // held at a time.
        if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
            LogUtils.d(TAG, "ScreenShot->recycle last screen shot");
            mScreenShotBitmap.recycle();
            mScreenShotBitmap = null;
        }
        LogUtils.d(TAG, "ScreenShot->to capture frame");
        // Each capture gets a new latch with a count of one. A single count down releases whoever
        // waits on this shot.
        screenShotCompletionLatch = new CountDownLatch(1);
        mScreenShotManager.screenShot(this);
    }

    protected void showScreenShot() {

        if (mScreenShotBitmap == null) {
            LogUtils.d(TAG, "ScreenShot->nothing to show screen shot is null");
            return;
        }
        //init screenShotCover
        if (screenShotCover == null) {
            // If the first child is a render view, the cover goes at index 2, otherwise at 0.
            // FrameLayout draws children in index order, so the index decides which views the
            // cover sits above.
            View view = AbsIjkVideoView.this.getChildAt(0);
            int index = 0;
            if (view instanceof IRenderView
                    || view instanceof com.privilin.hmcp.rtmp.widgets.IRenderView) {
                index = 2;
            }
            View target = AbsIjkVideoView.this.getChildAt(index);
            // A child at that index tagged "screen_cover" is reused, so repeated calls do not
            // stack covers. A null child compares against false and never matches.
            if ("screen_cover".equals(target != null ? target.getTag() : false) && target instanceof ImageView) {
                screenShotCover = (ImageView) target;
                LogUtils.d(TAG, "ScreenShot->init screen shot view, already exist");
            } else {
                screenShotCover = new ImageView(getContext());
                screenShotCover.setTag("screen_cover");
                FrameLayout.LayoutParams coverParam = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(screenShotCover, index, coverParam);
                LogUtils.d(TAG, "ScreenShot->init screen shot view, to make one");
            }
        }
        Bitmap showBitmap = null;
        // The lock is held on the bitmap object itself, the same one hideScreenShot locks before
        // recycling. The cover shows a copy, so recycling the capture later does not pull the
        // shown image away, and the reverse holds too.
        synchronized (mScreenShotBitmap) {
            // Checked again inside the lock because another thread may have recycled the bitmap
            // between the outer null check and taking the lock.
            if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
                showBitmap = mScreenShotBitmap.copy(mScreenShotBitmap.getConfig(), mScreenShotBitmap.isMutable());
            }
        }
        if (showBitmap != null) {
            // Portrait captures are turned 90 degrees before showing; every other orientation is
            // shown as captured.
            final int rotation = mOrientation == ScreenOrientation.PORTRAIT ? 90 : 0;
            if (rotation == 90) {
                showBitmap = ImageUtil.adjustBitmapRotation(showBitmap, rotation);
            }

            screenShotCover.setImageBitmap(showBitmap);
            screenShotCover.setVisibility(View.VISIBLE);
            LogUtils.d(TAG, "ScreenShot->show screen shot");
        } else {
            LogUtils.d(TAG, "ScreenShot->screen shot bitmap is null or recycled when set to show");
        }
    }

    protected void hideScreenShot() {

        if (screenShotCover == null) {
            LogUtils.d(TAG, "ScreenShot->screenCover is null when hide screen shot");
            return;
        }

        LogUtils.d(TAG, "ScreenShot->hide screen shot");
        // The shown bitmap is the copy made in showScreenShot. It is recycled here as well as the
        // capture, since they are separate objects.
        BitmapDrawable drawable = (BitmapDrawable) screenShotCover.getDrawable();
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        if (mScreenShotBitmap != null) {
            synchronized (mScreenShotBitmap) {
                mScreenShotBitmap.recycle();
                mScreenShotBitmap = null;
            }
        }

        screenShotCover.setImageDrawable(null);
        screenShotCover.setVisibility(View.GONE);
    }

    /**
     * 开始视频帧主动上报
     */
    protected void startReportClockDiffLatency() {
        if (videoViewDelayReportManager == null) {
            videoViewDelayReportManager = new VideoViewDelayReportManager(this);
        }
        // -1 is passed when there is no request manager to supply an interval.
        int delayInterval = -1;
        if (mRequestManager != null) {
            delayInterval = mRequestManager.getReportFrameDelayInterval();
        }
        videoViewDelayReportManager.startCollectionReport(delayInterval);
    }

    /**
     * 停止视频帧主动上报
     */
    protected void stopReportClockDiffLatency() {
        if (videoViewDelayReportManager != null) {
            videoViewDelayReportManager.stopCollectionReport();
            // Cleared so the next start builds a new report manager.
            videoViewDelayReportManager = null;
        }
    }

}
