/*
 * A FrameLayout that hosts one streaming video view for cloud play and forwards nearly every call
 * to it. The view is held in a static IHmcpVideoView field, so all instances and the static
 * helpers share it. It starts as an EmptyVideoView; play(Bundle), the test path and contronPlay
 * replace it with a view from the factory that matches the chosen stream type. Settings and
 * listeners are stored on this object and pushed to each new view before it plays. When the
 * running view reports a stream type switch, onChange releases and detaches it, rewrites the
 * stream type in the saved Bundle and calls play() again.
 */
package com.privilin.hmcp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.HostCacheManager;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.language.AbsLanguageManager;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.DownloadCallback;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.IViewFactory;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.listeners.QueryCallback;
import com.privilin.hmcp.listeners.SearchCallback;
import com.privilin.hmcp.listeners.SwitchIMECallback;
import com.privilin.hmcp.listeners.UpdateCallback;
import com.privilin.hmcp.listeners.WorkingFileCallback;
import com.privilin.hmcp.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.haima.util.ExceptionUtils;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * Listens for stream type changes from its own child view, because play() registers this object as
 * that view's OnStreamTypeChangeListener and onChange rebuilds the child in response.
 */
public class BaseVideoView extends FrameLayout implements OnStreamTypeChangeListener {
    private static final String TAG = "HmcpVideoView";
    /**
     * 存放播放参数，切换流类型时重新播放使用
     */
    private Bundle mBundle;
    /**
     * Of these Bundle keys, this class itself reads and writes only STREAM_TYPE; the rest of the
     * Bundle reaches the view's play() as given.
     */
    public static final String COMPONENT_EXTRA_DATA = "extraData";
    public static final String COMPONENT_NAME = "componentName";
    public static final String COMPONENT_TYPE = "componentType";
    public static final int COMPONENT_TYPE_ACTIVITY = 0;
    public static final int COMPONENT_TYPE_SERVICE = 1;
    public static final int COMPONENT_TYPE_BROADCAST = 2;
    public static final String COMPONENT_ACTION = "action";
    public static final String C_ID = "cid";
    public static final String C_TOKEN = "cToken";
    public static final String APP_ID = "appId";
    public static final String APP_NAME = "appName";
    public static final String STREAM_TYPE = "streamType";
    public static final String USER_ID = "userid";
    public static final String VERTICAL_BACKGROUND = "verticalBackground";
    public static final String TIPS_MSG = "message";
    public static final String ORIENTATION = "orientation";
    public static final String VIEW_RESOLUTION_WIDTH = "viewResolutionWidth";
    public static final String VIEW_RESOLUTION_HEIGHT = "viewResolutionHeight";
    public static final String BITE_RATE = "bitRate";
    public static final String BAND_WIDTH_PEAK = "bandWidthPeak";
    public static final String BAND_WIDTH_PERIOD = "bandWidthPeriod";
    public static final String FPS_PERIOD = "fpsPeriod";
    public static final String DEMO_TEST_INSTANCE_ID = "demoTesInstanceId";
    public static final String DEMO_TEST_INTERFACE_ID = "demoTestInterfaceId";
    public static final String CID_CACHE_INTERVAL = "cidCacheInterval";
    public static final String CLEAN_CACHE_CID = "cleanCacheCid";
    public static final String GPS_LONGITUDE = "longitude";
    public static final String GPS_LATITUDE = "latitude";
    public static final String GPS_ALTITUDE = "altitude";
    public static final String GPS_COURSE = "course";
    public static final String GPS_SPEED = "speed";
    public static final String PLAY_TIME = "playTime";
    public static final String ALLOW_COMPATIBLE_IPV6 = "allowCompatibleIpv6";
    public static final String INTERNET_SPEED = "internetSpeed";
    public static final String USER_DEVICE_INFO = "userDeviceInfo";
    public static final String CUTOUT_HEIGHT_PERCENT = "cutOutHeightPercent";
    public static final String CLIENT_CITY = "clientCity";
    public static final String CLIENT_PROVINCE = "clientProvince";
    public static final String CLIENT_ISP = "clientISP";
    public static final String RESOLUTION_ID = "resolutionId";
    public static final String PAY_STR = "payStr";
    public static final String PAY_PROTO_DATA = "protoData";
    public static final String DECODE_TIME_PERIOD = "decodeTimePeriod";
    public static final String DECODE_TYPE = "decodeType";
    public static final String NO_INPUT_LIMIT_TIME = "noInputLimitTime";
    public static final String SHOW_INPUT_OFFSET = "showInputOffset";
    public static final String OPEN_CAMERA_PERMISSION_CHECK = "openCameraPermissionCheck";
    public static final String TRANSMISSION_DATA_TO_SAAS = "transmissionDataToSaas";
    public static final String IME_TYPE = "imeType";
    // 是否展示时长
    public static final String IS_SHOW_TIME = "isShowTime";

    public static final String EXTRA_ID = "extraId";
    public static final String PRIORITY = "priority";
    public static final String APP_CHANNEL = "appChannel";
    public static final String ARCHIVE_FROM_USER_ID = "archiveFromUserId";
    public static final String ARCHIVE_FROM_BID = "archiveFromBid";
    public static final String ARCHIVED = "archived";

    /**
     * Public operation codes. They are not used elsewhere in this class, and their values are not
     * contiguous, so look up each one by name rather than by range.
     */
    public static final int OPERATION_INTERVAL_TIME = 1;
    public static final int OPERATION_KICKED = 2;
    public static final int OPERATION_HMCP_ERROR = 3;
    public static final int OPERATION_GAME_OVER = 4;
    public static final int OPERATION_STREAM_URL = 5;
    public static final int OPERATION_QUEUE = 6;
    public static final int OPERATION_REFUSE_QUEUE = 7;
    public static final int OPERATION_INSTANCE_CRASH = 8;
    public static final int OPERATION_WAITING = 9;
    public static final int OPERATION_INSTANCE_INITIATING = 10;//instance initiating
    public static final int OPERATION_REFRESH_STOKEN = 11;
    public static final int OPERATION_SWITCHING_RESOLUTION = 12;
    public static final int OPERATION_RESUME_SAAS_SERVER = 13;
    public static final int OPERATION_READY_PAUSE_SAAS_SERVER = 14;
    public static final int OPERATION_PAUSE_SAAS_SERVER = 15;
    public static final int OPERATION_PAUSED_SAAS_SERVER = 16;
    public static final int OPERATION_GAME_CRASH = 18;
    public static final int OPERATION_GAME_RESTART = 19;
    public static final int OPERATION_FORCED_OFFLINE = 22;
    public static final int OPERATION_OPEN_MORE_SAME_GAME = 21;
    public static final int OPERATION_DEBUG_SWITCH = 100;
    public static final int OPERATION_TOAST_TIMEOUT = 99;
    public static final int OPERATION_NETWORK_ERROR = 999;
    public static final int OPERATION_QUEUING = 1000;
    public static final int OPERATION_GAME_TIME_COUNT_DOWN = 35;
    public static final int OPERATION_GAME_ARCHIVING = 32;
    public static final int OPERATION_NO_INPUT_TIMEOUT = 40;
    public static final int OPERATION_TOAST_NO_INPUT = 50;
    public static final int OPERATION_GAME_TIME_UPDATE = 36;
    public static final int OPERATION_GAME_TIME_HIGHLIGHT = 37;
    public static final int OPERATION_NET_TRACE_ROUTE = 45;
    public static final int OPERATION_STATE_CHANGE_REASON = 46;

    // 鼠标键盘
    public static final int INPUT_DEVICE_KEY_MOUSE = 2;
    // 手柄
    public static final int INPUT_DEVICE_GAMEPAD = 3;

    // 无任何输入设备
    public static final int INPUT_DEVICE_NONE = 0;
    // 遥控器
    public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;
    // 虚拟手柄
    public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;

    /**
     * Message, state and button codes exposed for callers; this class passes player states through
     * setPlayerState without checking them against these values.
     */
    public static final int MSG_HMCP_REPLAY = 0;
    public static final int MSG_HMCP_STOP = 1;
    public static final int MSG_HMCP_GAMEOVER = 2;
    public static final int MSG_HMCP_REFRESH_STOKEN = 3;
    public static final int TIMER_RUN = 222;
    public static final int MAX_CONNECT_WS_SERVER_COUNT = 5;//本地与服务器ws的连接容错次数
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_CONNECT_PREPARED = 1;
    public static final int STATE_CLOUD_SERVICE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_SHOW_PROMPT = 4;
    public static final int STATE_GAME_OVER = 5;

    public static final int CLICK_BUTTON_REPLAY = 4;
    public static final int CLICK_BUTTON_NOINPUT = 6;
    public static final int FIRST_FRAME_ARRIVAL = 7;
    public static final int MSG_SET_SCREEN_BRIGHTNESS = 8;

    /**
     * Decode type values published with the DECODE_TYPE key; this class does not read them.
     */
    public static final int DECODE_SOFTWARE = 0;
    public static final int DECODE_HARDWARE = 1;

    /**
     * Possible results of checkBitmap, which this class passes straight through from the current
     * view.
     */
    public static final int BITMAP_PURE_COLOR = 1;
    public static final int BITMAP_PURE_TRANSPARENCY_COLOR = 2;
    public static final int BITMAP_NORMAL_COLOR = 3;
    public static final int BITMAP_PURE_BLACK_COLOR = 4;
    /**
     * Kept here as well as on the view so that each view created by play() or the test path can be
     * handed the same listener again.
     */
    private HmcpPlayerListener mHmcpPlayerListener;
    private IViewFactory mViewFactory;
    private HmcpUIListener mHmcpUIListener;
    /**
     * Switch data from the last onChange, handed to the next view by play() or playForTesting
     * while isChangeStreamType is set.
     */
    private SwitchStreamTypeData switchStreamTypeData;
    /**
     * Callback from the last batch download; play() attaches it to the switch data's download
     * transfer so a stream type switch keeps reporting progress to it.
     */
    private DownloadCallback mDownloadCallback;

    /**
     * Static, so every BaseVideoView and every static helper here act on whichever view was
     * installed last. A new instance resets it in initView, and onDestroy sets it to null.
     */
    protected static IHmcpVideoView hmcpVideoViewInterface;
    private CloudOperationListener mCloudOperationListener;
    private OnSendWsMessageListener mOnSendWsMessageListener;
    /**
     * Stored so that views created later by play() or playForTesting receive the same config;
     * contronPlay does not pass it.
     */
    private String mConfig;
    // 监听音视频帧及对应服务器ip
    protected HmFrameCallback mHmFrameCallback;
    protected HmStreamerIPCallback mHmStreamerIPCallback;


    /**
     * UserInfo
     */
    private UserInfo mUserInfo;
    /**
     * Only stored by setExtraData; it reaches a view when play() or playForTesting builds the next
     * one.
     */
    private IntentExtraData extraData;

    /**
     * Anonymous subclass with no overrides, used for the language updates in play() and
     * contronPlay.
     */
    protected AbsLanguageManager mLanguageManager;


    /**
     * Every constructor runs initView, which also replaces the shared static view with an empty
     * one.
     */
    public BaseVideoView(Context context) {
        super(context);
        initView(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The static helpers go through the shared view's CloudPlayInfo and do nothing while that view
     * is null. Any exception, for example a null CloudPlayInfo, is logged and swallowed, so
     * callers never see a failure.
     */
    public static void resetCloudPlayInfo() {
        try {
            if (hmcpVideoViewInterface != null) {
                hmcpVideoViewInterface.getCloudPlayInfo().reset();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, ExceptionUtils.toString(e));
        }
    }

    /**
     * Records whether the cloud service lookup succeeded, on the shared view's play info.
     */
    public static void setCloudServiceSuccess(boolean found) {
        try {
            if (hmcpVideoViewInterface != null) {
                hmcpVideoViewInterface.getCloudPlayInfo().isGetCloudServiceSuccess = found;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, ExceptionUtils.toString(e));
        }
    }

    /**
     * Overwrites both counters at once; the two Plus1 helpers below then add to these values one
     * at a time.
     */
    public static void setPingPong(int pingCount, int pongCount) {
        try {
            if (hmcpVideoViewInterface != null) {
                hmcpVideoViewInterface.getCloudPlayInfo().pingCount = pingCount;
                hmcpVideoViewInterface.getCloudPlayInfo().pongCount = pongCount;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, ExceptionUtils.toString(e));
        }
    }

    /**
     * Counts one sent ping on the shared play info, e.g. after setPingPong(3, 2) one call leaves
     * pingCount at 4 and pongCount at 2.
     */
    public static void pingCountPlus1() {
        try {
            if (hmcpVideoViewInterface != null) {
                hmcpVideoViewInterface.getCloudPlayInfo().pingCount++;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, ExceptionUtils.toString(e));
        }
    }

    public static void pongCountPlus1() {
        try {
            if (hmcpVideoViewInterface != null) {
                hmcpVideoViewInterface.getCloudPlayInfo().pongCount++;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, ExceptionUtils.toString(e));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * An Activity that implements HmcpPlayerListener becomes the default player listener without a
     * call to setHmcpPlayerListener.
     */
    private void initView(Context context) {
        if (context instanceof HmcpPlayerListener) {
            mHmcpPlayerListener = (HmcpPlayerListener) context;
        }
        // Installs a placeholder so that forwarding calls have a target before any play. It is not
        // added as a child view here.
        hmcpVideoViewInterface = new EmptyVideoView();
        mLanguageManager = new AbsLanguageManager() {
        };
    }

    /**
     * Fills the layout and centers the video view. With two or more existing children it goes in
     * at index 0, so it is drawn beneath all of them, e.g. under overlay views. With zero or one
     * child it is appended and drawn on top.
     */
    private void attachVideoView() {
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (getChildCount() > 1) {
            addView((View) hmcpVideoViewInterface, 0, layoutParams);
        } else {
            addView((View) hmcpVideoViewInterface, layoutParams);
        }
    }

    /**
     * 设置按键映射自定义值
     *
     */
    public void setButtonMapping(ButtonMappings buttonMappings) {
        // Like most forwarding methods here, this calls the shared view without a null check, so
        // it needs a view to be installed (not cleared by onDestroy).
        hmcpVideoViewInterface.setButtonMapping(buttonMappings);
    }

    /**
     * 设置按键映射模式
     *
     * @param mode 按键映射模式
     */
    public boolean setButtonMappingMode(int mode) {
        return hmcpVideoViewInterface.setButtonMappingMode(mode);
    }

    /**
     * 设置播放监听
     *
     * @param listener
     */
    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        // Saved first so that the next view created by play() also gets it, then forwarded if a
        // view exists.
        mHmcpPlayerListener = listener;
        if (hmcpVideoViewInterface != null) {
            hmcpVideoViewInterface.setHmcpPlayerListener(listener);
        }
    }

    /**
     * 游戏后台暂停
     */
    public void pauseGame() {
        hmcpVideoViewInterface.pauseGame();
    }

    /**
     * 游戏后台重启
     *
     * @param delay 重启的延迟时间
     */
    public void restartGame(int delay) {
        hmcpVideoViewInterface.restartGame(delay);
    }

    /**
     * 重运行游戏
     *
     * @param delay
     */
    public void onRestart(int delay) {
        hmcpVideoViewInterface.onRestart(delay);
    }

    /**
     * 需要在activity生命周期onStart中调用
     */
    public void onStart() {
        hmcpVideoViewInterface.onStart();
    }

    /**
     * 需要在activity生命周期onResume中调用
     */
    public void onResume() {
        hmcpVideoViewInterface.onResume();
    }

    /**
     * 需要在activity生命周期onPause中调用
     */
    public void onPause() {
        hmcpVideoViewInterface.onPause();
    }

    /***
     * 需要在activity生命周期onStop中调用
     */
    public void onStop() {
        hmcpVideoViewInterface.onStop();
    }

    /**
     * The view gets its own onDestroy before the references are cleared. Afterwards only the
     * methods that check for null, such as getAppName or inputText, tolerate the cleared view
     * until play() or contronPlay installs a new one.
     */
    public void onDestroy() {
        hmcpVideoViewInterface.onDestroy();
        mHmcpUIListener = null;
        mDownloadCallback = null;
        mHmcpPlayerListener = null;
        hmcpVideoViewInterface = null;
        mCloudOperationListener = null;
        mOnSendWsMessageListener = null;
    }

    public void stopAndDismiss(Activity activity, int operationDelayMillis) {
        hmcpVideoViewInterface.stopAndDismiss(activity, operationDelayMillis);
    }

    /**
     * 设置登录信息
     *
     * @param userInfo 登录信息
     * @throws IllegalArgumentException
     */
    public void setUserInfo(UserInfo userInfo) throws IllegalArgumentException {
        // A null UserInfo is rejected before any state changes, so an earlier user stays in
        // effect.
        if (userInfo == null) {
            throw new IllegalArgumentException("UserInfo is null");
        }
        mUserInfo = userInfo;
        // The user id also goes to the analytics utility, which is static and shared by all views.
        CountlyUtil.mUID = userInfo.userId;
        if (hmcpVideoViewInterface != null) {
            hmcpVideoViewInterface.setUserInfo(mUserInfo);
        }
    }

    /**
     * 设置配置信息
     *
     * @param config 配置信息
     */
    public void setConfigInfo(String config) {

        // Stored even when no view exists, so the next play() can pass it on.
        mConfig = config;
        if (hmcpVideoViewInterface != null) {
            hmcpVideoViewInterface.setConfigInfo(mConfig);
        }
    }

    /**
     * 获取分辨率
     *
     * @param resolutionInfoList
     * @param resolutionId
     * @param rate
     * @return
     */
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionInfoList, String resolutionId, String rate) {
        // The choice among resolutionInfoList by id and rate is made entirely by the current view.
        return hmcpVideoViewInterface.getResolution(resolutionInfoList, resolutionId, rate);
    }

    /**
     * 根据测试数据进行播放
     */
    private void playForTesting(Bundle bundle) {

        // Without a PlayTestData under "play_test_data" the method returns before creating a view,
        // so the previous view stays in place and nothing plays.
        PlayTestData playTestData = null;
        Serializable serializable = bundle.getSerializable("play_test_data");
        if (serializable instanceof PlayTestData) {
            playTestData = (PlayTestData) serializable;
        } else {
            return;
        }
        // During a stream type switch the int that onChange put in the Bundle wins over the type
        // stored in the test data, e.g. a switch to WEBRTC puts 1 and yields "WEBRTC" even if the
        // test data held 0.
        String streamType = getStreamType(isChangeStreamType ? bundle.getInt(STREAM_TYPE, 0) : playTestData.streamType);
        HmcpManager.getInstance().setStreamType(streamType);
        hmcpVideoViewInterface = getViewFactory().getHmcpVideoView(getContext(), streamType);
        hmcpVideoViewInterface.setUserInfo(mUserInfo);
        hmcpVideoViewInterface.setConfigInfo(mConfig);
        hmcpVideoViewInterface.setExtraData(extraData);
        hmcpVideoViewInterface.setUIListener(mHmcpUIListener);
        hmcpVideoViewInterface.setHmcpPlayerListener(mHmcpPlayerListener);
        hmcpVideoViewInterface.setCloudOperationListener(mCloudOperationListener);
        hmcpVideoViewInterface.setWsMessageListener(mOnSendWsMessageListener);
        hmcpVideoViewInterface.setStreamTypeChangeListener(this);
        hmcpVideoViewInterface.setHmFrameCallback(mHmFrameCallback);
        hmcpVideoViewInterface.setHmStreamerIPCallback(mHmStreamerIPCallback);
        attachVideoView();
        // The change status and switch data must be loaded before playForTesting so the new view
        // starts in switch mode; play() resets the flag afterwards.
        if (isChangeStreamType) {
            hmcpVideoViewInterface.setChangeStreamStatus(true);
            hmcpVideoViewInterface.loadSwitchStreamTypeData(switchStreamTypeData);
        }
        hmcpVideoViewInterface.playForTesting(playTestData);
    }

    /**
     * 根据 Bundle 里的 play for test 标识位判断是否为测试数据
     */
    public void play(Bundle bundle) {
        // The Bundle is kept so onChange can replay it. A null Bundle creates no new view, yet the
        // reset steps below still run and the current view's play(null) is called.
        mBundle = bundle;
        if (bundle != null) {
            // Test playback returns early. It skips the resolution-id reset and the host cache clear
            // that follow; playForTesting hands a switch's data to the new view itself.
            if (bundle.containsKey("play_for_test")) {
                playForTesting(bundle);
                isChangeStreamType = false;
                return;
            }
            // STREAM_TYPE arrives as an int (1 for WEBRTC, anything else for RTMP) and is stored
            // back as the resolved string, e.g. 1 becomes "WEBRTC". Replaying the same Bundle
            // therefore needs an int put back first, which onChange does.
            String streamType = getStreamType(bundle.getInt(STREAM_TYPE, 0));
            HmcpManager.getInstance().setStreamType(streamType);
            // Removed before the string is written so the key holds only the string value.
            bundle.remove(STREAM_TYPE);
            bundle.putString(STREAM_TYPE, streamType);

            // Read before parseDebugConfig runs. A missing entry gives an empty string, which is
            // still passed to updateLanguage.
            String languageConfig = bundle.getString("language_config", "");
            parseDebugConfig(bundle);
            //解析接入层传参,更新语言环境
            mLanguageManager.updateLanguage(languageConfig, "play by bundle ",mLanguageManager);
            // Replaces the shared static view. Every stored setting is then pushed to it before
            // attachVideoView() attaches it and before play() runs.
            hmcpVideoViewInterface = getViewFactory().getHmcpVideoView(getContext(), streamType);
            hmcpVideoViewInterface.setUserInfo(mUserInfo);
            hmcpVideoViewInterface.setConfigInfo(mConfig);
            hmcpVideoViewInterface.setExtraData(extraData);
            hmcpVideoViewInterface.setUIListener(mHmcpUIListener);
            hmcpVideoViewInterface.setHmcpPlayerListener(mHmcpPlayerListener);
            hmcpVideoViewInterface.setCloudOperationListener(mCloudOperationListener);
            hmcpVideoViewInterface.setWsMessageListener(mOnSendWsMessageListener);
            hmcpVideoViewInterface.setStreamTypeChangeListener(this);
            hmcpVideoViewInterface.setHmFrameCallback(mHmFrameCallback);
            hmcpVideoViewInterface.setHmStreamerIPCallback(mHmStreamerIPCallback);
            attachVideoView();
        }
        // Cleared for every play, so a resolution id recorded in analytics for an earlier session
        // does not carry over.
        CountlyUtil.mResolutionID = null;
        // The shared host cache is emptied before each real play; the test path returns before
        // this step.
        HostCacheManager.getInstance().cleanCache();

        // Set only by onChange. When set, the new view loads the previous view's switch data
        // before play(bundle), and the flag is cleared once play() returns.
        if (isChangeStreamType) {
            hmcpVideoViewInterface.setChangeStreamStatus(true);
            // Rebinds the remembered batch download callback to the transferred download, so
            // progress from the switched stream still reaches the caller.
            if (switchStreamTypeData.downloadTransferData != null) {
                switchStreamTypeData.downloadTransferData.downloadCallback = mDownloadCallback;
            }
            hmcpVideoViewInterface.loadSwitchStreamTypeData(switchStreamTypeData);
        }
        hmcpVideoViewInterface.play(bundle);
        isChangeStreamType = false;
    }

    /**
     * With GAME_BID present, the access key and channel id come from the Bundle and default to
     * empty strings. Otherwise a non-empty registered access key is used, and if that is empty the
     * access key is left as it was.
     */
    private void parseDebugConfig(Bundle bundle) {
        if (bundle.containsKey(HmcpManager.GAME_BID)) {
            CountlyUtil.mAccessKey = bundle.getString(HmcpManager.GAME_BID, "");
            CountlyUtil.mChannelId = bundle.getString(HmcpManager.CHANNEL_ID, "");
        } else {
            if (!TextUtils.isEmpty(CountlyUtil.mRegisterAccessKey)) {
                CountlyUtil.mAccessKey = CountlyUtil.mRegisterAccessKey;
            }
        }
    }

    /**
     * 设置外部透传参数
     */
    public void setExtraData(IntentExtraData extraData) {
        LogUtils.i(TAG, "setExtraData extraData = " + extraData + " &  hmcpVideoViewInterface = " + hmcpVideoViewInterface);
        // Not forwarded to the current view; the value is used only by the next play() or
        // playForTesting.
        this.extraData = extraData;
    }

    /**
     * 获取游戏截屏
     *
     * @return 截屏 bitmap
     */
    public Bitmap getShortcut() {
        return hmcpVideoViewInterface.getShortcut();
    }

    /**
     * 发起更改分辨率指令
     */
    public void onSwitchResolution(String resolutionId) {
        hmcpVideoViewInterface.onSwitchResolution(resolutionId);
    }

    /**
     * 手动退出游戏
     */
    public void onExitGame() {
        hmcpVideoViewInterface.onExitGame();
    }

    /**
     * 发送消息
     *
     * @param data     message，消息内容
     * @param type     message类型 {@link MessageType}
     * @param listener 发送结果回调
     */
    public boolean sendMessage(String data, MessageType type, OnSendMessageListener listener) {
        return hmcpVideoViewInterface.sendMessage(data, type, listener);
    }

    /**
     * 发送ws消息
     *
     * @param data     message，消息内容
     * @param type     message类型 {@link WsMessageType}
     * @param listener 发送结果回调
     */
    public boolean sendWsMessage(String data, WsMessageType type, OnSendWsMessageListener listener) {
        return hmcpVideoViewInterface.sendWsMessage(data, type, listener);
    }


    /**
     * 获取上次用户操作的时间戳。
     *
     * @return 返回用户上次操作的时间戳
     */
    public long getLastUserOperationTimestamp() {
        return hmcpVideoViewInterface.getLastUserOperationTimestamp();
    }

    /**
     * 重置无输入计时
     *
     * @param isNetworkIssueReset 是否为网络问题后的重置
     * @return
     */
    public int resetInputTimer(boolean isNetworkIssueReset) {
        return hmcpVideoViewInterface.resetInputTimer(isNetworkIssueReset);
    }

    /**
     * 重置不输入提示时间
     */
    public int resetInputTimer() {
        return hmcpVideoViewInterface.resetInputTimer();
    }


    /**
     * 返回游戏
     */
    public void backToGame() {
        hmcpVideoViewInterface.backToGame();
    }

    /**
     * 发送场景停止消息
     */
    public void sendSceneStopMessage(long bid, String appName) {
        hmcpVideoViewInterface.sendSceneStopMessage(bid, appName);
    }


    public void release() {
        hmcpVideoViewInterface.release();
    }


    /**
     * @param episode 不同阶段的标识
     */
    public void release(String episode) {
        hmcpVideoViewInterface.release(episode);
    }

    public void reconnection() {
        hmcpVideoViewInterface.reconnection();
    }

    public void play() {
        hmcpVideoViewInterface.play();
    }

    public void startPlay() {
        hmcpVideoViewInterface.startPlay();
    }

    public void startPlay(boolean isTestFreeze) {
        hmcpVideoViewInterface.startPlay(isTestFreeze);
    }

    /**
     * 修改GameUID
     */

    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {
        hmcpVideoViewInterface.updateGameUID(bundle, listener);
    }

    public String getQRCodeData() {
        return hmcpVideoViewInterface.getQRCodeData();
    }

    public String getInputUrl() {
        return hmcpVideoViewInterface.getInputUrl();
    }

    public void entryQueue() {
        hmcpVideoViewInterface.entryQueue();
    }

    public void exitQueue() {
        hmcpVideoViewInterface.exitQueue();
    }

    /**
     * 获取视频时延
     */
    public int getVideoLatency() {
        return hmcpVideoViewInterface.getVideoLatency();
    }

    public void startLiving(String roomID, String pushParams, OnLivingListener onLivingListener) {
        hmcpVideoViewInterface.startLiving(roomID, pushParams, onLivingListener);
    }

    public void stopLiving(String roomID, OnLivingListener onLivingListener) {
        hmcpVideoViewInterface.stopLiving(roomID, onLivingListener);
    }

    /**
     * 获取PIN码
     */
    public void getPinCode(OnContronListener contronCallback) {
        hmcpVideoViewInterface.getPinCode(contronCallback);
    }

    /**
     * 已废弃，仅回调失败结果
     *
     * @param cid             云实例id
     * @param cToken          token
     * @param appId           配置号
     * @param enableReconnect 是否掉线重连
     * @param appName         接入的名字
     * @param resolutionId    初始分辨率id
     * @param streamingType   流类型（rtmp，webrtc）
     * @param contronCallback contronResult(false，"This method is Deprecated, please see contronPlay(int streamType, Control controlPara, OnContronListener listener)")
     */
    @Deprecated
    public void contronPlay(String cid, String cToken, String appId, boolean enableReconnect, String appName, String resolutionId, String streamingType, OnContronListener contronCallback) {
        // Kept only for its signature: it plays nothing and reports failure through the callback
        // if one is given.
        if (contronCallback != null) {
            contronCallback.contronResult(false, "This method is Deprecated, please see contronPlay(int streamType, Control controlPara, OnContronListener listener)");
        }
    }


    /**
     * @param streamType      流类型
     * @param controlPara     控制参数
     * @param contronCallback 回调
     */
    public void contronPlay(int streamType, Control controlPara, OnContronListener contronCallback) {
        // A null Control returns early, reported through the callback if there is one, otherwise
        // only logged. No view is created in either case.
        if (controlPara == null && contronCallback != null) {
            contronCallback.contronResult(false, "controlPlay Control param can not be null!!");
            return;
        } else if (controlPara == null) {
            LogUtils.e(TAG, "controlPlay Control param can not be null!!");
            return;
        }
        //解析接入层传参,更新语言环境
        mLanguageManager.updateLanguage(controlPara.languageConfig,"control play",mLanguageManager);
        // Same int mapping as play(): 1 gives "WEBRTC", any other value gives "RTMP".
        String streamTypeString = getStreamType(streamType);
        HmcpManager.getInstance().setStreamType(streamTypeString);
        // Unlike play(), this path does not pass config, extra data or the stream-type-change
        // listener to the new view. It also attaches the view with attachVideoView() before setting user info
        // and listeners.
        hmcpVideoViewInterface = getViewFactory().getHmcpVideoView(getContext(), streamTypeString);
        attachVideoView();
        hmcpVideoViewInterface.setUserInfo(mUserInfo);
        hmcpVideoViewInterface.setUIListener(mHmcpUIListener);
        hmcpVideoViewInterface.setHmcpPlayerListener(mHmcpPlayerListener);
        hmcpVideoViewInterface.setCloudOperationListener(mCloudOperationListener);
        hmcpVideoViewInterface.setWsMessageListener(mOnSendWsMessageListener);
        // Playback is started before the frame and streamer IP callbacks are set on the view.
        hmcpVideoViewInterface.contronPlay(controlPara, contronCallback);
        hmcpVideoViewInterface.setHmFrameCallback(mHmFrameCallback);
        hmcpVideoViewInterface.setHmStreamerIPCallback(mHmStreamerIPCallback);

    }

    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        return hmcpVideoViewInterface.getLivingCapabilityStatus();
    }

    public void upload(CloudFile file) {
        hmcpVideoViewInterface.upload(file);
    }

    public void download(CloudFile file) {
        hmcpVideoViewInterface.download(file);
    }

    public void cancelUpload() {
        hmcpVideoViewInterface.cancelUpload();
    }

    public void cancelDownload() {
        hmcpVideoViewInterface.cancelDownload();
    }

    public void download(List<CloudFile> files, DownloadMode mode, DownloadCallback callback) {
        // Remembered so that a later stream type switch in play() can reattach it to the
        // transferred download.
        mDownloadCallback = callback;
        hmcpVideoViewInterface.download(files, mode, callback);
    }

    public void cancelDownload(CloudFile file, CancelCallback callback) {
        hmcpVideoViewInterface.cancelDownload(file, callback);
    }

    /**
     * 更新云文件信息
     */
    public void updateWorkingFile(CloudOperation operation, List<CloudFile> files, UpdateCallback callback) {
        hmcpVideoViewInterface.updateCloudFile(operation, files, callback);
    }

    /**
     * 查询云文件
     */
    public void queryCloudFile(QueryCallback callback) {
        hmcpVideoViewInterface.queryCloudFile(callback);
    }

    /**
     * 查询实例的上传下载文件信息
     */
    public void getWorkingFile(CloudOperation operation, WorkingFileCallback callback) {
        hmcpVideoViewInterface.getWorkingFile(operation, callback);
    }

    /**
     * 检索云文件
     */
    public void searchCloudFile(SearchCallback callback) {
        hmcpVideoViewInterface.searchCloudFile(callback);
    }

    /**
     * 获取当前实例的云文件传输状态
     */
    public int getCloudFileStatus(CloudOperation operation, CloudFileProtocol protocol) {
        return hmcpVideoViewInterface.getCloudFileStatus(operation, protocol);
    }

    /**
     * 注册云文件传输监听
     */
    public void setCloudOperationListener(CloudOperationListener cloudOperationListener) {
        // Stored for future views, then forwarded without a null check, so a view must be
        // installed.
        mCloudOperationListener = cloudOperationListener;
        hmcpVideoViewInterface.setCloudOperationListener(cloudOperationListener);
    }

    /**
     * @param page
     * @param pageSize
     * @return 当前实例中已截图的云图列表
     */
    public boolean requestCloudImageList(int page, int pageSize, OnCloudImageListListener listener) {
        return hmcpVideoViewInterface.requestRemoteImageList(page, pageSize, listener);
    }

    /**
     * @param sendWsMessageListener 设置 ws 监听 回调
     */
    public void setOnSendWsMessageListener(OnSendWsMessageListener sendWsMessageListener) {
        // 监听回调
        mOnSendWsMessageListener = sendWsMessageListener;
        // Same pattern as the cloud operation listener: stored for views that play() creates, then
        // forwarded to the current view without a null check.
        hmcpVideoViewInterface.setWsMessageListener(sendWsMessageListener);
    }

    /**
     * 获取实例运行状态码
     */
    public String getCloudPlayStatusCode() {
        return hmcpVideoViewInterface.getCloudPlayStatusCode();
    }

    /**
     * 反馈结束信息
     */
    public void reportFinishInfo(int code, String cid, String token, String appId, String appName, String sessionId, String apSessionId, String reason) {
        hmcpVideoViewInterface.reportFinishInfo(code, cid, token, appId, appName, sessionId, apSessionId, reason);
    }


    public void switchIME(SwitchIMECallback callback) {
        hmcpVideoViewInterface.switchIME(callback);
    }

    /**
     * 检测图片的颜色类型
     *
     * @param scale 检测比例
     * @return BITMAP_PURE_COLOR、BITMAP_PURE_TRANSPARENCY_COLOR、BITMAP_NORMAL_COLOR 或 BITMAP_PURE_BLACK_COLOR
     */
    public int checkBitmap(Bitmap bitmap, float scale) {
        return hmcpVideoViewInterface.checkBitmap(bitmap, scale);
    }

    public boolean isNetworkOk() {
        return hmcpVideoViewInterface.isNetworkOk();
    }

    public IMediaPlayer getIMediaPlayer(boolean isOnlyGetPlayer) {
        return hmcpVideoViewInterface.getIMediaPlayer(isOnlyGetPlayer);
    }

    /**
     * 获取当前实例的流地址
     */
    public String getStreamUrl() {
        return hmcpVideoViewInterface.getStreamUrl();
    }

    public String getStreamingDomain() {
        return hmcpVideoViewInterface.getStreamingDomain();
    }

    public boolean isOnSound() {
        return hmcpVideoViewInterface.isOnSound();
    }

    /**
     * 设置静音
     *
     * @param isMute true 静音，false 恢复声音
     */
    public void setAudioMute(boolean isMute) {
        hmcpVideoViewInterface.setAudioMute(isMute);
    }

    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        return hmcpVideoViewInterface.getClockDiffVideoLatencyInfo();
    }

    public VideoDelayInfo getReportDelayInfo() {
        return hmcpVideoViewInterface.getReportDelayInfo();
    }

    public boolean isTurnOffVideo() {
        return hmcpVideoViewInterface.isTurnOffVideo();
    }

    public HmcpPlayerListener getHmcpPlayerListener() {
        return hmcpVideoViewInterface.getHmcpPlayerListener();
    }

    public ScreenOrientation getScreenOrientation() {
        return hmcpVideoViewInterface.getScreenOrientation();
    }

    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        hmcpVideoViewInterface.setScreenOrientation(screenOrientation);
    }

    /**
     * 获取当前实例播放的码率
     */
    public int getBitRate() {
        return hmcpVideoViewInterface.getBitRate();
    }

    public ResolutionInfo getCurResolution() {
        return hmcpVideoViewInterface.getCurResolution();
    }

    public ResolutionInfo getSetResolution() {
        return hmcpVideoViewInterface.getSetResolution();
    }

    public ResolutionInfo getResolutionInfo() {
        return hmcpVideoViewInterface.getResolutionInfo();
    }

    public HashMap<String, String> getMetaInfos() {
        return hmcpVideoViewInterface.getMetaInfos();
    }

    public List<TipsInfo> getTipsInfo() {
        return hmcpVideoViewInterface.getTipsInfo();
    }

    public IntroImageInfo getIntroImageInfo() {
        return hmcpVideoViewInterface.getIntroImageInfo();
    }

    public List<ResolutionInfo> getResolutionList() {
        return hmcpVideoViewInterface.getResolutionList();
    }

    public String getAppName() {
        // Returns null instead of failing when onDestroy has cleared the shared view.
        if (hmcpVideoViewInterface == null) {
            return null;
        }
        return hmcpVideoViewInterface.getAppName();
    }

    public boolean isLoadingShow() {
        return hmcpVideoViewInterface.isLoadingShow();
    }

    public void setLoadingShow(boolean isLoadingShow) {
        hmcpVideoViewInterface.setLoadingShow(isLoadingShow);
    }

    public void setPlayerState(int playerState) {
        hmcpVideoViewInterface.setPlayerState(playerState);
    }

    public void onSwitchResolution(int bitRate, ResolutionInfo nextResolution, final int action) {
        hmcpVideoViewInterface.onSwitchResolution(bitRate, nextResolution, action);
    }

    public boolean isSwitchAuto() {
        return hmcpVideoViewInterface.isSwitchAuto();
    }

    public int getScreenWidth() {
        return hmcpVideoViewInterface.getScreenWidth();
    }

    public int getScreenHeight() {
        return hmcpVideoViewInterface.getScreenHeight();
    }

    public void setScreenWidth(int screenWidth) {
        hmcpVideoViewInterface.setScreenWidth(screenWidth);
    }

    public void setScreenHeight(int screenHeight) {
        hmcpVideoViewInterface.setScreenHeight(screenHeight);
    }

    public void setImageSize() {
        hmcpVideoViewInterface.setImageSize();
    }

    public void setUIListener(HmcpUIListener uiListener) {
        // Stored for the next view, then forwarded only if a view exists, so it can be called
        // before play().
        mHmcpUIListener = uiListener;
        if (hmcpVideoViewInterface != null) {
            hmcpVideoViewInterface.setUIListener(uiListener);
        }
    }

    /**
     * 获取当前实例的网络情况
     */
    public ArrayList getNetText() {
        return hmcpVideoViewInterface.getNetText();
    }

    /**
     * 获取云游戏播放信息
     */
    public static CloudPlayInfo getCloudPlayInfo() {
        // Static and without a null check, unlike the static helpers above; it reads from
        // whichever view was installed last.
        return hmcpVideoViewInterface.getCloudPlayInfo();
    }


    public void startRecord() {
        hmcpVideoViewInterface.startRecord();
    }

    /**
     * 权限处理回调
     */
    public void handlePermissionResult(String permission, boolean isPermit) {
        hmcpVideoViewInterface.handlePermissionResult(permission, isPermit);
    }

    public void disconnectWSTest() {
        hmcpVideoViewInterface.disconnectWSTest();
    }

    /**
     * Created lazily once per instance and reused for every view this object builds, including
     * views built during stream type switches.
     */
    private IViewFactory getViewFactory() {
        if (mViewFactory == null) {
            synchronized (ViewFactoryImp.class) {
                if (mViewFactory == null) {
                    mViewFactory = new ViewFactoryImp();
                }
            }
        }
        return mViewFactory;
    }

    /**
     * 切换了流的类型
     */
    private boolean isChangeStreamType = false;

    /**
     * @param switchStreamTypeData 灰度策略切换流类型时接收回调
     */
    @Override
    public void onChange(SwitchStreamTypeData switchStreamTypeData) {
        // A null switch payload is ignored. A second switch while one is in progress is dropped
        // because isChangeStreamType stays true until play() finishes.
        if (switchStreamTypeData != null) {
            // Prevents re-entry if the view calls back again during the switch.
            if (isChangeStreamType) {
                return;
            }
            isChangeStreamType = true;
            // The old view is released and detached before play() runs. play() creates a new view
            // and adds it through attachVideoView(), so skipping the removal would leave two video views
            // stacked in this layout.
            hmcpVideoViewInterface.releaseNotStop();
            removeView((View) hmcpVideoViewInterface);
            this.switchStreamTypeData = switchStreamTypeData;
            // Maps the new type back to the int that play() expects, e.g. "RTMP" gives 0 and any
            // other type gives 1, which play() then turns into "WEBRTC".
            if ("RTMP".equals(switchStreamTypeData.getType())) {
                mBundle.putInt(STREAM_TYPE, 0);
            } else {
                mBundle.putInt(STREAM_TYPE, 1);
            }
            // Logs an analytics event for the switch, with the target type in the message.
            CountlyUtil.recordEvent("13800", "stream type is not match, bug gray switch is on. begin change to  " + switchStreamTypeData.getType());
            // Replays the Bundle saved by the last play(), so all original parameters except the
            // stream type carry over to the new view.
            play(mBundle);
        }

    }

    public void getSwitchStreamTypeResult() {
        // Null-checked, so it does nothing once onDestroy has cleared the shared view.
        if (hmcpVideoViewInterface != null) {
            hmcpVideoViewInterface.getSwitchStreamTypeResult();
        }
    }

    /**
     * Returns false without a view, so the caller cannot tell a missing view from a send the view
     * rejected.
     */
    public boolean inputText(String inputText) {
        if (hmcpVideoViewInterface == null) {
            return false;
        }
        return hmcpVideoViewInterface.inputText(inputText);
    }

    public TransferHelper getTransferDelegate() {
        if (hmcpVideoViewInterface == null) {
            return null;
        }
        return hmcpVideoViewInterface.getTransferDelegate();
    }

    public void setAttachContext(Context context) {
        if (hmcpVideoViewInterface == null) {
            return;
        }
        hmcpVideoViewInterface.setAttachContext(context);
    }

    /**
     * 隐藏输入法
     */
    public void hideKeyboard() {
        if (hmcpVideoViewInterface != null) {
            hmcpVideoViewInterface.hideKeyboard();
        }
    }


    /**
     * 发送指定按键事件
     *
     * @param keyType 枚举类
     */
    public void sendKeyEvent(KeyType keyType) {
        if (hmcpVideoViewInterface != null) {
            hmcpVideoViewInterface.sendKeyEvent(keyType);
        }
    }

    // 1 为 WEBRTC，其余为 RTMP
    private String getStreamType(int streamType) {
        // Only 1 selects WEBRTC; every other value, including 0, negatives and unknown codes such
        // as 2, selects RTMP.
        String streamTypeString;
        if (streamType == 1) {
            streamTypeString = "WEBRTC";
        } else {
            streamTypeString = "RTMP";
        }
        return streamTypeString;
    }
}
