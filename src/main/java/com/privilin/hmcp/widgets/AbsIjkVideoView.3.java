package com.privilin.hmcp.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.CameraConfig;
import com.privilin.hmcp.beans.ClientImeType;
import com.privilin.hmcp.beans.ClipBoardData;
import com.privilin.hmcp.beans.ClipBoardWsMessage;
import com.privilin.hmcp.beans.GPSAuthWsMessage;
import com.privilin.hmcp.beans.GlobalConfig;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IntentWsMessage;
import com.privilin.hmcp.beans.ReportSysNotifyStatus;
import com.privilin.hmcp.beans.ResponseWsMessage;
import com.privilin.hmcp.beans.UpdateViewWsMessage;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.fastjson.JSON;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScreenShotManager;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.hmwebrtc.SeiDataReportEvent;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放sdk的基类，提供构造函数，以子类构造函数为入口进入init函数。
 */
public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView, HmcpRequestManager.OnHmcpSaasRequestListener, SeiDataReportEvent, ScreenShotManager.IScreenShotCallback, HmPermissionHandler {
    private static final String TAG = AbsIjkVideoView.class.getSimpleName();
    public final String KEYBOARD_DOWN_FLAG = "1";
    public final String KEYBOARD_UP_FLAG = "0";
    /**
     * 当前的链接状态
     */
    public int curConnectState = 0;
    protected final String KEYBOARD_DOWN = "keyDown";
    protected final String KEYBOARD_UP = "keyUp";
    /**
     * 刷新stoken失败重试次数
     */
    protected int mRefreshStokenCount = 0;
    /**
     * instance重连次数
     */
    protected int mInstanceReconnectCount = 0;
    /**
     * instance的ws重连次数
     */
    protected int mInstanceWsReconnectCount = 0;
    /**
     * transfer 重连次数
     */
    protected int mTransferReconnectCount = 0;
    protected boolean isRequestImageListTimeout = false;
    protected CameraConfig mCameraConfig = new CameraConfig();
    protected TransferHelper mTransferHelper = null;
    private MessageType mMessageType = MessageType.PAY_TYPE;
    private ReportSysNotifyStatus mReportSysNotifyStatus = new ReportSysNotifyStatus();
    protected int mCurrentInputDevice = 0;
    protected GlobalConfig mGlobalConfig = new GlobalConfig();
    public HmcpPlayerListener mListener;
    protected IMEConfig mIMEConfig = new IMEConfig();
    protected ClientImeType mClientImeType = new ClientImeType();
    protected ConcurrentHashMap<String, String> downEventMap = new ConcurrentHashMap<String, String>();
    /**
     * 是否开启视频流信息主动上报功能
     * 0-关闭（默认）
     * 1-开启
     */
    protected int mSeiDataSwitch = 0;
    /**
     * 信息上报频率
     */
    protected int mSeiDataReportInterval = 1;
    protected float currentSound = 1.0f;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int currentApkType = 0;
    public int mPlayerState;

    protected boolean isAudioMute = false;
    protected boolean checkAccessWhenSwitchResolution = false;
    protected boolean isBackground = false;
    protected boolean isGetContron = false;
    private Map<String, Object> jsonMap = new HashMap<>();
    /**
     * Stays -1 until markWebSocketUrlTimeStamp is called.
     */
    private long webSocketUrlTimeStamp = -1;
    protected long scene = 0L;
    /**
     * 检查权限使用的参数
     */
    protected HashMap<String, HmPermissionCallback> mPermissionCBs = new HashMap<>();
    protected boolean isDelListen = true;
    /**
     * 是否已接受到首帧到来
     */
    protected boolean isFirstFrameArrived = false;
    /**
     * 是否进行了重连
     */
    protected boolean isReconnectStream = false;
    /**
     * 通知横竖屏
     */
    protected ScreenOrientation mOrientation;
    protected ScreenOrientation mOrientationOrigin;
    protected int mShowHeight;
    protected int mShowWidth;
    protected String mEventContent;
    /**
     * 键盘事件隐藏View
     */
    protected HmcpHideEditText mHideView;
    /**
     * 用以标记，是否在播放期间监听必要回调
     */
    protected boolean isStartPlayCallBack = false;
    protected boolean isOperationStreamUrlPreReceived;
    protected boolean isOperationStreamUrlReceived;
    /**
     * 控制软键盘
     */
    protected boolean isStartIM = false;
    protected Context mAttachContext;
    /**
     * SDKContext
     */
    protected Context mAppContext;

    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both constructors go through init, so fields initialised above are already set when init
        // runs.
        init(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Override
    public void setAttachContext(Context context) {
        mAttachContext = context;
    }

    @Override
    public void setAudioMute(boolean mute) {
        // The mute flag is stored before the volume changes, so isAudioMute and currentSound agree
        // afterwards.
        isAudioMute = mute;
        if (isAudioMute) {
            turnOffSound();
        } else {
            turnOnSound();
        }
    }

    @Override
    public boolean isOnSound() {
        // Any positive volume counts as sound on; only 0 counts as off.
        return currentSound > 0;
    }

    public void turnOffSound() {
        LogUtils.i(TAG, "===turnOffSound====");
        currentSound = 0;
    }

    public void turnOnSound() {
        LogUtils.i(TAG, "===turnOnSound====");
        currentSound = 1.0f;
    }

    /**
     * True only for apk type 1 after the pre URL has arrived and before the final stream URL.
     */
    protected boolean isWaitStreamUrlPre() {
        return isOperationStreamUrlPreReceived && !isOperationStreamUrlReceived && currentApkType == 1;
    }

    /**
     * Both fields start equal so that hiding the keyboard can restore this orientation.
     */
    public void setOrientationInit(ScreenOrientation orientation) {
        mOrientation = orientation; //设置初始化视频流方向
        mOrientationOrigin = orientation; //设置视频流原始方向
    }

    protected boolean isPlaying() {
        return mPlayerState == 3;
    }

    protected void markWebSocketUrlTimeStamp() {
        webSocketUrlTimeStamp = System.currentTimeMillis();
    }

    protected String getCid() {
        return HmcpManager.getInstance().getCloudId();
    }

    protected String getBid() {
        return CountlyUtil.mAccessKey;
    }

    /**
     * Returns null on invalid JSON, and optString gives an empty string when "link" is absent.
     */
    protected String parseShare(String shareData) {
        String data = null;
        try {
            JSONObject jsonObject = new JSONObject(shareData);
            data = jsonObject.optString("link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns null for invalid JSON, an error reply or an unrecognised type; callers must handle
     * null.
     */
    protected BaseWsMessage parseData(String input) {
        BaseWsMessage message = null;
        try {
            JSONObject jsonObject = new JSONObject(input);

            String type = jsonObject.optString("type");
            String mid = jsonObject.optString("mid");
            if (!jsonObject.has("data")) {
                int code = jsonObject.optInt("code");
                String mesData = jsonObject.optString("message");
                // A reply without "data" counts as success only for code 1000 or 0; any other code
                // is logged and null is returned.
                if (code == 1000 || code == 0) {
                    ResponseWsMessage resultMessage = new ResponseWsMessage();
                    resultMessage.type = type;
                    resultMessage.mid = mid;
                    return resultMessage;
                }
                String errinfo = " type: " + type + " code: " + code + " message: " + mesData;
                LogUtils.e(TAG, "==WsMessage==" + errinfo);
                return message;
            }
            if ("intent".equals(type)) {
                IntentWsMessage intentWsMessage = new IntentWsMessage();
                intentWsMessage.data = jsonObject.optString("data");
                message = intentWsMessage;
            } else if ("clipboard".equals(type)) {
                ClipBoardWsMessage clipBoardWsMessage = new ClipBoardWsMessage();
                clipBoardWsMessage.data = JSON.parseObject(jsonObject.optString("data"), ClipBoardData.class);
                message = clipBoardWsMessage;
            } else if ("gps".equals(type)) {
                GPSAuthWsMessage gpsAuthWsMessage = new GPSAuthWsMessage();
                gpsAuthWsMessage.data = jsonObject.optString("data");
                message = gpsAuthWsMessage;
            } else if ("update_view".equals(type)) {
                UpdateViewWsMessage updateViewWsMessage = new UpdateViewWsMessage();
                updateViewWsMessage.data = jsonObject.optString("data");
                message = updateViewWsMessage;
            }
            // mid is copied only when the type was recognised.
            if (message != null) {
                message.mid = mid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    private final HmIMEManager.HmKeyBoardListener hmKeyBoardListener = new HmIMEManager.HmKeyBoardListener() {
        @Override
        public boolean onKeyBoardShowHeight(int height) {
            // Zero means the screen size is not known yet; it is read once and then reused.
            if (screenWidth == 0) {
                screenWidth = ConfigUtil.getScreenWidth(getContext());
            }
            if (screenHeight == 0) {
                screenHeight = ConfigUtil.getScreenHeight(getContext());
            }
            // Until the video size is known, the screen size stands in for it.
            mShowHeight = mShowHeight == 0 ? screenHeight : mShowHeight;//视频流高度适配处理
            mShowWidth = mShowWidth == 0 ? screenWidth : mShowWidth; //视频流宽度适配处理
            LogUtils.i(TAG, "<==开启键盘状态 高度: " + height + ";screenHeight: " + screenHeight + ";mShowHeight: " + mShowHeight + ";screenWidth: " + screenWidth + ";mShowWidth: " + mShowWidth);
            // A keyboard height exactly equal to the gap between the screen sides is treated as a
            // rotation rather than a keyboard; on a 1080x1920 screen a reported height of 840 is
            // ignored and nothing is sent.
            if (height == Math.abs(screenWidth - screenHeight)) { //键盘高度等于屏幕宽高差时视为横竖屏切换
                LogUtils.i(TAG, "横竖屏切换，忽略键盘状态；");
                return false;
            }
            int surfaceHeight = 0;
            int contentHeight = 0;
            /*输入法高度需要根据横竖屏识别*/
            int orientation = mAppContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentHeight = Math.min(screenHeight, screenWidth); //屏幕尺寸，取短边
                surfaceHeight = Math.min(mShowHeight, mShowWidth); //视频尺寸，取短边
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentHeight = Math.max(screenHeight, screenWidth);
                surfaceHeight = Math.max(mShowHeight, mShowWidth);
            }
            //减去视频相对屏幕的上下留边，再加上输入法偏移量
            int inputOffset = HmIMEManager.getInstance().getInputOffset();
            // Subtracts the margin on one side of the video and adds the IME offset. Landscape
            // example: screen short side 1080, video short side 1000, height 600, offset 0 gives
            // 600 - 40 = 560. Integer division drops an odd pixel from the margin.
            int keyboardHeight = height - (contentHeight - surfaceHeight) / 2 + inputOffset;
            float heightScale = 0.5f;
            // surfaceHeight stays 0 when the orientation is neither landscape nor portrait, so the
            // ratio falls back to 0.5 instead of dividing by zero.
            if (surfaceHeight != 0) {
                heightScale = ((float) keyboardHeight) / surfaceHeight;
            }

            // Any ratio outside 0..1 is recorded as an error and replaced by 0.5, so the cloud
            // side always receives a value in range. With the example above, 560 / 1000 = 0.56
            // passes.
            if (heightScale > 1 || heightScale < 0) {
                CountlyUtil.recordErrorEvent("heightScale error: inputShowOffset" + inputOffset + ",surfaceHeight:" + surfaceHeight + ",height:" + height);
                heightScale = 0.5f;
            }
            // Locale.US keeps the decimal point a dot whatever the device locale; %f gives six
            // decimals, e.g. "IME:KBH:0.560000".
            mEventContent = String.format(Locale.US, "IME:KBH:%f", heightScale);
            // 键盘高度上报
            sendKeyboardHeightPercent(mEventContent);
            return true;
        }

        @Override
        public boolean onKeyBoardHide() {
            sendStopIME();
            if (mListener != null){
                LogUtils.e(TAG,"onCloudPlayerKeyboardStatutsChanged hide");
                mListener.onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_HIDE);
            }

            // If the orientation was changed for the keyboard, hiding it returns to the
            // orientation recorded by setOrientationInit.
            if (mOrientation != mOrientationOrigin) {
                LogUtils.i(TAG, "隐藏键盘：切回原视频方向；" + mOrientationOrigin + "当前方向：" + mOrientation);
                setScreenOrientationForKeyboard(mOrientationOrigin);
            }
            // isDelListen is false only while the hidden field is being cleared and is set back to
            // true right after.
            isDelListen = false;
            mHideView.getText().clear();
            mHideView.setVisibility(View.INVISIBLE);
            isDelListen = true;
            return true;
        }

        @Override
        public void onKeyBoardFlowMode() {
            LogUtils.i(TAG, "进入输入法软键盘悬浮模式");
            // Floating mode reports a height share of zero, in the same format as a docked
            // keyboard.
            mEventContent = String.format(Locale.US, "IME:KBH:%f", 0f);
            sendKeyboardHeightPercent(mEventContent);
        }

        @Override
        public void onError() {
            LogUtils.e(TAG, "监听键盘状态失败");
        }
    };

}
