/*
 * Runs one cloud-play session inside an Android FrameLayout and leaves opening and closing the
 * actual stream to subclasses through startStream and stopStream. play() reads the option bundle,
 * and requestPlay hands it to the HmcpRequest singleton. That request manager reports back through
 * onReceiveMetaInfos, onResponse and handleMessage, where OP 5 or 62 brings the stream address.
 * playPreparation stores that address in mPlayData, connects the instance input and ws-server
 * sockets, connects the transfer socket when it is open, and calls startPlay; onFirstFrame then
 * marks the view playing and starts delay reporting. Local keyboard input is sent to the instance
 * from a hidden edit field, over the RTC data channel or the shared WebSocketManager, and
 * cloud-file transfers pause while the URLs are refreshed through OP 11. stopPlaying and onDestroy
 * tear the session down.
 */
package com.privilin.hmcp.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.ConstantsInternal;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CameraConfig;
import com.privilin.hmcp.beans.ClientImeType;
import com.privilin.hmcp.beans.ClipBoardData;
import com.privilin.hmcp.beans.ClipBoardItemData;
import com.privilin.hmcp.beans.ClipBoardWsMessage;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.Control;
import com.privilin.hmcp.beans.GPSAuthWsMessage;
import com.privilin.hmcp.beans.GPSData;
import com.privilin.hmcp.beans.GPSWsMessage;
import com.privilin.hmcp.beans.GlobalConfig;
import com.privilin.hmcp.beans.HmSysNotify;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IMEListMessage;
import com.privilin.hmcp.beans.IMESwitchCallbackResult;
import com.privilin.hmcp.beans.IMESwitchMessage;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntentWsMessage;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PlayTestData;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportImEvent;
import com.privilin.hmcp.beans.ReportSysNotifyStatus;
import com.privilin.hmcp.beans.ReportTimer;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.ResponseWsMessage;
import com.privilin.hmcp.beans.RtcSeiData;
import com.privilin.hmcp.beans.SerializableMap;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UpdateViewWsMessage;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.beans.WebRtcInfo;
import com.privilin.hmcp.beans.WsUploadDownloadBean;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IMessage;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.MessageManager;
import com.privilin.hmcp.business.RecordHelper;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.business.SendSceneState;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.VideoViewDelayReportManager;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.business.WebSocketManager.WebSocketType;
import com.privilin.hmcp.business.WsMessageManager;
import com.privilin.hmcp.business.sensor.HmSensorManager;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.cloud.CountDownTimerWrapper;
import com.privilin.hmcp.cloud.DownloadTask;
import com.privilin.hmcp.cloud.IUpDownloadListener;
import com.privilin.hmcp.cloud.video.DownloadLifeCycleCallback;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.cloud.video.bean.DownloadConfig;
import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudFileProtocol;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.DownloadMode;
import com.privilin.hmcp.enums.ELivingCapabilityStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.KeyType;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.CancelCallback;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.DownloadCallback;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.ISeiListener;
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
import com.privilin.hmcp.rtc.widgets.IRenderView;
import com.privilin.hmcp.utils.ButtonMappingUtil;
import com.privilin.hmcp.utils.CacheUtil;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.ErrorInfo;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.ImageUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.ScreenShotManager;
import com.privilin.hmcp.utils.StatusCallbackUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.ping.PingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hmwebrtc.HmDataReportToSaasSdk;
import org.hmwebrtc.SeiData;
import org.hmwebrtc.SeiDataReportEvent;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmDataChannelDeviceSwitch;
import org.webrtc.haima.HmDataChannelManager;
import org.webrtc.haima.HmInput;
import org.webrtc.haima.HmRtcAdapter;

/**
 * Abstract base view that also serves as the SaaS request, SEI report, screenshot and permission
 * callback, so one instance receives all of those events.
 *
 * 播放sdk的基类，提供构造函数，以子类构造函数为入口进入init函数。
 *
 * Base player view holding shared state for cloud file download, IME switching, the screenshot
 * cover and frame delay reporting.
 *
 * This is the base video view that forwards soft-keyboard input to the remote instance through a
 * hidden EditText. It also runs single-file cloud upload and download with token-expiry hang-up
 * handling.
 *
 * Abstract base for the cloud-play video view. It holds the shared cloud-file timers, permission
 * callbacks, IME switch handling, error callbacks and meta-info prompt lookup.
 *
 * Base video view that holds the shared access, transfer and notify state, the scene bitmask, and
 * the teardown shared by player implementations.
 */
public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView, HmcpRequestManager.OnHmcpSaasRequestListener,SeiDataReportEvent,
		ScreenShotManager.IScreenShotCallback,HmPermissionHandler {
	private static final String TAG = AbsIjkVideoView.class.getSimpleName();

	/**
	 * Operation codes read from the "operation" field of system messages on the access socket.
	 * handleMessage switches on them, and UiMessageSend passes the code on as the status of the
	 * app callback, so an unhandled code still reaches the app with its data.
	 */
	public static final int OPERATION_INTERVAL_TIME = 1;
	public static final int OPERATION_KICKED = 2;

	/**
	 * 排队返回指定的错误
	 */
	public static final int OPERATION_HMCP_ERROR = 3;
	public static final int OPERATION_GAME_OVER = 4;
	/**
	 * 正常申请到 URL 地址的时候，给用户一个回调
	 */
	public static final int OPERATION_STREAM_URL = 5;
	/**
	 * Handled together with OPERATION_STREAM_URL in handleMessage. It sets
	 * isOperationStreamUrlPreReceived instead of isOperationStreamUrlReceived, and
	 * isWaitStreamUrlPre reads that flag.
	 */
	public static final int OPERATION_STREAM_URL_PRE = 62;
	/**
	 * On this code handleMessage adds SCENE_IN_QUEUE to scene and sends the text built by
	 * getQueuePrompt.
	 */
	public static final int OPERATION_QUEUE = 6;
	public static final int OPERATION_REFUSE_QUEUE = 7;
	public static final int OPERATION_INSTANCE_CRASH = 8;
	/**
	 * Shares one handleMessage branch with OPERATION_INTERVAL_TIME, and both build their text with
	 * getIntervalTimePrompt.
	 */
	public static final int OPERATION_WAITING = 9;
	public static final int OPERATION_INSTANCE_INITIATING = 10;
	/**
	 * refreshStoken sends this code as a request on the access socket, and the answer comes back
	 * with the same code, carrying fresh URLs that onStokenRefreshed applies.
	 */
	public static final int OPERATION_REFRESH_STOKEN = 11;
	public static final int OPERATION_SWITCHING_RESOLUTION = 12;
	public static final int OPERATION_RESUME_SAAS_SERVER = 13;
	public static final int OPERATION_READY_PAUSE_SAAS_SERVER = 14;
	public static final int OPERATION_PAUSE_SAAS_SERVER = 15;
	public static final int OPERATION_PAUSED_SAAS_SERVER = 16;
	public static final int OPERATION_GAME_CRASH = 18;
	public static final int OPERATION_GAME_RESTART = 19;
	public static final int OPERATION_FORCED_OFFLINE = 22;
	public static final int OPERATION_GAME_ARCHIVING = 32;
	//排队状态
	public static final int OPERATION_QUEUING = 1000;
	//网络异常
	public final static int OPERATION_NETWORK_ERROR = 999;
	public static final int OPERATION_KEEP_ALIVE_TIME_START = 41;
	/**
	 * handleMessage routes this code to keepAliveTimeUp, which hands it to the download proxy.
	 */
	public static final int OPERATION_KEEP_ALIVE_TIME_UP = 42;
	public static final int OPERATION_KEEP_ALIVE_TIME_STOP = 43;
	/**
	 * opt=100 单包耗时调试打印开关
	 */
	public static final int OPERATION_DEBUG_SWITCH = 100;
	/**
	 * 无操作
	 */
	public static final int OPERATION_NO_INPUT_TIMEOUT = 40;
	/**
	 * 获得控制权
	 */
	public static final int OPERATION_GET_CONTRON = 55;
	/**
	 * 失去控制权
	 */
	public static final int OPERATION_LOST_CONTRON = 54;
	//提示无操作
	public final static int OPERATION_TOAST_NO_INPUT = 50;
	//关闭自动发送提示无操作
	public final static int OPERATION_TOAST_TIMEOUT = 99;
	/**
	 * 直播  开始
	 */
	public static final int OPERATION_START_LIVING= 51;
	/**
	 * 直播  结束
	 */
	public static final int OPERATION_STOP_LIVING= 53;
	/**
	 * pin码接口使用
	 */
	public static final int OPERATION_PIN_CODE = 52;
    /**
     * This code and the next have no case of their own in handleMessage, so they reach the app
     * through the default UiMessageSend branch.
     */
    public static final int OPERATION_OPEN_MORE_SAME_GAME = 21;
    public static final int OPERATION_EXCHANGE_CONTROL = 57;

	/**
	 * 状态变化的原因
	 */
	public static final int OPERATION_STATE_CHANGE_REASON = 46;

	/**游戏时间，自由领取时长*/
	public static final int OPERATION_GAME_TIME_COUNT_DOWN = 35;
	/**游戏时间，限免，倒计时及更新*/
	public static final int OPERATION_GAME_TIME_UPDATE = 36;
	/**游戏时间, 消费状态（区别于限免）*/
	public static final int OPERATION_GAME_TIME_HIGHLIGHT = 37;
	/**
	 * http traceroute 提示
	 */
	public static final int OPERATION_NET_TRACE_ROUTE = 45;
    /**
     * Event words that sendKeyboardEvent(String, int) puts in front of a key code, giving texts
     * such as "keyDown:" followed by the mapped number.
     */
    protected final String KEYBOARD_DOWN = "keyDown";
    protected final String KEYBOARD_UP = "keyUp";

	/**
	 * handleMessage passes the payload of this code to doHmSysConfigNotify.
	 */
	protected static final int OPERATION_SYS_NOTIFY = 201;

	/**
	 * INPUT_DEVICE 输入设备类型
	 */
	public static final int INPUT_DEVICE_NONE = 0;
	/**
	 * 遥控器
	 */
	public static final int INPUT_DEVICE_REMOTE_CONTROL = 1;
	/**
	 * 键鼠
	 */
	public static final int INPUT_DEVICE_KEY_MOUSE = 2;
	/**
	 * 游戏手柄
	 */
	public static final int INPUT_DEVICE_GAMEPAD = 3;
	/**
	 * 本地触屏游戏手柄
	 */
	public static final int INPUT_DEVICE_VIRTUAL_GAMEPAD = 4;

	/**
	 * An application message whose JSON "status" has this value makes forwardMessageToApplication
	 * report INPUT_DEVICE_VIRTUAL_GAMEPAD to the app.
	 */
	private static final int INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED = 200;

	//触屏版按钮事件，如触发了一个方形按钮（如KEY_UP，KEY_A）,点击（按下）
	public static final int INPUT_DEVICE_OPERATION_TYPE_BUTTON = 1;
	//触屏版按钮事件，如触发了一个方形按钮（如KEY_UP，KEY_A）,虚拟，按下 +  抬起
	public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_BUTTON = 2;
	//触屏版触屏事件（上下左右）
	public static final int INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH = 3;

	/** APK_TYPE 分组类型 */
	/**
	 * 共池
	 */
	public static final int APK_TYPE_POOL_BINTANG = 1;
	/**
	 * 共池（非 BINTANG）
	 */
	public static final int APK_TYPE_POOL_NON_BINTANG = 2;
	/**
	 * 独享
	 */
	public static final int APK_TYPE_NON_POOL = 3;

	/** scene 场景优先级 */
	/**
	 * 正常排队
	 */
	public static final long SCENE_IN_QUEUE = 1L;
	/**
	 * Bundle key for the requested speed. requestPlay overwrites it with the value clamped by
	 * getValidSpeed before the request goes out.
	 */
	public static final String INTERNET_SPEED = "internetSpeed";
	public static final String RESOLUTION_ID = "resolutionId";
	public static final String STREAM_TYPE = "streamType";

	/**
	 * Values sent as "type" in an OP 11 request and kept in mRefreshType, so onStokenRefreshed
	 * knows which socket to reconnect. connectInstanceSocket also uses 0 and 1 to choose between
	 * the input socket and the ws-server socket.
	 */
	protected static final int REFRESH_STOKEN_TYPE_INPUT_URL = 0;
	protected static final int REFRESH_STOKEN_TYPE_SCREEN_URL = 1;
	protected static final int REFRESH_STOKEN_TYPE_TRANSFER_URL = 2;

	/**
	 * getValidSpeed clamps the requested speed into this range.
	 */
	public static final int MAX_BITRATE = 2147400000;
	public static final int MIN_BITRATE = 0;

	/**
	 * inputText rejects a payload that is empty or longer than this many characters.
	 */
	public static final int INPUT_TEXT_LENGTH = 256;

	/**
	 * lastCallTime is static, so this interval is measured across every instance of the view in
	 * the process, not per view.
	 */
	public static final int INPUT_TEXT_CALL_INTERVAL = 1000;//输入文本调用接口间隔时间（防抖）ms

	public static final int NO_SELF_TEST_SPEED = -1;

	public static final int NO_SELF_RESOLUTION = -1;

	/**
	 * Results of checkBitmap. It tests in this order: transparent first, then black, then a single
	 * colour, and falls back to normal.
	 */
	public static final int BITMAP_PURE_COLOR = 1;
	public static final int BITMAP_PURE_TRANSPARENCY_COLOR = 2;
	public static final int BITMAP_NORMAL_COLOR = 3;
	public static final int BITMAP_PURE_BLACK_COLOR = 4;

	/**
	 * Orientation of the stream when it started. When the keyboard had forced another orientation,
	 * the keyboard-hide listener turns the view back to this one.
	 */
	protected ScreenOrientation mOrientationOrigin;
    /**
     * SDKContext
     */
    protected Context mAppContext;
	protected Context mAttachContext;
    /**
     * Flags used by the gamepad form of sendKeyboardEvent: "gamePad:<key>:1" means down and ":0"
     * means up. Over the websocket a down also stores its matching up text in downEventMap.
     */
    public final String KEYBOARD_DOWN_FLAG = "1";
    public final String KEYBOARD_UP_FLAG = "0";

	private static final int KEY_MAP_BACK = 158;

	/**
	 * Time of the last accepted inputText call. It is static, so one debounce window covers every
	 * view instance.
	 */
	private static long lastCallTime = 0;

	//Sei数据开关
    /**
     * 是否开启视频流信息主动上报功能
     * 0-关闭（默认）
     * 1-开启
     */
    protected int mSeiDataSwitch = 0;
	//Sei上报时间间隔
    /**
     * 信息上报频率
     */
    protected int mSeiDataReportInterval = 1;

	/**
	 * Created in initIME and bound to the looper of the thread that constructs the view. It runs
	 * delayed socket reconnects, the delay report task, delayed text sends and the download
	 * replay.
	 */
	protected Handler mHandler;
    /**
     * 监听节点的获取状态 以及 视频状态
     */
    public HmcpPlayerListener mListener;
	protected HmcpUIListener uiListener;
	/**
	 * Starts at STATE_DEFAULT (0).
	 */
	public int mPlayerState = STATE_DEFAULT;
    /**
     * 通知横竖屏
     */
    protected ScreenOrientation mOrientation;
	static final public int STATE_DEFAULT = 0;
	static final public int STATE_PLAYING = 3;

    /**
     * 当前的链接状态
     */
    public int curConnectState = 0;

    /**
     * Last keyboard-height text built by the keyboard listener, of the form "IME:KBH:<fraction>".
     * onInputMessage sends it again when a StartIM arrives while the keyboard is already showing.
     */
    protected String mEventContent;
    /**
     * 存储SDK 服务器下发的消息数据
     */
    public HashMap<String, String> mMetaInfos;
	/**
	 * checkSeiData fetches this singleton on first use. onDestroy turns reporting off by calling
	 * initInstance(false, 0, null).
	 */
	protected HmDataReportToSaasSdk mSeiReportMgr;
	protected ScreenShotManager mScreenShotManager;
	// 录屏
    protected RecordCmdResult mRecordResult;
	// 截图
    //决定当前的拉流播放器的显示部分的高度
    protected int mShowHeight;
    //决定当前的拉流播放器的显示部分的宽度
    protected int mShowWidth;
	/**
	 * The bitmap last passed to checkBitmap. The next checkBitmap call recycles it before keeping
	 * the new one, which is why onScreenShot stores a copy instead.
	 */
	protected Bitmap mLastCapture;

	/**
	 * getShortcut hands this config to ScreenShotManager before each capture.
	 */
	protected ScreenShotManager.ScreenShotConfig mScreenShotConfig;
	/**
	 * 全局参数
	 */
    protected GlobalConfig mGlobalConfig = new GlobalConfig();

	/**
	 * 需要透传给cloud端的数据
	 */
	protected SerializableMap mTransmissionDataToSaas;

	/**
	 * 延时上报管理类
	 */
	protected volatile VideoViewDelayReportManager videoViewDelayReportManager;

	/**
	 * 输入法绑定按键输入框（隐藏式）
	 */
	protected HmcpHideEditText mHideView;

	protected HmIMEManager mHmIMEManager;

	/**
	 * App receiver for SEI frame data. onFrameSeiDataReportCallback returns early when it is null,
	 * so nothing is reported without it.
	 */
	protected ISeiListener mSeiListener;

	/**
	 * Set by loadSwitchStreamTypeData when this view takes over from a view of another stream
	 * type. While it is set, play does not read the IME type or transmission data from the bundle,
	 * and onResponse(4) plays its stored address.
	 */
	protected SwitchStreamTypeData switchStreamTypeData;

    /**
     * 切换输入法回调
     */
    protected SwitchIMECallback mSwitchIMECallback;

	/*********** 各种msg的变量*******/
    /**
     * 画面数据分析
     */
    protected FrameDataProxy mFrameDataProxy;
	/**
	 * initManagers builds these message managers around one WebSocketManager, so message,
	 * ws-message, sensor and play-info traffic all go through the same sockets. requestPlay and
	 * controlInternal set mRequestManager.
	 */
	protected IWsMessage mWsMessageManager;
	protected IWebSocket mWebSocketManager;
    protected OnSendWsMessageListener wsMessageListener;
	protected IMessage mMessageManager;
	protected HmcpRequest mRequestManager;


	/*********** 各种count变量 用于统计*******/
	//是否收到过流地址OP5
	protected boolean isOperationStreamUrlReceived;
	//是否收到过流地址OP62
	protected boolean isOperationStreamUrlPreReceived;
	//当前刷新URL 计数
    /**
     * 刷新stoken失败重试次数
     */
    protected int mRefreshStokenCount = 0;
	//切换实例重连计数
    /**
     * instance重连次数
     */
    protected int mInstanceReconnectCount = 0;
	//切换实例websocket重连计数
    /**
     * instance的ws重连次数
     */
    protected int mInstanceWsReconnectCount = 0;
	// 传送数据重连计数
    /**
     * transfer 重连次数
     */
    protected int mTransferReconnectCount = 0;
	//请求图片列表是否超时
    protected boolean isRequestImageListTimeout = false;
	//opt连接时间
	protected long mHPlayTime;

    /**
     * 获取软键盘高度百分比的回调接口
     */
    private final HmIMEManager.HmKeyBoardListener hmKeyBoardListener = new HmIMEManager.HmKeyBoardListener() {
        @Override
        public boolean onKeyBoardShowHeight(int height) {
            // The screen size is fetched on first use, and a video size of 0 falls back to the
            // screen size, so the computation below does not start from zero sizes once the screen
            // size is known.
            if (screenWidth == 0) {
                screenWidth = ConfigUtil.getScreenWidth(getContext());
            }
            if (screenHeight == 0) {
                screenHeight = ConfigUtil.getScreenHeight(getContext());
            }
            mShowHeight = mShowHeight == 0 ? screenHeight : mShowHeight;//视频流高度适配处理
            mShowWidth = mShowWidth == 0 ? screenWidth : mShowWidth; //视频流宽度适配处理
            LogUtils.i(TAG, "<==开启键盘状态 高度: " + height + ";screenHeight: " + screenHeight + ";mShowHeight: " + mShowHeight + ";screenWidth: " + screenWidth + ";mShowWidth: " + mShowWidth);
            // Example: on a 2340x1080 screen a reported height of 1260 is taken as a rotation, not
            // a keyboard, and is ignored.
            if (height == Math.abs(screenWidth - screenHeight)) { //键盘高度等于屏幕宽高差时视为横竖屏切换
                LogUtils.i(TAG, "横竖屏切换，忽略键盘状态；");
                return false;
            }
            int surfaceHeight = 0;
            int contentHeight = 0;
            /*输入法高度需要根据横竖屏识别*/
            int orientation = mAppContext.getResources().getConfiguration().orientation;
            // Landscape compares the short sides and portrait the long ones. Any other orientation
            // leaves both heights at 0, and then surfaceHeight of 0 keeps the default scale of
            // 0.5.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentHeight = Math.min(screenHeight, screenWidth); //屏幕尺寸，取短边
                surfaceHeight = Math.min(mShowHeight, mShowWidth); //视频尺寸，取短边
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentHeight = Math.max(screenHeight, screenWidth);
                surfaceHeight = Math.max(mShowHeight, mShowWidth);
            }
            //减去视频相对屏幕的上下留边，再加上输入法偏移量
            int inputOffset = HmIMEManager.getInstance().getInputOffset();
            // Example: in portrait, a screen 2340 tall, video 2000 tall, keyboard 900 and offset 0
            // give a margin of (2340 - 2000) / 2 = 170, so keyboardHeight is 730 and the scale is
            // 730 / 2000 = 0.365.
            int keyboardHeight = height - (contentHeight - surfaceHeight) / 2 + inputOffset;
            float heightScale = 0.5f;
            if (surfaceHeight != 0) {
                heightScale = ((float) keyboardHeight) / surfaceHeight;
            }

            // A scale outside 0..1 is reported as an error and replaced by 0.5, so the instance
            // never receives a fraction out of range.
            if (heightScale > 1 || heightScale < 0) {
                CountlyUtil.recordErrorEvent("heightScale error: inputShowOffset" + inputOffset + ",surfaceHeight:" + surfaceHeight + ",height:" + height);
                heightScale = 0.5f;
            }
            // Locale.US keeps the decimal separator a dot on any device language. The example
            // above is sent as "IME:KBH:0.365000".
            mEventContent = String.format(Locale.US, "IME:KBH:%f", heightScale);
            // 键盘高度上报
            sendKeyboardHeightPercent(mEventContent);
            return true;
        }

        @Override
        public boolean onKeyBoardHide() {
            // The order is: tell the instance the keyboard closed, tell the app, restore the
            // stream orientation, then clear the hidden field. isDelListen is false during the
            // clear so the shrinking text is not sent to the instance as delete keys.
            sendStopIME();
            if (mListener != null){
                LogUtils.e(TAG,"onCloudPlayerKeyboardStatutsChanged hide");
                mListener.onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus.CLOUD_PLAYER_KEYBOARD_STATUS_HIDE);
            }

            if (mOrientation != mOrientationOrigin) {
                LogUtils.i(TAG, "隐藏键盘：切回原视频方向；" + mOrientationOrigin + "当前方向：" + mOrientation);
                setScreenOrientationForKeyboard(mOrientationOrigin);
            }
            isDelListen = false;
            mHideView.getText().clear();
            mHideView.setVisibility(View.INVISIBLE);
            isDelListen = true;
            return true;
        }

        @Override
        public void onKeyBoardFlowMode() {
            LogUtils.i(TAG, "进入输入法软键盘悬浮模式");
            // A floating keyboard is reported as a height fraction of 0.
            mEventContent = String.format(Locale.US, "IME:KBH:%f", 0f);
            sendKeyboardHeightPercent(mEventContent);
        }

        @Override
        public void onError() {
            LogUtils.e(TAG, "监听键盘状态失败");
        }
    };
    /**
     * Configration
     */
    protected CameraConfig mCameraConfig = new CameraConfig();


    /**
     * ping
     */
    protected HmcpManager mHmcpManager;
	/**
	 * transfer
	 */
    protected TransferHelper mTransferHelper = null;
	/**
	 * 传感器管理类
	 */
	public HmSensorManager mHmSensorManager;

	protected HmStreamerIPCallback mHmStreamerIPCallback;
	
	/**
	 * While this is true, doCli only remembers the status in mLastStatus. notifyAfterOP5 clears it
	 * and sends a remembered "connected" for APK_TYPE_POOL_NON_BINTANG.
	 */
	protected boolean mIsNotifyConnectedWaitOP5;
	
	/**
	 * Edge flags for sendSysNotify. A status is reported once and is not reported again until the
	 * opposite status has been reported.
	 */
	private boolean mIsNotifyConnected;

	private boolean mIsNotifyDisConnected;
	protected ImageView screenCover;
	/**
	 * showScreenShot finds or creates this ImageView, tagged "screen_cover", in front of the
	 * renderer. hideScreenShot empties and hides it.
	 */
	protected ImageView screenShotCover;

	/**
	 * Becomes true once setMessageType is called while the current type is TRANSFER. No code shown
	 * sets it back.
	 */
	protected boolean mHasDealChannel;//上一轮交互是否结束

	/**
	 * 帧信息回调
	 */
	protected HmFrameCallback mHmFrameCallback;
	
	/**
	 * The last sys-notify status recorded by doCli. notifyAfterOP5 sends it when it is
	 * "connected".
	 */
	private String mLastStatus;

    /**
     * Channel for access messages. While it is TRANSFER, sendAccessMSG sends every message as
     * TRANSFER whatever type the caller gave.
     */
    private MessageType mMessageType = MessageType.PAY_TYPE;

    /**
     * One report object reused by sendSysNotify. The current cli is written into it before each
     * event.
     */
    private ReportSysNotifyStatus mReportSysNotifyStatus = new ReportSysNotifyStatus();

    /**
     * Last device reported through onInputDevice. sendInputDevice reports only a change, and it
     * records the new device only after a listener has received it.
     */
    protected int mCurrentInputDevice = 0;

	/**
	 * 绑定的输入法类型
	 */
    protected ClientImeType mClientImeType = new ClientImeType();
	//输入法
    protected IMEConfig mIMEConfig = new IMEConfig();
	//发包后，在超时时间内没收到服务端成功回包，app端下发取消输入法的事件，主动关闭输入法
	private class SwitchIMEAckTimer implements Runnable{

		/**
		 * cancel() sets this so that a run already queued by postDelayed does nothing.
		 * switchIMECheck and isSwitchIMETiming read it to tell whether a switch is still waiting
		 * for its ack.
		 */
		private boolean cancel=false;
		private String ime;

		public SwitchIMEAckTimer(String ime){
			this.ime=ime;
		}
		@Override
		public void run() {

			if(cancel){
				return;
			}
			// Records that the timer fired, with its hash and its timeout in milliseconds, before
			// the switch is failed.
			CountlyUtil.recordErrorEventRaw(JsonUtil.toJsonString(new ReportTimer("SwitchIMEAckTimer",""+hashCode(),mIMEConfig.getSwitchIMEAckTimeout()*1000,false, ReportTimer.Action.EXECUTE)));
			switchIMETimeout(ime);
		}

		public String getIME(){
			return ime;
		}

		public void cancel(){
			cancel=true;
		}

		public boolean isCancel(){
			return cancel;
		}
	}
    /**
     * switch IME ack timer
     */
    private SwitchIMEAckTimer switchIMEAckTimer;
	/**
	 * 记录点下的事件
	 */
    protected ConcurrentHashMap<String, String> downEventMap = new ConcurrentHashMap<String, String>();

    /**
     * 检查权限使用的参数
     */
    protected HashMap<String, HmPermissionCallback> mPermissionCBs = new HashMap<>();

    /**
     * 控制软键盘
     */
    protected boolean isStartIM = false;
    /**
     * False while a DEL key is held or the field is being cleared. The TextWatcher then does not
     * turn the shrinking text into an extra delete.
     */
    protected boolean isDelListen = true;
    /**
     * 是否进行了重连
     */
    protected boolean isReconnectStream = false;
    /**
     * 用以标记，是否在播放期间监听必要回调
     */
    protected boolean isStartPlayCallBack = false;
    /**
     * onPause sets it and onResume clears it. A download that ends while it is true does not
     * replay the stream.
     */
    protected boolean isBackground = false;
    /**
     * 是否已接受到首帧到来
     */
    protected boolean isFirstFrameArrived = false;

    /**
     * Bit mask of scene flags kept by addScene, removeScene and queryScene. OP 6 sets
     * SCENE_IN_QUEUE, and OP 5, OP 62 and exitQueue clear it.
     */
    protected long scene = 0L;
	//解析轮询URL--webSocketUrlTimeStamp
    private Map<String, Object> jsonMap = new HashMap<>();
    /**
     * Time at which the current URLs arrived, through OP 5, OP 62 or OP 11, and -1 before that.
     * Uploads and downloads refuse to start at -1, and isNeedRefreshStoken measures the age of the
     * URLs from it.
     */
    private long webSocketUrlTimeStamp = -1;
    /** The number in the last ws message's mid; the next one is kept above it. */
    private long lastWsMid;
	
	//isGetContron：是否处于排队成功的状态，具有操作权
    protected boolean isGetContron = false;
    /**
     * whether the access connection is checked when switching resolution
     */
    protected boolean checkAccessWhenSwitchResolution = false;
	//是否处于禁音状态；
    protected boolean isAudioMute = false;
	//当前音量，
    protected float currentSound = 1.0f;
	// 屏幕尺寸
    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * Set by playPreparation and compared with the APK_TYPE_* values, for example by
     * isWaitStreamUrlPre.
     */
    public int currentApkType = 0;

	/**
	 * internalScreenShot arms a fresh latch of count 1 for each shot. onScreenShot and
	 * onScreenShotFailed count it down, and getShortcut waits on it for up to 2 s.
	 */
	protected CountDownLatch screenShotCompletionLatch;
	/**
	 * A copy owned by this view. The next onScreenShot or internalScreenShot recycles it, and so
	 * does hideScreenShot, always under a lock on the bitmap itself.
	 */
	protected Bitmap mScreenShotBitmap;

    /**
     * CloudFileManager
     */
    protected CloudFileManager mCloudFileManager;


	/**
	 * cli value from the last system notify. accessDisconnect reports "disconnected" only while it
	 * is empty.
	 */
	private String mCli;
	protected String mUid;
    /**
     * Activity whose window brightness is set. It is fetched once from HmIMEManager and then
     * reused.
     */
    private Activity mScreenActivity;

	/**
	 * 请求图片列表回调
	 */
	protected OnCloudImageListListener mCloudImageListListener;
	private RequestImageListCountDown mRequestImageListTimer;

	/**
	 * Fires 3 s after requestRemoteImageList when no image_list reply has cancelled it. It sets
	 * the timeout flag and sends an error to the image-list listener.
	 */
	class RequestImageListCountDown extends CountDownTimerWrapper<String> {

		@Override
		protected void onTimeOut(String tag) {
			isRequestImageListTimeout = true;
            CountlyUtil.recordEvent("12626", "request image list time out");
            LogUtils.e(TAG, "cloud-file: " + "request image list time out");

			if(mCloudImageListListener != null){
				mCloudImageListListener.onError("request image list time out");
			}
		}
	}

	private HangUpDownCountDown mHangUpDownCountDown;
    /* 超时timer */
    private HangUpUpCountDown mHangUpUpCountDown;

	/**
	 * Fires 30 s after a download was parked to wait for fresh URLs. It asks the manager for the
	 * parked content, discarding it, and stops the task for the app.
	 */
	class HangUpDownCountDown extends CountDownTimerWrapper<String> {

		@Override
		protected void onTimeOut(String type) {
            CountlyUtil.recordEvent("12617", "hang up time out");
            LogUtils.d(TAG, "cloud-file: download task hang up is time out");
			if(mCloudFileManager != null){
                mCloudFileManager.getHandUpContent(CloudOperation.DOWNLOAD);
                LogUtils.d(TAG, "cloud-file: clean hang up content");
			}

			if(mCloudOperationListener != null){
                mCloudOperationListener.onStop(CloudOperation.DOWNLOAD, getMessage("download task is time out"));
                LogUtils.d(TAG, "cloud-file: callback app to stop task");
			}
		}
	}

	/**
	 * The same 30 s timeout as the download timer above, for a parked upload.
	 */
	class HangUpUpCountDown extends CountDownTimerWrapper<String>{


		@Override
		protected void onTimeOut(String type) {
            CountlyUtil.recordEvent("12607", "hang up time out");
            LogUtils.d(TAG, "cloud-file: upload task hang up is time out");
			if(mCloudFileManager != null){
                mCloudFileManager.getHandUpContent(CloudOperation.UPLOAD);
                LogUtils.d(TAG, "cloud-file: clean hang up content");
			}

			if(mCloudOperationListener != null){
                mCloudOperationListener.onStop(CloudOperation.UPLOAD, getMessage("upload task is time out"));
                LogUtils.d(TAG, "cloud-file: callback app to stop task");
			}
		}
	}

	/**
	 * 云存储上传下载的回调接口
	 */
	protected CloudOperationListener mCloudOperationListener;
    /**
     * download
     */
    protected DownloadTaskProxy mDownloadTaskProxy;

    /**
     * Each constructor ends in init, so the managers, the handler and the hidden edit field exist
     * before any other call on the view.
     */
    public AbsIjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        isAudioMute = mute;
        if (isAudioMute) {
            turnOffSound();
        } else {
            turnOnSound();
        }
    }

    @Override
    public boolean isOnSound() {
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
     * True between OP 62 and OP 5 for APK_TYPE_POOL_BINTANG, that is, when the pre address has
     * arrived but the final one has not.
     */
    protected boolean isWaitStreamUrlPre() {
        return isOperationStreamUrlPreReceived && !isOperationStreamUrlReceived && currentApkType == APK_TYPE_POOL_BINTANG;
    }

    /**
     * Sets both the current and the original orientation, so a later keyboard-hide restores to
     * this one.
     */
    public void setOrientationInit(ScreenOrientation orientation) {
        mOrientation = orientation; //设置初始化视频流方向
        mOrientationOrigin = orientation; //设置视频流原始方向
    }

    protected boolean isPlaying() {
        return mPlayerState == STATE_PLAYING;
    }

    /**
     * Called on OP 5, OP 62 and OP 11, so it starts the age that the token checks and
     * isNeedRefreshStoken measure.
     */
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
     * Returns the "link" field, or "" when it is absent, and null when the text is not JSON.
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
     * A frame without "data" is a reply. It becomes a ResponseWsMessage when its code is 1000 or
     * 0, where 0 also covers a missing code; any other code is logged and gives null. A frame with
     * data maps by its type, and an unknown type gives null.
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
                // fastjson parses the clipboard data into ClipBoardData, whereas intent, gps and
                // update_view keep the raw string.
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
            // The mid is copied only for known types, so that replies can be matched to the
            // messages sent earlier.
            if (message != null) {
                message.mid = mid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * GPS and clipboard data are parsed into beans, while intent and update_view carry the raw
     * string. mid is "A" followed by the current time in milliseconds, or by one more than the
     * last mid's number when that is not below it, so two messages in one millisecond differ.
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
        // Example: with lastWsMid at 5000 and the clock reading 5000, the mid becomes "A5001", and
        // the next message in that millisecond gets "A5002".
        lastWsMid = Math.max(lastWsMid + 1, System.currentTimeMillis());
        wsMessage.mid = "A" + lastWsMid;
        return wsMessage;
    }

    /**
     * Passes the clipboard items to the app as {"type":"clipboard","data":...}. The data value is
     * a JSON string, not a nested object.
     */
    protected void notifyClipBoard(ClipBoardData clipBoardData) {
        if (clipBoardData == null) {
            return;
        }
        List<ClipBoardItemData> data = clipBoardData.data;
        if (data == null) {
            return;
        }
        JSONObject status = new JSONObject();
        try {
            status.put("type", "clipboard");
            status.put("data", JsonUtil.toJsonString(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mListener == null) {
            return;
        }
        mListener.onCloudDeviceStatus(status.toString());
    }

    /**
     * Passes the raw gps auth text to the app under type "gps". An empty text is dropped before
     * any JSON is built.
     */
    protected void notifyGPSAuth(String gpsAuth) {
        if (TextUtils.isEmpty(gpsAuth)) {
            return;
        }
        JSONObject status = new JSONObject();
        try {
            status.put("type", "gps");
            status.put("data", gpsAuth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mListener == null) {
            return;
        }
        mListener.onCloudDeviceStatus(status.toString());
    }

    /**
     * Accepts 1 to 256 characters and at most one call per second. A rejected call leaves
     * lastCallTime unchanged, so the next attempt is measured from the last accepted call.
     */
    @Override
    public boolean inputText(String payload) {
        if (TextUtils.isEmpty(payload) || payload.length() > INPUT_TEXT_LENGTH) {
            LogUtils.i(TAG, "====inputText=====payload is invalid=====" + payload);
            return false;
        }
        long curTime = System.currentTimeMillis();
        if (curTime - lastCallTime < INPUT_TEXT_CALL_INTERVAL) {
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
     * Runs when OP 11 brings fresh URLs. A parked upload or download has its 30 s timer cancelled
     * and is started again with the file the manager kept for it.
     */
    protected void checkHangUpTask() {
        LogUtils.d(TAG, "cloud-file: hang up task check");
        if (mCloudFileManager.hasHangUpTask(CloudOperation.UPLOAD)) {
            LogUtils.d(TAG, "cloud-file: has hang up task and ready to upload");
            cancelHangUpTimer(CloudOperation.UPLOAD);
            internalUpload(mCloudFileManager.getHandUpContent(CloudOperation.UPLOAD));
        } else {
            LogUtils.d(TAG, "cloud-file: has not hang up task to upload");
        }

        if (mCloudFileManager.hasHangUpTask(CloudOperation.DOWNLOAD)) {
            LogUtils.d(TAG, "cloud-file: has hang up task and ready to download");
            cancelHangUpTimer(CloudOperation.DOWNLOAD);
            internalDownload(mCloudFileManager.getHandUpContent(CloudOperation.DOWNLOAD));
        } else {
            LogUtils.d(TAG, "cloud-file: has not hang up task to download");
        }
    }

    /**
     * Initializes the SEI reporter again with the current switch, the current interval and this
     * view as receiver. It runs on the first frame and whenever an SEI listener is set.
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
        // The IME type and transmission data come from the bundle only for a fresh session. A
        // stream-type switch keeps what loadSwitchStreamTypeData brought.
        if (switchStreamTypeData == null && optionBundle != null) {
            mClientImeType.imeType = optionBundle.getInt("imeType", -1);
            // Only 0 and 1 are valid. For example, an imeType of 2, or no key at all, is stored as
            // -1.
            boolean validated = mClientImeType.imeType >= 0 && mClientImeType.imeType <= 1;
            if (validated) {
                LogUtils.d(TAG, "client_ime_type->client ime type: " + mClientImeType.imeType);
            } else {
                mClientImeType.imeType = -1;
                LogUtils.d(TAG, "client_ime_type->client ime type: " + mClientImeType.imeType + " is invalid and reset -1");
            }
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
            // A value of 1 empties the two cached cloud-id preferences before the request is made.
            boolean cleanCacheCid = optionBundle.getInt("cleanCacheCid", 0) == 1;
            if (cleanCacheCid) {
                DataUtils.getSharedInstance(getContext()).putPreferences("HMCP_CID", "");
                DataUtils.getSharedInstance(getContext()).putPreferences("HMCP_CID_VALUE", "");
            }
            // The input offset defaults to 0. The keyboard listener adds it to the keyboard height
            // it reports.
            HmIMEManager.getInstance().setInputOffset(optionBundle.getInt("showInputOffset", 0));
            // A null bundle does nothing at all, so no request is made.
            requestPlay(optionBundle);
        }
    }

    protected void onInnerFirstFrameArrival() {
        if (mDownloadTaskProxy != null) {
            // 扫描已下载的文件列表
            mDownloadTaskProxy.scanFile(mRequestManager.getCloudId(), null);
        }
    }

    @Override
    public void onReceiveMetaInfos(int status, HashMap<String, String> headers, List<TipsInfo> tipsInfos, Map<String, List<ResolutionInfo>> resolution, List<IntroImageInfo> introImageList) {
        mGlobalConfig.configs = headers;
        mMetaInfos = headers;
        mTipsInfo = tipsInfos;
        mResolutionMap = resolution;
        mIntroImageInfos = introImageList;
        // The interval is parsed and clamped to 1..5: "0" gives 1, "9" gives 5, and a non-number
        // keeps the previous value, which is clamped as well.
        if (headers.containsKey("h264SeiDataReportInterval")) {
            String interval = headers.get("h264SeiDataReportInterval");
            LogUtils.d(TAG, "sei data-> saas sei interval: " + interval);
            try {
                mSeiDataReportInterval = Integer.parseInt(interval);
            } catch (NumberFormatException e) {
                LogUtils.d(TAG, "sei data-> saas sei interval is not validate");
            }
            mSeiDataReportInterval = Math.max(mSeiDataReportInterval, 1);
            mSeiDataReportInterval = Math.min(mSeiDataReportInterval, 5);
        } else {
            LogUtils.d(TAG, "sei data-> no have saas sei interval config");
        }
        LogUtils.d(TAG, "sei data-> mSeiDataReportInterval: " + mSeiDataReportInterval + "; sdk Sei enable: "
                + (mSeiDataSwitch == 1 ? "on" : "off"));

        // The server can only turn SEI off here. The switch stays 1 only if it was 1 and the
        // header parses as true, and an empty value leaves hasSeiConfig false.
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
            mSeiDataSwitch = (mSeiDataSwitch == 1 && hasSeiConfig) ? 1 : 0;
        }

        // A number above 0 turns the per-time server check on. Any other value, including text,
        // turns it off.
        if (headers.containsKey("open_camera_permission_check_by_server")) {
            String serverValue = headers.get("open_camera_permission_check_by_server");
            LogUtils.d(TAG, "Camera Open Permission->Server config: " + serverValue);
            boolean enableCameraPermission;
            try {
                enableCameraPermission = Integer.parseInt(serverValue) > 0;
            } catch (NumberFormatException e) {
                enableCameraPermission = false;
            }
            mCameraConfig.permissionCheckEachTimeServer = enableCameraPermission;
        }

        // Only the exact text "1" turns it on; an absent or different value turns it off.
        if (headers.containsKey("rtc_surface_renderer_screen_shot_enable")) {
            String enable = headers.get("rtc_surface_renderer_screen_shot_enable");
            LogUtils.d(TAG, "rtc surface renderer screen shot enable: " + enable);
            mGlobalConfig.rtcSurfaceRendererScreenShotEnable = "1".equals(enable);
        } else {
            mGlobalConfig.rtcSurfaceRendererScreenShotEnable = false;
        }

        // The client's type is used only when the server allows client IME types and the app
        // passed 0 or 1; it then also overwrites the global Constants.CONFIG_IME_TYPE. Otherwise
        // the server's type is stored in mClientImeType.
        boolean useClientIMEType = mGlobalConfig.parseClientImeTypeEnable(headers) && mClientImeType.imeType != -1;
        if (useClientIMEType && Constants.CONFIG_IME_TYPE != mClientImeType.imeType) {
            Constants.CONFIG_IME_TYPE = mClientImeType.imeType;
            LogUtils.d(TAG, "client_ime_type-> client ime type enable and different with 108 config, use client ime type: "
                    + Constants.CONFIG_IME_TYPE);
        }
        int serverIMEType = mGlobalConfig.getServerImeType(headers);
        if (!useClientIMEType) {
            mClientImeType.imeType = serverIMEType;
        }
        mIMEConfig.parseConfig(headers);
        // -1 tells IMEConfig that there is no client override.
        mIMEConfig.setClientImeType(useClientIMEType ? mClientImeType.imeType : -1);

        if (headers.containsKey("switch_resolution_check_access_stata_enable")) {
            String enable = headers.get("switch_resolution_check_access_stata_enable");
            if (!TextUtils.isEmpty(enable)) {
                try {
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
        // DownloadConfig reads its own keys from the same headers, and the proxy uses them for
        // later downloads.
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
        CountlyUtil.recordEvent("12601");
        mCloudFileManager.resetUploadRetry();
        internalUpload(field);
    }

    @Override
    public void download(CloudFile field) {
        CountlyUtil.recordEvent("12611");
        mCloudFileManager.resetDownloadRetry();
        internalDownload(field);
    }

    @Override
    public void cancelUpload() {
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
    public boolean requestRemoteImageList(int pageNumber, int pageSize, OnCloudImageListListener listener) {
        this.mCloudImageListListener = listener;
        isRequestImageListTimeout = false;
        startRequestImageListTimer();
        CountlyUtil.recordEvent("12625");
        IWebSocket webSocket = getWebSocket();
        if (webSocket != null && webSocket.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER)) {
            String order = null;
            JSONObject request = null;
            try {
                request = new JSONObject();
                request.put("type", "image_list");
                // pages count from 0: page 2 of 10 asks for 10 names from the 20th on
                request.put("limit", pageSize);
                request.put("offset", pageNumber * pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (request != null) {
                    order = request.toString();
                }
            }
            LogUtils.d(TAG, "cloud-file: requestRemoteImageList order: " + order);
            webSocket.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, order);
            return true;
        }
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
        setOrientationInit(control.orientation);
        mContronListener = listener;
        controlInternal(control, listener);
    }

    @Override
    public void onScreenShot(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.d(TAG, "ScreenShot->get capture failed, cause bitmap is null");
            onScreenShotFailed("bitmap is null");
            return;
        }
        LogUtils.d(TAG, "ScreenShot->get capture frame success");
        int checkCapture = checkBitmap(bitmap, 100);
        LogUtils.d(TAG, "ScreenShot->get capture frame check pure color result: " + checkCapture);
        if (checkCapture == BITMAP_PURE_BLACK_COLOR) {
            LogUtils.d(TAG, "ScreenShot->get capture frame is pure color");
        }
        // The old shot is recycled under a lock on itself, the same lock that showScreenShot and
        // hideScreenShot take.
        if (mScreenShotBitmap != null) {
            synchronized (mScreenShotBitmap) {
                if (!mScreenShotBitmap.isRecycled()) {
                    mScreenShotBitmap.recycle();
                }
                mScreenShotBitmap = null;
            }
        }
        mScreenShotBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        // Counted down only once the copy is stored, so a thread waiting in getShortcut sees it.
        if (screenShotCompletionLatch != null) {
            screenShotCompletionLatch.countDown();
        }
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
        if (mLastCapture != null) {
            mLastCapture.recycle();
        }
        mLastCapture = bitmap;

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int step = 10;
        int lastColor = bitmap.getPixel(0, 0);
        int totalTransparent = 0;
        int totalSame = 0;
        int totalBlack = 0;
        for (int j = 0; j < width; j = j + step) {
            for (int i = 0; i < height; i = i + step) {
                int color = bitmap.getPixel(j, i);
                String hexColor = Integer.toHexString(color);
                // lastColor starts at the first sample, so the first sample already counts as a
                // match.
                if (color == lastColor) {
                    // A sample of 0, meaning zero alpha and zero colour, counts as transparent,
                    // and opaque black "ff000000" counts as black.
                    if (color == 0) {
                        totalTransparent++;
                    }
                    if ("ff000000".equals(hexColor)) {
                        totalBlack++;
                    }
                    totalSame++;
                } else {
                    totalTransparent = 0;
                    totalSame = 0;
                }
                // The percentages are taken against the sampled pixels. On a 1000x500 frame, 100 x
                // 50 are sampled, so totalSame of 250 gives 250 * 100 / 5000 = 5.
                float totalSize = ((width + step - 1) / step) * ((height + step - 1) / step) * 1.0f;
                float result = totalTransparent * 100.0f / totalSize;
                if (result >= colorThreshold) {//  全透
                    return BITMAP_PURE_TRANSPARENCY_COLOR;
                }
                float blackResult = totalBlack * 100.0f / totalSize;
                if (blackResult >= colorThreshold) {
                    //全黑
                    return BITMAP_PURE_BLACK_COLOR;
                }
                float pureColorResult = totalSame * 100.0f / totalSize;
                if (pureColorResult >= colorThreshold) {
                    //全屏都是同一个颜色
                    return BITMAP_PURE_COLOR;
                }
                // lastColor follows the samples, so each test compares a sample with the one just
                // before it in column order.
                lastColor = color;
            }
        }
        return BITMAP_NORMAL_COLOR;
    }

    // 切换ime
    @Override
    public void switchIME(SwitchIMECallback imeCallback) {
        LogUtils.d(HmIMEManager.TAG, "start switch IME");
        CountlyUtil.recordEvent("12706");
        mSwitchIMECallback = imeCallback;
        IMESwitchCallbackResult callbackResult = switchIMECheck();
        if (callbackResult != null) {
            switchIMECallback(callbackResult);
            return;
        }
        // toSwitchIME sends the current type's IME: the target is the other one
        mIMEConfig.setCurrentIMEType(mIMEConfig.getCurrentIMEType() == 1 ? 0 : 1);
        toSwitchIME();
    }

    @Override
    public void download(final List<CloudFile> files, final DownloadMode mode, final DownloadCallback callback) {
        mDownloadTaskProxy.setHmcpRequest(mRequestManager);
        mDownloadTaskProxy.setWebSocketManager(mWebSocketManager);
        mDownloadTaskProxy.execute(files, mode, new DownloadLifeCycleCallback() {
            @Override
            public void onStart(DownloadMode downloadMode) {
                LogUtils.d(TAG, "download-file: download task mode: " + downloadMode + ", mPlayerState=" + mPlayerState);
                CountlyUtil.recordEvent("12632");
                if (downloadMode == DownloadMode.DOWNLOAD_ONLY) {
                    // pauseGame is posted to the view's message queue instead of being called from
                    // the proxy's callback.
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
                // A replay happens when curConnectState is above 3 or the mode is not NORMAL. In
                // the foreground both states are reset first, so the replay starts from the
                // default state.
                if (curConnectState > 3
                        || (downloadMode != null && downloadMode != DownloadMode.NORMAL)) {
                    if (isBackground) {
                        LogUtils.d(TAG, "download-file: in background when replay");
                    } else {
                        LogUtils.d(TAG, "download-file: curConnectState = " + curConnectState + " when replay");
                        curConnectState = 0;
                        mPlayerState = STATE_DEFAULT;
                        // Without a handler the replay runs directly on the thread of the
                        // callback.
                        if (mHandler != null) {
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
                // The app hears of the failure first, and then the same replay rule as onFinish
                // applies.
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
        // True while a DOWNLOAD_ONLY download is running. startPlay then does not open the stream,
        // and downloadOnlyReplay opens it once the download ends.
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
        // null data resumes the paused task. Otherwise data must match the current cloud id and
        // carry files and a callback; a missing mode becomes NORMAL, and then a new download
        // starts.
        if (mDownloadTaskProxy == null) {
            return false;
        }
        if (data == null) {//无数据传入时继续已暂停的传输
            return mDownloadTaskProxy.continueTask();
        }
        // Transfer data from a different session, with another cid, is refused.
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

        // Reads the speed, 0 when the key is absent, and clamps it to MIN_BITRATE..MAX_BITRATE.
        // For example, -5 becomes 0.
        if (data == null) {
            return 0;
        }
        int speed = data.getInt(INTERNET_SPEED);
        if (speed > MAX_BITRATE) {
            speed = MAX_BITRATE;
        }
        if (speed < MIN_BITRATE) {
            speed = MIN_BITRATE;
        }
        return speed;
    }

    /**
     * 特殊情况play
     */
    protected void specialPlayRequest(Bundle requestData) {
        // Adds the SEI switch as h264_sei_data_enable, and the kept transmission data, to the
        // outgoing request bundle.
        if (requestData != null) {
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
        // Wraps a text as {"message":"..."}. The cloud-file paths send this JSON to the app's
        // listener.
        jsonMap.clear();
        jsonMap.put("message", message);
        return JsonUtil.getJsonObj(jsonMap).toString();
    }

    /**
     * Asks the instance ws server for its IME list; the "ime_list" reply is handled in
     * parseSwitchIMEMessage. Without a connection the stored list is set to null.
     */
    protected void requestIMEList() {
        WebSocketManager.WebSocketType wsInstance = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mWebSocketManager != null && mWebSocketManager.isConnect(wsInstance)) {
            LogUtils.d(HmIMEManager.TAG, "request IME list");
            mWebSocketManager.sendTextMessage(wsInstance, new IMEListMessage().toString());
        } else {
            LogUtils.d(HmIMEManager.TAG, "request IME list fail, cause ws server is not active");
            CountlyUtil.recordErrorEvent("request IME list fail, cause ws server is not active");
            mIMEConfig.setIMEList(null);
        }
    }

    /**
     * Gets the singletons and the download proxy, then initIME creates the hidden field and
     * mHandler, and initManagers creates the shared socket manager and the message managers.
     */
    private void init(Context context) {
        mAppContext = context.getApplicationContext();
        mHmcpManager = HmcpManager.getInstance();
        mCloudFileManager = CloudFileManager.getInstance();
        mCloudFileManager.setContext(context);
        mScreenShotConfig = new ScreenShotManager.ScreenShotConfig();
        mScreenShotManager = ScreenShotManager.getInstance();
        mHmIMEManager = HmIMEManager.getInstance();
        mDownloadTaskProxy = new DownloadTaskProxy(context);

        initIME(context);
        initManagers(context);

        // removeOnGlobalLayoutListener exists from API 16, hence the version check. The listener
        // removes itself after the first layout, so the view size is reported once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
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
     * The status goes to the player listener and, when one is set, to the UI listener as well.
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
     * With a UI listener set, only that listener gets the text; the player listener gets it only
     * when there is no UI listener.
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
        // A refresh is chosen once the URLs are older than REFRESH_STOKEN_VALID_TIME seconds, or
        // once that socket's drop count reaches WS_RETRY_MAX_TIMES. With a limit of 3 and fresh
        // URLs, the first two drops reconnect and the third asks for new URLs. Before any URL the
        // timestamp is -1, so the age is huge and a refresh is chosen.
        boolean isNeedRefresh = false;
        long validTime = System.currentTimeMillis() - webSocketUrlTimeStamp;
        boolean isEffective = validTime > Constants.REFRESH_STOKEN_VALID_TIME * 1000;
        switch (type) {
            case 0://服务端ws连接异常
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
        // Drops the previous shot, arms a new latch, then asks ScreenShotManager for a capture,
        // which answers through onScreenShot or onScreenShotFailed.
        if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
            LogUtils.d(TAG, "ScreenShot->recycle last screen shot");
            mScreenShotBitmap.recycle();
            mScreenShotBitmap = null;
        }
        LogUtils.d(TAG, "ScreenShot->to capture frame");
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
            // The cover goes at index 2 when child 0 is a render view, otherwise at index 0. An
            // ImageView already tagged "screen_cover" at that index is reused.
            View view = AbsIjkVideoView.this.getChildAt(0);
            int index = 0;
            if (view instanceof IRenderView
                    || view instanceof com.privilin.hmcp.rtmp.widgets.IRenderView) {
                index = 2;
            }
            View target = AbsIjkVideoView.this.getChildAt(index);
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
        // The view shows its own copy, made under the lock, so a later recycle of
        // mScreenShotBitmap does not touch the displayed image.
        synchronized (mScreenShotBitmap) {
            if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
                showBitmap = mScreenShotBitmap.copy(mScreenShotBitmap.getConfig(), mScreenShotBitmap.isMutable());
            }
        }
        if (showBitmap != null) {
            // In portrait the copy is rotated 90 degrees before it is displayed.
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

    /**
     * Recycles both the displayed bitmap and the stored shot, then clears and hides the cover.
     * onFirstFrame calls it, so the live picture replaces the shot.
     */
    protected void hideScreenShot() {

        if (screenShotCover == null) {
            LogUtils.d(TAG, "ScreenShot->screenCover is null when hide screen shot");
            return;
        }

        LogUtils.d(TAG, "ScreenShot->hide screen shot");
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
        // Passes -1 as the interval when there is no request manager.
        if (videoViewDelayReportManager == null) {
            videoViewDelayReportManager = new VideoViewDelayReportManager(this);
        }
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
            videoViewDelayReportManager = null;
        }
    }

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

    /**
     * Sends "<type>:<code>", for example "keyDown:" followed by the mapped key, over the same
     * channel choice as sendKeyboardHeightPercent.
     */
    protected void sendKeyboardEvent(String type, int keyCode) {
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

    /**
     * Sends "gamePad:<key>:<flag>". Only on the websocket path is downEventMap kept, holding the
     * up text while a key is down and dropping it on release.
     */
    protected void sendKeyboardEvent(String type, String keyCode) {
        String sendtoString = "gamePad:" + keyCode + ":" + type;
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
            if (KEYBOARD_DOWN_FLAG.equals(type)) {
                sendtoString = "gamePad:" + keyCode + ":" + KEYBOARD_UP_FLAG;
                downEventMap.put(keyCode, sendtoString);
            } else {
                downEventMap.remove(keyCode);
            }
        }
    }

    /**
     * Handles commands from the instance input socket. "IME:StartIM..." shows the local keyboard
     * with the field's input type taken from the command, and "stopIM" hides it while the field
     * has focus.
     */
    protected void onInputMessage(String message) {
        LogUtils.i(TAG, "====onInputMessage=====" + message);
        if (TextUtils.isEmpty(message)) {
            LogUtils.e(TAG, "onInputMessage: no Message");
            return;
        }

        // Any message containing "im", in any letter case, is recorded as an IME event.
        if (message.toLowerCase().contains("im")) {
            CountlyUtil.recordEvent("12701", JsonUtil.toJsonString(new ReportImEvent(message)));
        }

        if (message.startsWith("IME:StartIM")) {
            mHideView.setVisibility(View.VISIBLE);
            if (!isStartIM) {
                initKeyboardListener();
                isStartIM = true;
            }
            try {
                String split[] = message.split(":");
                // Example: "IME:StartIM:a:129:0" splits into five parts, so 129 is the input type
                // and "0" selects landscape; "3" would select portrait, and other values keep the
                // orientation.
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
                        // Only the first matching password variation is removed. 129 has bit 128
                        // set, so it becomes 1.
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
                        // The test is on bit 1, so class 3 also becomes plain TYPE_CLASS_TEXT,
                        // while classes 2 and 4 keep their bits. In the example, 1 stays
                        // TYPE_CLASS_TEXT.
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
                // When the keyboard is already showing, the last height text is sent again before
                // showInput.
                if (mHmIMEManager.isShowInput()) {
                    LogUtils.i(TAG, "startIM  保持键盘-键盘高度覆盖视频 百分比:" + mEventContent);
                    sendKeyboardHeightPercent(mEventContent);
                }
                mHmIMEManager.showInput(mHideView);
                // The app hears that the keyboard is showing only when isShowInput is still false
                // after showInput and the call was not a fast call.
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
            if (mHideView != null && mHideView.isFocused()) {
                mHmIMEManager.hideInput();
                mHideView.setVisibility(View.INVISIBLE);
            } else {
                LogUtils.e(HmIMEManager.TAG, "focused:" + mHideView.isFocused());
            }
        }

    }

    /**
     * The text goes to the instance ws server only while that socket is connected; otherwise it is
     * dropped, though it is still logged.
     */
    protected void sendWsMessageRecord(String message) {
        WebSocketManager.WebSocketType webSocketType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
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

    /**
     * Starts RecordHelper with the command's parameters and sends each recorded chunk to the ws
     * server as a binary frame.
     */
    protected void startRecord(RecordCmdResult recordCmdResult) {
        RecordHelper.getInstance().start(recordCmdResult.getParm());
        RecordHelper.getInstance().setRecordDataListener(new RecordHelper.RecordDataListener() {
            @Override
            public void onData(byte[] data) {
                AbsIjkVideoView.this.sendWsMessageRecord(data);
            }
        });
    }

    /**
     * Routes ws-server frames by "type". Cloud-file notices go to the app, image_list ends the
     * pending request, download_file is normalized and acknowledged, ws messages are matched
     * against ours, and unknown types are tried as record commands. A frame fastjson cannot parse
     * is dropped.
     */
    protected void wsServerMessageDispatcher(String message) {
        String fileName = "";
        LogUtils.i(TAG, "====onInputMessageWsServer=====" + message);
        WsUploadDownloadBean messageBean = null;
        try {
            messageBean = com.alibaba.fastjson.JSONObject.parseObject(message, WsUploadDownloadBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messageBean == null) {
            return;
        }
        if (TextUtils.equals(messageBean.type, "share_link")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            // A share_link without a link is dropped; otherwise the whole frame goes to the app.
            String shareData = parseShare(message);
            if (TextUtils.isEmpty(shareData)) {
                CountlyUtil.recordErrorEvent("onShare is empty data");
                return;
            }

            if (mListener != null) {
                CountlyUtil.recordEvent("12621");
                mListener.onCloudDeviceStatus(message);
            }
        } else if (TextUtils.equals(messageBean.type, "open_camera")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            if (mListener != null) {
                CountlyUtil.recordEvent("12622");
                mListener.onCloudDeviceStatus(message);
            }
        } else if (TextUtils.equals(messageBean.type, "open_gallery")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            if (mListener != null) {
                CountlyUtil.recordEvent("12623");
                mListener.onCloudDeviceStatus(message);
            }
        } else if (TextUtils.equals(messageBean.type, "screen_cap")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            if (mListener != null) {
                CountlyUtil.recordEvent("12624");
                mListener.onCloudDeviceStatus(message);
            }
        } else if (TextUtils.equals(messageBean.type, "image_list")) {
            LogUtils.i(TAG, "cloud-file: " + message);

            // The reply reaches the image-list listener only when a player listener is also set
            // and the 3 s timer has not fired.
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
        } else if (TextUtils.equals(messageBean.type, "download_file")) {
            String saveFileResult = null;
            String event = "";
            LogUtils.e(TAG, "download-file: parse vide payload");
            try {
                JSONObject recvJsonObject = new JSONObject(message);
                event = recvJsonObject.optString("event", "");

                // Only download_file and create_file events pass this check.
                if (!"download_file".equals(event) && !"create_file".equals(event)) {
                    return;
                }
                String data = recvJsonObject.optString("data", "");

                // data可能是个JSONObject
                String filePath = "";
                try {
                    JSONObject dataJson = new JSONObject(data);
                    String nameStr = dataJson.optString("name", "");
                    String pathStr = dataJson.optString("path", "");
                    // For download_file the file is path + "/" + name, so "/sdcard/Movies" and
                    // "a.mp4" give "/sdcard/Movies/a.mp4". For create_file the data is rebuilt
                    // with only name and path.
                    if ("download_file".equals(event)) {
                        filePath = pathStr + "/" + nameStr;
                        fileName = filePath;
                    } else {
                        dataJson = new JSONObject();
                        dataJson.put("name", nameStr);
                        dataJson.put("path", pathStr);
                        data = dataJson.toString();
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
                if ("download_file".equals(event)) {
                    // Only download_file is acknowledged, on the ws server, with code 1000 and the
                    // file name.
                    if (mWebSocketManager != null) {
                        JSONObject ackJson = new JSONObject();
                        try {
                            ackJson.put("cid", mRequestManager.getCloudId());
                            ackJson.put("bid", mRequestManager.getAccessKeyId());
                            ackJson.put("code", 1000);
                            ackJson.put("type", "download_file");
                            ackJson.put("event", "ack");
                            ackJson.put("fileName", fileName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType
                                .TYPE_INSTANCE_WS_SERVER, ackJson.toString());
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
        } else if (TextUtils.equals(messageBean.type, "intent") ||
                TextUtils.equals(messageBean.type, "clipboard") ||
                TextUtils.equals(messageBean.type, "gps") ||
                TextUtils.equals(messageBean.type, "update_view")) {
            LogUtils.i(TAG, "====onInputMessageWsServer=====" + message);
            CountlyUtil.recordEvent("12904", getMessage("===receive WsMessage===" + message));

            if (mRequestManager == null) {
                return;
            }

            BaseWsMessage data = parseData(message);
            if (data != null && mListener != null) {
                // A reply to one of our sends: intent and update_view are removed from the resend
                // list, and a clipboard reply stops its timer.
                if (data instanceof ResponseWsMessage && mWsMessageManager != null) {
                    if ("intent".equals(data.type) || "update_view".equals(data.type)) {
                        mWsMessageManager.removeSendWsMessage(true, data.mid);
                    } else if ("clipboard".equals(data.type)) {
                        mWsMessageManager.cancelCountDownTimer(true, data.mid);
                    }

                } else {
                    // An incoming intent is acknowledged to the server before the app receives its
                    // data.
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
        } else if (TextUtils.equals(messageBean.type, "android_share") ||
                TextUtils.equals(messageBean.type, "weixin_share") ||
                TextUtils.equals(messageBean.type, "qq_share") ||
                TextUtils.equals(messageBean.type, "weibo_share")) {
            processShareMessage(message);

        } else if (TextUtils.equals(messageBean.type, "switch_ime")) {
            parseSwitchIMEMessage(message);

        } else if ("sensor".equals(messageBean.type)) {
            processSensorSingle(message);

        } else if ("getSensorList".equals(messageBean.type)) {
            processSensorList(message);
        } else if (TextUtils.equals(messageBean.type, "screen")) {
            setScreenBrightness(message);
        } else {
            // Frames of any other type are tried as record commands.
            parseRecordMessage(message);
        }
    }

    /**
     * Runs after the IME list arrives. When the app asked for an IME type it switches to it,
     * unless switching is blocked, and in both cases it clears the request.
     */
    protected void checkClientImeType() {
        //检查指令，判断是否需要并且切换输入法
        if (mClientImeType.imeType == -1) {
            LogUtils.d(TAG, "client_ime_type->check client ime type when ws server connected: don`t need");
            return;
        }

        IMESwitchCallbackResult checkResult = switchIMECheck();
        if (checkResult != null) {
            LogUtils.d(TAG, "client_ime_type->end switch IME: " + checkResult.toCountlyString());
            CountlyUtil.recordEvent("12707", checkResult.toCountlyString());
            mClientImeType.imeType = -1;
            return;
        }

        int targetIMEType;

        // Example: a client type of 1 stores type 0, so toSwitchIME sends the local IME name; a
        // client type of 0 stores 1 and sends the instance IME name.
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

    /**
     * Takes each flat {...} object, one without nested braces, from a text containing "cmd" and
     * acts on its cmd: 0 marks the recorder prepared; 1 starts recording when audio permission is
     * granted, and otherwise asks the app; 2 stops; 3 logs and unmarks prepared.
     */
    protected void parseRecordMessage(String message) {
        if (TextUtils.isEmpty(message)) return;
        if (message.contains("cmd")) {
            // Example: in x{"cmd":2}y{"cmd":0} the pattern finds two objects, handled in order.
            String flatObjectRegex = "\\{([^}])*\\}";
            Pattern pattern = Pattern.compile(flatObjectRegex);
            Matcher matcher = pattern.matcher(message);
            while (matcher.find()) {
                try {
                    RecordCmdResult recordCmdResult = JSON.parseObject(matcher.group(), RecordCmdResult.class);
                    if (recordCmdResult.getCmd() == 0) {
                        RecordHelper.getInstance().setPrepared(true);
                    }
                    if (recordCmdResult.getCmd() == 1) {
                        // Kept so handlePermissionResult or startRecord() can start recording once
                        // permission is given.
                        mRecordResult = recordCmdResult;
                        if (RecordHelper.isPermissionAllowed(getContext())) {
                            startRecord(recordCmdResult);
                        } else {
                            if (mListener != null) {
                                mListener.onPermissionNotGranted(Manifest.permission.RECORD_AUDIO);
                            }
                        }
                    }
                    if (recordCmdResult.getCmd() == 2) {
                        RecordHelper.getInstance().stop();
                    }
                    if (recordCmdResult.getCmd() == 3) {
                        LogUtils.e(TAG, "====RecordMessage Err=====" + recordCmdResult.getMsg());
                        RecordHelper.getInstance().setPrepared(false);
                    }
                } catch (Exception e) {
                    CountlyUtil.recordErrorEvent("parseRecordMessage err: " + message);
                }
            }
        }
    }

    /**
     * Sends the IME name for the current type, the instance IME for 1 and the local IME otherwise,
     * and starts the ack timer. Without a connected ws server it fails at once with code 1003.
     */
    protected void toSwitchIME() {
        WebSocketManager.WebSocketType webSocketType = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;

        boolean hasWebSocketManager = mWebSocketManager != null;
        boolean isWsServerConnected = hasWebSocketManager && mWebSocketManager.isConnect(webSocketType);

        if (hasWebSocketManager && isWsServerConnected) {
            IMESwitchMessage imeSwitchMessage = new IMESwitchMessage();
            int currentIMEType = mIMEConfig.getCurrentIMEType();
            String imeName = currentIMEType == 1 ? mIMEConfig.getInstanceIMEName() : mIMEConfig.getLocalIMEName();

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
                    .append(!hasWebSocketManager)
                    .append("; ").append("ws server connected: ").append(isWsServerConnected).toString();

            switchIMECallback(callbackResult);
        }
    }

    /**
     * The IME manager and the hidden field report to the same listener.
     */
    private void initKeyboardListener() {
        mHmIMEManager.setKeyBoardListener(hmKeyBoardListener);
        mHideView.setKeyBoardListener(hmKeyBoardListener);
    }

    /**
     * Returns false when no channel could take "IME:StopIM": the data-channel device is missing,
     * or the input socket is not connected.
     */
    protected boolean sendStopIME(){
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()){
            final HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmInput != null){
                hmInput.send("IME:StopIM", true);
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
        // Keeps the activity's soft keyboard hidden unless it is requested. This fails with a log
        // when the context is not an Activity.
        try {
            ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {

            LogUtils.e(TAG, "键盘报错:" + e.getMessage());
            e.printStackTrace();
        }
        mHideView = new HmcpHideEditText(context);
        mHideView.setTextColor(Color.TRANSPARENT);
        mHideView.setBackgroundColor(Color.TRANSPARENT);
        // At x = -300 and 200 wide, the field spans -300..-100, off the left edge, while staying
        // focusable.
        mHideView.setX(-300);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 100);
        mHideView.setLayoutParams(layoutParams);

        // The handler is created here, so its looper is the one of the thread that runs the
        // constructor.
        mHandler = new Handler();

        mHideView.setFocusable(true);
        mHideView.setFocusableInTouchMode(true);
        // Stops the IME from switching to its full-screen extract editor, so the video stays
        // visible.
        mHideView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        mHideView.setOnHmKeyListener(new HmcpHideEditText.OnHmKeyListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {

                // Back, home and menu are left to the system.
                if (interceptKey(keyCode)) {
                    return false;
                }

                // Only DEL and ENTER are sent as keys by this listener; other keys return false
                // here and are not sent by it.
                if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {

                        // While DEL is held, the text shrink it causes is not sent a second time
                        // by the TextWatcher.
                        isDelListen = false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        sendKeyboardEvent(KEYBOARD_DOWN, KeyMapUtil.KEYCODE_ENTER_PRIVILIN);
                        return false;
                    }
                    // A key with no mapping, where the result is 0, is sent in the gamepad form
                    // with its Android key name.
                    int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                    if (passKey != 0) {

                        sendKeyboardEvent(KEYBOARD_DOWN, passKey);
                    } else {
                        sendKeyboardEvent(KEYBOARD_DOWN_FLAG, KeyEvent.keyCodeToString(event.getKeyCode()));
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

                        sendKeyboardEvent(KEYBOARD_UP, KeyMapUtil.KEYCODE_ENTER_PRIVILIN);
                        return false;
                    }

                    int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
                    if (passKey != 0) {

                        sendKeyboardEvent(KEYBOARD_UP, passKey);
                    } else {
                        sendKeyboardEvent(KEYBOARD_UP_FLAG, KeyEvent.keyCodeToString(event.getKeyCode()));
                    }
                    return false;
                }
                return false;
            }
        });

        mHideView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence enterStr, int start, int lengthBefore, int lengthOfChanged) {
                LogUtils.e(TAG, "键盘 EditText监听 onTextChanged:" + enterStr + "; start:" + start + "; before:" + lengthBefore + "; count:" + lengthOfChanged);
                int lengthChange = lengthOfChanged - lengthBefore;
                try {
                    if (lengthChange > 0) {
                        // Example: "ab" becoming "abc" gives start 2, before 0 and count 1, so the
                        // added text is subSequence(2, 3) = "c".
                        CharSequence addedText = enterStr.subSequence(start + lengthBefore, start + lengthOfChanged);
                        LogUtils.i(TAG, "键盘 新增文字：" + addedText);
                        if (TextUtils.equals(addedText, "\n")) {
                            LogUtils.i(TAG, "键盘 新增回车");
                            sendKeyboardEvent(KEYBOARD_DOWN, KeyMapUtil.KEYCODE_ENTER_PRIVILIN);
                            sendKeyboardEvent(KEYBOARD_UP, KeyMapUtil.KEYCODE_ENTER_PRIVILIN);
                            return;
                        }
                        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                            final HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                            if (hmInput != null) {
                                hmInput.send("textIM:" + addedText, true);
                            }else {
                                LogUtils.i(TAG, "DataChannel Input==send failed");
                            }
                        } else {
                            if (mWebSocketManager != null && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "textIM:" + addedText);
                            }
                        }
                    }

                    // One DEL is sent per shrink, however many characters went.
                    if (lengthChange < 0 && isDelListen && mHmIMEManager.isShowInput()) {
                        LogUtils.i(TAG, "键盘监听文字减少，发送删除键");
                        sendKeyboardEvent(KEYBOARD_DOWN, KeyMapUtil.KEYCODE_DEL_PRIVILIN);
                        sendKeyboardEvent(KEYBOARD_UP, KeyMapUtil.KEYCODE_DEL_PRIVILIN);
                    }

                    // The retyped character goes over the websocket only, while the DEL goes
                    // through sendKeyboardEvent's channel choice.
                    if (lengthChange == 0 && lengthOfChanged > 0) {
                        sendKeyboardEvent(KEYBOARD_DOWN, KeyMapUtil.KEYCODE_DEL_PRIVILIN);
                        sendKeyboardEvent(KEYBOARD_UP, KeyMapUtil.KEYCODE_DEL_PRIVILIN);
                        char lastChar = enterStr.toString().charAt(enterStr.length() - 1);
                        LogUtils.e(TAG, "键盘 EditText监听" + " ; sadd:" + lastChar);
                        mHandler.postDelayed(() -> {
                            if (mWebSocketManager != null && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE,"textIM:"+lastChar);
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

        // An action without a key event, from the IME's action button, sends ENTER down and up and
        // is consumed. One that has a key event returns false.
        mHideView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.e(TAG, "键盘onKey onEditorAction:actionId" + ":" + actionId);
                if (event != null) {
                    LogUtils.e(TAG, "键盘onKey onEditorAction:" + event.getKeyCode());
                    return false;
                } else {
                    sendKeyboardEvent(KEYBOARD_DOWN, KeyMapUtil.KEYCODE_ENTER_PRIVILIN);
                    sendKeyboardEvent(KEYBOARD_UP, KeyMapUtil.KEYCODE_ENTER_PRIVILIN);
                }
                return true;
            }
        });
        addView(mHideView);
    }

    /**
     * Tells the download proxy that the keep-alive time is up.
     */
    protected void keepAliveTimeUp(Message message) {
        LogUtils.d(TAG, "download-file: keep alive time up");
        CountlyUtil.recordEvent("12636");
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(message.payload);
        int code = jsonObject.getInteger("code");
        mDownloadTaskProxy.keepAliveTimeUp();
    }

    /**
     * Checks in order: a listener is set, the file has a name and path, no upload is running, URLs
     * were received, and the token is still valid. An expired token parks the file, asks for fresh
     * URLs through OP 11 and starts the 30 s hang-up timer, and checkHangUpTask resumes the upload
     * when the URLs come.
     */
    private void internalUpload(CloudFile file) {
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

        if (mCloudFileManager.isRunning(CloudOperation.UPLOAD)) {
            String msg;
            // A running task whose upload socket dropped gets a different message from a task that
            // is simply busy.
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
        // When the manager reports onHangUp(true), the file is parked the same way after the
        // running upload is cancelled.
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
                    // Example: path "/data/", name "a.txt" and msg "io" give "/data/a.txt[io]";
                    // the path is joined to the name without adding a separator.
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

    /**
     * Follows internalUpload, except for the path: a missing path becomes
     * DownloadTask.DOWNLOAD_FILE_PATH, and a given one gets a trailing separator and is created
     * when missing. A failure to create it ends with an error callback.
     */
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

        if (TextUtils.isEmpty(file.getPath())) {
            file.setPath(DownloadTask.DOWNLOAD_FILE_PATH);
        } else {
            try {
                // normalize the path and create the directory if it is missing
                if (!file.getPath().endsWith(File.separator)) {
                    file.setPath(file.getPath() + File.separator);
                }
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
                CountlyUtil.recordEvent("12617", "download task is hang up");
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
     * Each callback* helper records its own upload or download event and then forwards to the app
     * listener when one is set.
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

    private void internalCancelDownload() {
        mCloudFileManager.cancel(CloudOperation.DOWNLOAD);

    }

    /**
     * Replaces any running timer of the same operation with a new 30 s one.
     */
    private void startHangUpTimer(CloudOperation operation) {
        cancelHangUpTimer(operation);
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

    private void cancelHangUpTimer(CloudOperation operation) {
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
     * Serializes the share frame again with fastjson and passes it to the app; a frame that does
     * not parse is reported.
     */
    private void processShareMessage(String message) {
        try {
            LogUtils.i(TAG, "cloud-file: request share message:" + message);
            com.alibaba.fastjson.JSONObject shareFile = com.alibaba.fastjson.JSONObject.parseObject(message);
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


    /**
     * Replaces any earlier image-list timer with a new 3 s one.
     */
    private void startRequestImageListTimer() {
        cancelRequestImageListTimer();
        mRequestImageListTimer = new RequestImageListCountDown();
        mRequestImageListTimer.startTimeCountDown(3 * 1000L, null);
        CountlyUtil.recordEvent("12617", "request image list timer start, count_down_time:3000");
    }

    protected void cancelRequestImageListTimer() {
        if (mRequestImageListTimer != null) {
            CountlyUtil.recordEvent("12617", "request image list timer cancel");
            mRequestImageListTimer.cancelTimeCountDown();
        }
        mRequestImageListTimer = null;

    }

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
                mListener.onPermissionNotGranted(key);
            } else {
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

        // A set UI listener takes the error in place of the player listener.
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
        // Hides the keyboard only while the hidden field has focus.
        if (null != mHideView) {
            if (mHideView.isFocused()) {
                mHmIMEManager.hideInput();
            }
        }
    }

    /**
     * 解析切换输入法的消息
     *
     * @param payload 消息内容
     */
    private void parseSwitchIMEMessage(String payload) {
        // Every switch_ime frame first cancels the ack timer. "ime_list" stores the list, reports
        // support and runs checkClientImeType. Other frames are switch results: code "1" is
        // success, and any other code fails with the server's code and message.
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
        boolean isSwitchToInstanceIME = IMEConfig.INSTANCE_IME_NAME.equals(imeSwitchMessage.getEvent());


        if ("1".equals(imeSwitchMessage.getCode())) { //切换成功
            result.result = 1;
            // On success over the RTC data channel to an IME other than the instance one, the
            // local keyboard is hidden.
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
        // The current type is set after the callback, from the event name, whether or not the
        // switch succeeded.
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
                sendKeyboardEvent(KEYBOARD_DOWN, keyId);
                sendKeyboardEvent(KEYBOARD_UP, keyId);
                break;
            default:
                break;
        }
    }

    /**
     * Same as the two-argument form with "" as the value.
     */
    protected String getMetaInfoByKey(String key) {
        LogUtils.i(TAG, "==getMetaInfoByKey====" + key);
        return getMetaInfoByKey(key, "");
    }

    /**
     * Looks the key up in the server's meta infos and passes the result, with value, through
     * StringUtils.replaceString. Without meta infos only prompt_network_unavailable has a local
     * text. A missing text is reported as an error, except for bw_check_large_file_url.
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
     * The payload's text wins; the meta text is used only when the payload text is empty.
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
            return getMetaInfoByKey("toast_wait_choose", commonPayload.data.index + "");
        } else {//包含WaitTotalNum字段，根据WaitTotalNum取文案
            String bookMsg = getMetaInfoByKey("toast_wait_choose_total_num", commonPayload.data.index + "");
            return StringUtils.replaceString(bookMsg, String.valueOf(commonPayload.data.waitTotalNum));
        }

    }

    protected boolean interceptKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU;
    }

    /**
     * Runs before a resolution switch when it is enabled. A connected access socket with a healthy
     * heartbeat is left alone, and so is one still connecting; otherwise the request manager drops
     * access and reconnects with OPTYPE_REFRESH.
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
        boolean isAccessHearBeatNormal = mWebSocketManager.isHeartBeatNormal(WebSocketType.TYPE_ACCESS);
        if (isAccessConnected && isAccessHearBeatNormal) {
            LogUtils.d(TAG, "check-access-state: access connection is normal state");
            return;
        }

        boolean isConnecting = mRequestManager != null && mRequestManager.isAccessConnecting;
        if (!isAccessConnected && isConnecting) {
            LogUtils.d(TAG, "check-access-state: access is connecting");
            return;
        }
        if (mRequestManager != null) {
            mRequestManager.dis2Access();
            mRequestManager.connect2Access(HmcpRequestManager.OPTYPE_REFRESH, false);
            LogUtils.d(TAG, "check-access-state: reconnect access");
        } else {
            LogUtils.d(TAG, "check-access-state: reconnect access fail, cause RequestManager is null");
        }
    }

    /**
     * With ack 0 the payload goes to the app, and a JSON payload with status 200 also reports a
     * virtual gamepad. A non-zero ack confirms one of our sends, which leaves the resend list.
     */
    public void forwardMessageToApplication(Message message) {
        LogUtils.i(TAG, "forwardMessageToApplication==ack==> " + message.ack);
        if (message.ack == 0) {
            LogUtils.i(TAG, "notify application");
            if (mListener != null) {
                mListener.onMessage(message.payload);
            }
            if (JsonUtil.isJsonObject(message.payload)) {
                try {
                    JSONObject data = new JSONObject(message.payload);
                    int status = data.optInt("status", 0);
                    if (status == INPUT_STATUS_VIRTUAL_GAMEPAD_CONNECTED) {
                        sendInputDevice(INPUT_DEVICE_VIRTUAL_GAMEPAD, INPUT_DEVICE_OPERATION_TYPE_VIRTUAL_TOUCH);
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

    /**
     * Reports only a change of device; without a listener the device is not recorded, so it is
     * reported once a listener is present.
     */
    protected void sendInputDevice(int deviceType, int dataType) {
        LogUtils.d(TAG, "sendInputDevice: " + deviceType + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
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

    /**
     * While TRANSFER is the current channel the message is sent as TRANSFER, whatever type the
     * caller gave.
     */
    protected void sendAccessMSG(String msg, String cid, String uid, MessageType type, OnSendMessageListener l) {
        LogUtils.d(TAG, "mMessageType:" + mMessageType + ",mIsNotifyConnected:" + mIsNotifyConnected);
        if (MessageType.TRANSFER == mMessageType) {
            type = MessageType.TRANSFER;
        }
        mMessageManager.sendMessage(msg, cid, uid, type, l);
    }

    @Override
    public TransferHelper getTransferDelegate() {
        if (mRequestManager != null && mRequestManager.getTransferOpen()) {
            return getTransferDelegateInternal();
        }
        return null;
    }

    /**
     * getTransferDelegateInternal creates the helper when it is missing, so calling this creates
     * one before disconnecting it.
     */
    public void stopTransfer() {
        if (getTransferDelegateInternal() != null) {
            getTransferDelegateInternal().disconnectInternal();
        }
    }

    /**
     * Builds the helper once, bound to this view and to the shared socket manager.
     */
    public TransferHelper getTransferDelegateInternal() {
        if (mTransferHelper == null) {
            mTransferHelper = new TransferHelper(mAppContext);
            mTransferHelper.setVideoView(this);
            mTransferHelper.setWebSocketManager(mWebSocketManager);
        }
        return mTransferHelper;
    }

    /**
     * Takes the "data" string of a system-notify payload and handles it as coming from the access
     * link.
     */
    protected void doHmSysConfigNotify(String payloadStr) {
        LogUtils.d(TAG, "payloadStr:" + payloadStr);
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

    /**
     * Called for request result -1. It reports "disconnected" only while no cli is known.
     */
    public void accessDisconnect() {
        if (TextUtils.isEmpty(mCli)) {
            sendSysNotify("disconnected");
        }
    }

    /**
     * Caches each notify for 60 s under "<link>,<socketId>,<status>" and looks up a cached
     * "disconnected" for the same link and socket. A "disconnected" from the transfer link
     * switches to PAY_TYPE and reports it. A "connected" after a cached "disconnected" is ignored.
     */
    public void doCli(final String fromLink, final String hmSysConfigNotify) {
        LogUtils.d(TAG, "hmSysConfigNotify:" + hmSysConfigNotify);

        if (!TextUtils.isEmpty(hmSysConfigNotify)) {
            HmSysNotify hmSysNotify = JsonUtil.fromJson(
                    hmSysConfigNotify, HmSysNotify.class);

            if (hmSysNotify != null) {

                HmSysNotify cacheHmSysNotify = CacheUtil.get(fromLink + ","
                        + hmSysNotify.getSocketId() + ",disconnected", HmSysNotify.class);

                String cacheNotifyStatus = null;
                if (null != cacheHmSysNotify) {
                    cacheNotifyStatus = cacheHmSysNotify.getHm_sys_config_notify();
                }

                String currentNotifyStatus = hmSysNotify.getHm_sys_config_notify();

                String newCli = hmSysNotify.getCli();
                // TextUtils.equals is true here only when both values are null or both are "". The
                // status is then recorded and, unless the view waits for OP 5, reported after
                // switching to PAY_TYPE.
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
                String key = fromLink + "," + hmSysNotify.getSocketId();
                long timeout = 60 * 1000;


                CacheUtil.put(key + "," + hmSysNotify.getHm_sys_config_notify(), hmSysNotify, timeout);

                if ("disconnected".equals(currentNotifyStatus)) {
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

    /**
     * Reports a connection change once per edge: repeated "connected" calls record one event until
     * a "disconnected" flips the flags, and the same holds the other way round. Other status words
     * do nothing.
     */
    public void sendSysNotify(String status) {
        LogUtils.d(TAG, "status:" + status + ",mIsNotifyConnected:" + mIsNotifyConnected + ",mIsNotifyDisConnected:" + mIsNotifyDisConnected);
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

    /**
     * For APK_TYPE_POOL_NON_BINTANG a held "connected" is released once OP 5 or OP 62 arrives;
     * other types leave the wait flag as it is.
     */
    protected void notifyAfterOP5(int apkType) {
        LogUtils.d(TAG, "apkType:" + apkType + ",mIsNotifyConnectedWaitOP5:" + mIsNotifyConnectedWaitOP5);
        if (APK_TYPE_POOL_NON_BINTANG == apkType) {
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

    /**
     * Needs a socket manager and a non-empty URL. It creates the helper on first use and connects
     * with it as the transfer handler.
     */
    protected void connectTransferServer(String socketUrl) {
        LogUtils.i(TAG, "==== connect Transfer Server ====");
        if (mWebSocketManager != null && !TextUtils.isEmpty(socketUrl)) {
            if (null == mTransferHelper) {
                getTransferDelegateInternal();
            }
            mWebSocketManager.connect2Transfer(socketUrl, mTransferHelper);
        }
    }

    /**
     * Reads data.data as a level. A negative level gives -1, the window value for no brightness
     * override; otherwise level / 255, so 128 gives about 0.502.
     */
    protected void setScreenBrightness(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        try {
            com.alibaba.fastjson.JSONObject messageJson = com.alibaba.fastjson.JSONObject.parseObject(msg);
            com.alibaba.fastjson.JSONObject dataJson = messageJson.getJSONObject("data");
            int currentLevel = dataJson.getIntValue("data");
            float currentBrightness = currentLevel < 0 ? -1 : currentLevel / 255F;
            setScreenBrightness(currentBrightness);
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("screen message format is error:" + e.getLocalizedMessage());
            LogUtils.i(TAG, "setScreenBrightness：" + e.getLocalizedMessage());
        }
    }

    /**
     * Applies to the window of the cached activity, which is fetched from HmIMEManager on first
     * use.
     */
    protected void setScreenBrightness(float brightness) {
        try {
            if (null == mScreenActivity) {
                mScreenActivity = HmIMEManager.getGlobleActivity();
            }
            if (null != mScreenActivity) {
                Window window = mScreenActivity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = brightness;
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "setScreenBrightness error：" + e.getLocalizedMessage());
        }
    }

    /**
     * Does nothing in this class. onInputMessage and the keyboard-hide listener call it.
     */
    protected void setScreenOrientationForKeyboard(ScreenOrientation screenOrientation) {
    }

    protected void handleSpecialBundle(Bundle bundle) {

    }

    /**
     * ORs the flag bits into scene; a negative value is ignored.
     */
    protected void addScene(long buriedSceneState) {
        if (buriedSceneState < 0) {
            return;
        }
        scene |= buriedSceneState;
        LogUtils.d(TAG, "handle scene->: add : " + buriedSceneState);
    }

    /**
     * Clears the bits only when all of them are set, using XOR. Removing 1 from 3 leaves 2, while
     * removing 4 from 3 does nothing.
     */
    protected void removeScene(long buriedSceneState) {
        if (buriedSceneState < 0) {
            return;
        }
        if (!queryScene(buriedSceneState)) {
            return;
        }
        scene ^= buriedSceneState;
        LogUtils.d(TAG, "handle scene->: remove : " + scene);
    }

    /**
     * True when every bit of the flag is set. With scene 3, flag 1 gives true and flag 4 gives
     * false.
     */
    protected boolean queryScene(long buriedSceneState) {
        if (buriedSceneState < 0) {
            return false;
        }
        boolean result = (scene & buriedSceneState) == buriedSceneState;
        LogUtils.d(TAG, "handle scene->: query : " + result + ", result: " + result + ",scene=" + scene);
        return result;
    }

    @Override
    public void onDestroy() {
        stopPlaying("destroy", mRequestManager != null && !mRequestManager.isStopPlay);
        if (mHideView != null) {
            mHideView.release();
        }
        if (mFrameDataProxy != null) {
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

        HmcpManager.release();
        CloudFileManager.release();
        PingManager.getInstance().release();
        HmcpRequest.release();
        CountDownUtil.cancelAll();
        ScreenShotManager.release();
        HmDataChannelManager.release();
    }

    // ------------------------------------------------------------------ what both views do alike
    // The RTC and RTMP views only differ in how a stream is opened (startStream/stopStream), what
    // its URL is, how its delay is read and which CloudPlayInfo they keep.

    /** Opens the stream of an address object in the view's renderer or player. */
    protected abstract void startStream(PlayStreamPayloadData data);

    /**
     * Closes what startStream opened. pauseGame and stopPlaying call it, including when no stream
     * was started.
     */
    protected abstract void stopStream();

    /** The view's CloudPlayInfo; called once, from the constructor. */
    protected CloudPlayInfo newCloudPlayInfo() {
        return new CloudPlayInfo();
    }

    /**
     * These are passed to the request manager by the next requestPlay or controlInternal. userId
     * also serves as the uid of outgoing messages.
     */
    protected UserInfo mUserInfo;
    protected String mConfigInfo;
    protected IntentExtraData mExtraData;
    /**
     * Without it, a stream-type mismatch found by getSwitchStreamTypeResult is left as it is.
     */
    protected OnStreamTypeChangeListener mStreamTypeChangeListener;
    protected CloudPlayInfo mCloudPlayInfo;
    /** The bundle of the last play, and the address object (URLs) of the running session. */
    protected Bundle mPlayBundle;
    /**
     * null while no session runs. stopPlaying clears it, and the reconnect and transfer paths
     * return early when it is null.
     */
    protected PlayStreamPayloadData mPlayData;
    /**
     * Taken from the play bundle. "WEBRTC" selects the RTC resolution list, and any other value
     * the RTMP list.
     */
    protected String mStreamType;
    protected List<TipsInfo> mTipsInfo;
    protected List<IntroImageInfo> mIntroImageInfos;
    protected Map<String, List<ResolutionInfo>> mResolutionMap;
    /** Resolution id playing now, and the one last asked for by onSwitchResolution. */
    protected String mResolutionId;
    protected String mSetResolutionId;
    protected ButtonMappings mButtonMappings;
    /**
     * setButtonMappingMode range-checks it before it is stored.
     */
    protected int mButtonMappingMode;
    protected boolean isLoadingShow;
    /**
     * Sent with the play request as is_change_stream_type.
     */
    protected boolean isChangeStream;
    /**
     * Receives the pin from OP 52.
     */
    protected OnContronListener mPinCodeListener;
    /** The listeners given to contronPlay, startLiving and stopLiving: OP 54, 51 and 53 reach them. */
    protected OnContronListener mContronListener;
    protected OnLivingListener mStartLivingListener;
    protected OnLivingListener mStopLivingListener;
    /** Which socket the pending OP 11 refresh is for (REFRESH_STOKEN_TYPE_*). */
    protected int mRefreshType = REFRESH_STOKEN_TYPE_INPUT_URL;

    /** Samples the stream delay once a second while playing, for the delay report. */
    private final Runnable mDelayReportTask = new Runnable() {
        @Override
        public void run() {
            // Read once into a local because stopReportClockDiffLatency can null the field. The
            // task posts itself again only while playing, so it ends on its own after playback
            // stops.
            VideoViewDelayReportManager manager = videoViewDelayReportManager;
            if (manager != null && isPlaying()) {
                manager.sendDelayInfo(getClockDiffVideoLatencyInfo());
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * One WebSocketManager is shared by the message, ws-message and sensor managers and by the
     * play info, and stopPlaying disconnects it.
     */
    private void initManagers(Context context) {
        WebSocketManager webSocketManager = new WebSocketManager(mAppContext);
        mWebSocketManager = webSocketManager;
        mMessageManager = new MessageManager(mAppContext, webSocketManager);
        mWsMessageManager = new WsMessageManager(mAppContext, webSocketManager);
        mHmSensorManager = HmSensorManager.newInstance(context, webSocketManager);
        mFrameDataProxy = new FrameDataProxy();
        mCloudPlayInfo = newCloudPlayInfo();
        mCloudPlayInfo.setWebSocketManager(webSocketManager);
    }

    /** Starts the session: the request manager fetches config (108), then the cloud service (211). */
    private void requestPlay(Bundle bundle) {
        mPlayBundle = bundle;
        mStreamType = bundle.getString(STREAM_TYPE);
        ScreenOrientation orientation = (ScreenOrientation) bundle.getSerializable("orientation");
        // Landscape is used when the bundle names no orientation.
        setOrientationInit(orientation == null ? ScreenOrientation.LANDSCAPE : orientation);
        mPlayerState = STATE_DEFAULT;
        isFirstFrameArrived = false;
        // The request manager is a singleton, bound to this view and the current listener again on
        // each play.
        mRequestManager = HmcpRequest.getInstance(mAppContext);
        mRequestManager.setHmcpSaasRequestListener(this);
        mRequestManager.setHmcpPlayerListener(mListener);
        mRequestManager.setWebSocketManager(mWebSocketManager);
        if (mUserInfo != null) {
            mRequestManager.setUserInfo(mUserInfo);
        }
        mRequestManager.setConfigInfo(mConfigInfo);
        mRequestManager.setExtraData(mExtraData);
        // The bundle's speed is replaced by its clamped value before the request.
        bundle.putInt(INTERNET_SPEED, getValidSpeed(bundle));
        bundle.putBoolean("is_change_stream_type", isChangeStream);
        specialPlayRequest(bundle);
        mRequestManager.requestData(bundle);
    }

    @Override
    public void onResponse(int result, String msg) {
        LogUtils.d(TAG, "onResponse: " + result + ", " + msg);
        switch (result) {
            case -1:
                accessDisconnect();
                break;
            case 3:
                UiMessageSend(OPERATION_STATE_CHANGE_REASON, msg);
                break;
            case 4:
                // config done for a stream-type switch: reconnect access and play the new address
                if (switchStreamTypeData != null) {
                    mRequestManager.isStopPlay = false;
                    mRequestManager.connect2Access(HmcpRequestManager.OPTYPE_NORMAL, false);
                    playPreparation(switchStreamTypeData.apkType, switchStreamTypeData.playData);
                    continueDownloadTask(switchStreamTypeData.downloadTransferData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetCloudServiceSuccess(String cid, boolean hasError, String msg, int opType) {
        // msg is the resolution id after 211 (OPTYPE_V2); after a switch the asked-for one applies
        mCloudPlayInfo.isGetCloudServiceSuccess = true;
        if (opType == HmcpRequestManager.OPTYPE_V2 && !TextUtils.isEmpty(msg)) {
            mResolutionId = msg;
        } else if (opType == HmcpRequestManager.OPTYPE_RESOLUTION) {
            mResolutionId = mSetResolutionId;
        }
        // The download proxy uses this cid for its files.
        mDownloadTaskProxy.setCid(cid);
    }

    @Override
    public void waitStreamUrl(String url) {
        LogUtils.d(TAG, "waitStreamUrl: " + url);
    }

    @Override
    public void playPreparation(int apkType, PlayStreamPayloadData info) {
        currentApkType = apkType;
        if (info == null) {
            return;
        }
        mPlayData = info;
        mCloudPlayInfo.isGetStreamUrlSuccess = true;
        connectInstanceSocket(REFRESH_STOKEN_TYPE_INPUT_URL);
        connectInstanceSocket(REFRESH_STOKEN_TYPE_SCREEN_URL);
        if (mRequestManager != null && mRequestManager.getTransferOpen()) {
            connectTransferServer(info.transferUrl);
        }
        mDownloadTaskProxy.setUrl(info.fileUrl);
        startPlay();
    }

    @Override
    public void showRetryPrompt(String title, String errorCode, String errorMessage) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.getErrorMap().put("errorCode", errorCode == null ? "" : errorCode);
        errorInfo.getErrorMap().put("errorMsg", errorMessage == null ? "" : errorMessage);
        errorInfo.getErrorMap().put("title", getMetaInfoByKey(title));
        callbackHmcpError(errorInfo, OPERATION_HMCP_ERROR);
    }

    /** A frame of the access socket: an ack, a message of the game, or a system operation. */
    @Override
    public void handleMessage(String val) {
        Message message;
        com.alibaba.fastjson.JSONObject payload;
        try {
            message = JSON.parseObject(val, Message.class);
            // Acks and non-system messages go to forwardMessageToApplication. Only a system
            // message with ack 0 is decoded as an operation.
            if (message.ack != 0 || message.type != MessageType.SYSTEM_TYPE.ordinal()) {
                forwardMessageToApplication(message);
                return;
            }
            payload = com.alibaba.fastjson.JSONObject.parseObject(message.payload);
        } catch (Exception e) {
            LogUtils.e(TAG, "handleMessage: not a message: " + val);
            return;
        }
        int operation = payload.getIntValue("operation");
        String data = payload.getString("data");
        switch (operation) {
            case OPERATION_STREAM_URL:
            case OPERATION_STREAM_URL_PRE:
                // OP 5 and OP 62 both stamp the URL time, leave the queue scene, release a held
                // sys notify and play the address. The app then gets the stream URL with the
                // operation code.
                if (operation == OPERATION_STREAM_URL) {
                    isOperationStreamUrlReceived = true;
                    mCloudPlayInfo.isGetOperationFiveSuccess = true;
                } else {
                    isOperationStreamUrlPreReceived = true;
                }
                markWebSocketUrlTimeStamp();
                removeScene(SCENE_IN_QUEUE);
                notifyAfterOP5(currentApkType);
                playPreparation(currentApkType, payload.getObject("data", PlayStreamPayloadData.class));
                UiMessageSend(operation, getStreamUrl());
                break;
            case OPERATION_REFRESH_STOKEN:
                onStokenRefreshed(payload.getObject("data", PlayStreamPayloadData.class));
                break;
            case OPERATION_QUEUE:
                addScene(SCENE_IN_QUEUE);
                UiMessageSend(operation, getQueuePrompt(JSON.parseObject(message.payload, CommonPayload.class)));
                break;
            case OPERATION_WAITING:
            case OPERATION_INTERVAL_TIME:
                // Waiting and interval messages build their text with no fallback.
                UiMessageSend(operation, getIntervalTimePrompt(JSON.parseObject(message.payload, CommonPayload.class), ""));
                break;
            case OPERATION_KEEP_ALIVE_TIME_UP:
                keepAliveTimeUp(message);
                break;
            case OPERATION_PIN_CODE:
                if (mPinCodeListener != null) {
                    // The pin is read from data.pin, and the raw data string is passed along with
                    // it.
                    mPinCodeListener.pinCodeResult(true, payload.getJSONObject("data").getString("pin"), "", data);
                }
                break;
            case OPERATION_SYS_NOTIFY:
                doHmSysConfigNotify(message.payload);
                break;
            case OPERATION_START_LIVING:
                if (mStartLivingListener != null) {
                    mStartLivingListener.start(true, data);
                }
                UiMessageSend(operation, data);
                break;
            case OPERATION_STOP_LIVING:
                if (mStopLivingListener != null) {
                    mStopLivingListener.stop(true, data);
                }
                UiMessageSend(operation, data);
                break;
            case OPERATION_LOST_CONTRON:
                if (mContronListener != null) {
                    mContronListener.contronLost();
                }
                UiMessageSend(operation, data);
                break;
            default:
                UiMessageSend(operation, data);
                break;
        }
    }

    /** OP 11: fresh URLs for the session; the socket that asked reconnects with them. */
    private void onStokenRefreshed(PlayStreamPayloadData data) {
        if (data == null) {
            return;
        }
        mPlayData = data;
        // Fresh URLs reset the refresh count and the URL age, resume parked transfers, and
        // reconnect the socket whose refresh was asked for last.
        mRefreshStokenCount = 0;
        markWebSocketUrlTimeStamp();
        mDownloadTaskProxy.setUrl(data.fileUrl);
        checkHangUpTask();
        if (mRefreshType == REFRESH_STOKEN_TYPE_TRANSFER_URL) {
            connectTransferServer(data.transferUrl);
        } else {
            connectInstanceSocket(mRefreshType);
        }
    }

    /** Asks the server for fresh URLs (OP 11) on the access socket; the answer is OP 11 too. */
    protected void refreshStoken(int type, String reason, boolean isReconnect) {
        if (mRequestManager == null || mWebSocketManager == null) {
            return;
        }
        mRefreshType = type;
        // Counted before sending. onStokenRefreshed sets it back to 0 when the answer arrives.
        mRefreshStokenCount++;
        com.alibaba.fastjson.JSONObject payload = new com.alibaba.fastjson.JSONObject();
        payload.put("operation", OPERATION_REFRESH_STOKEN);
        payload.put("type", type);
        payload.put("reason", reason);
        Message message = new Message();
        message.from = mRequestManager.getCloudId();
        // Sent from the cloud id to "m_" + cloud id, so cid "c1" goes to "m_c1". The mid is "A"
        // followed by the current milliseconds.
        message.to = "m_" + message.from;
        message.mid = "A" + System.currentTimeMillis();
        message.uid = mUserInfo == null ? "" : mUserInfo.userId;
        message.type = MessageType.SYSTEM_TYPE.ordinal();
        message.payload = payload.toJSONString();
        LogUtils.d(TAG, "refreshStoken type=" + type + ", reason=" + reason + ", reconnect=" + isReconnect);
        mWebSocketManager.sendTextMessage(WebSocketType.TYPE_ACCESS, JSON.toJSONString(message));
    }

    /** Input socket (REFRESH_STOKEN_TYPE_INPUT_URL) or ws-server socket (REFRESH_STOKEN_TYPE_SCREEN_URL). */
    private void connectInstanceSocket(final int type) {
        PlayStreamPayloadData data = mPlayData;
        if (data == null) {
            return;
        }
        final boolean input = type == REFRESH_STOKEN_TYPE_INPUT_URL;
        WebRtcInfo rtc = data.webRtcInfo;
        // URLs on the address itself win, and the WebRtcInfo copies are used only when those are
        // empty. With no URL nothing connects.
        String url = input ? data.inputUrl : data.screenUrl;
        if (TextUtils.isEmpty(url) && rtc != null) {
            url = input ? rtc.inputUrl : rtc.screenUrl;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebSocketManager.SimpleInstanceConnectionHandler handler = new WebSocketManager.SimpleInstanceConnectionHandler() {
            @Override
            public void onConnect(boolean reconnect) {
                if (input) {
                    mInstanceWsReconnectCount = 0;
                } else {
                    mInstanceReconnectCount = 0;
                    requestIMEList();
                    checkClientImeType();
                    mHmSensorManager.sendToGetSensorList();
                }
            }

            @Override
            public void onDisconnect(int code, String reason, boolean needReconnect) {
                // isNeedRefreshStoken counts the input socket as 1 and the ws server as 0
                int count = input ? ++mInstanceWsReconnectCount : ++mInstanceReconnectCount;
                LogUtils.d(TAG, (input ? "input" : "ws server") + " disconnected " + code + " " + reason + ", retry " + count);
                if (mPlayData == null) {
                    return;
                }
                // Example: the ws server drops with fresh URLs and a count below the limit, so a
                // new connect is tried 1 s later with the same URLs.
                if (isNeedRefreshStoken(input ? 1 : 0)) {
                    refreshStoken(type, (input ? "input " : "screen ") + "disconnected", true);
                } else {
                    mHandler.postDelayed(() -> connectInstanceSocket(type), 1000);
                }
            }

            @Override
            public void onHeartBeatSuccess() {
            }

            @Override
            public void onTextMessage(String payload) {
                // Input-socket text goes to onInputMessage, and ws-server text to
                // wsServerMessageDispatcher.
                if (input) {
                    onInputMessage(payload);
                } else {
                    wsServerMessageDispatcher(payload);
                }
            }

            @Override
            public void onFirstDiffClockSuccess(long clockDiffTime) {
            }

            @Override
            public void onClockDiffChange(long clockDiffTime, int pingpong) {
            }
        };
        if (input) {
            mWebSocketManager.connect2Instance(url, handler);
        } else {
            mWebSocketManager.connect2InstanceWsServer(url, handler);
        }
    }

    /** Called by the view when its renderer or player shows the first frame. */
    protected void onFirstFrame() {
        // Runs once per stream start; startPlay clears the guard.
        if (isFirstFrameArrived) {
            return;
        }
        isFirstFrameArrived = true;
        mPlayerState = STATE_PLAYING;
        mCloudPlayInfo.isFirstFrameArrival = true;
        mCloudPlayInfo.isTurnOnVideoSuccess = true;
        // The shot cover is hidden first, then the files are scanned, SEI is set up and delay
        // reporting starts. removeCallbacks before post keeps a single delay task queued.
        hideScreenShot();
        onInnerFirstFrameArrival();
        checkSeiData();
        startReportClockDiffLatency();
        mHandler.removeCallbacks(mDelayReportTask);
        mHandler.post(mDelayReportTask);
        UiMessageSend(STATE_PLAYING, getStreamUrl());
    }

    /** Called by the view when its stream fails. */
    protected void onStreamError(String reason) {
        // Logs the reason and passes it to the player listener as ErrorType.OTHER.
        LogUtils.e(TAG, "stream error: " + reason);
        if (mListener != null) {
            mListener.onError(ErrorType.OTHER, reason);
        }
    }

    /** Stops what the session runs here; stopService also releases the cloud instance (202). */
    private void stopPlaying(String reason, boolean stopService) {
        LogUtils.d(TAG, "stopPlaying: " + reason);
        // mPlayData is cleared first, so socket callbacks that fire during teardown return early
        // instead of reconnecting.
        mPlayData = null;
        mPlayerState = STATE_DEFAULT;
        stopStream();
        mHandler.removeCallbacks(mDelayReportTask);
        stopReportClockDiffLatency();
        if (mRequestManager != null) {
            // Without stopService the instance is kept and isStopPlay is set on the request
            // manager; onResponse(4) sets it back to false.
            if (stopService) {
                mRequestManager.stopCloudService();
            } else {
                mRequestManager.isStopPlay = true;
            }
        }
        // Stops resending on both message managers, closes transfer and sensors, then disconnects
        // the shared socket manager.
        mMessageManager.stopRetrySendMessage();
        mWsMessageManager.stopRetrySendWsMessage();
        if (mTransferHelper != null) {
            stopTransfer();
        }
        mHmSensorManager.stopAllSensors();
        mWebSocketManager.disconnect();
    }

    @Override
    public CloudPlayInfo getCloudPlayInfo() {
        return mCloudPlayInfo;
    }

    @Override
    public String getCloudPlayStatusCode() {
        return mCloudPlayInfo.toStatusCode();
    }

    @Override
    public VideoDelayInfo getReportDelayInfo() {
        // Copied into a local, so a concurrent stop cannot null it between the check and the call.
        VideoViewDelayReportManager manager = videoViewDelayReportManager;
        return manager == null ? null : manager.getReportDelayInfo();
    }

    @Override
    public int getVideoLatency() {
        // 0 when no delay info is available.
        VideoDelayInfo info = getClockDiffVideoLatencyInfo();
        return info == null ? 0 : (int) info.getDelayTime();
    }

    @Override
    public Bitmap getShortcut() {
        mScreenShotManager.setConfig(mScreenShotConfig);
        internalScreenShot();
        try {
            screenShotCompletionLatch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mScreenShotBitmap;
    }

    // lifecycle

    @Override
    public void play() {
        startPlay();
    }

    @Override
    public void playForTesting(PlayTestData playTestData) {
        LogUtils.d(TAG, "playForTesting: " + playTestData);
        startPlay();
    }

    @Override
    public void startPlay() {
        if (mPlayData != null && !isInterceptStreaming()) {
            isFirstFrameArrived = false;
            startStream(mPlayData);
        }
    }

    @Override
    public void startPlay(boolean resetProtocol) {
        startPlay();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        isBackground = false;
        setTransferBack(false);
        backToGame();
    }

    @Override
    public void onPause() {
        isBackground = true;
        setTransferBack(true);
        pauseGame();
    }

    @Override
    public void onStop() {
        showScreenShot();
    }

    @Override
    public void onRestart(int delay) {
        restartGame(delay);
    }

    @Override
    public void pauseGame() {
        stopStream();
        mPlayerState = STATE_DEFAULT;
    }

    @Override
    public void restartGame(int delay) {
        // delay is in milliseconds, posted on the view's handler.
        mHandler.postDelayed(this::startPlay, delay);
    }

    @Override
    public void backToGame() {
        startPlay();
    }

    @Override
    public void onExitGame() {
        release("exit game");
    }

    @Override
    public void stopAndDismiss(final Activity activity, int dismissMode) {
        release("stop and dismiss");
        if (activity != null) {
            mHandler.postDelayed(activity::finish, Math.max(dismissMode, 0));
        }
    }

    @Override
    public void reconnection() {
        if (mRequestManager != null) {
            mRequestManager.getCloudService(0, 1);
        }
    }

    @Override
    public void release() {
        release("release");
    }

    @Override
    public void release(String reason) {
        stopPlaying(reason, true);
    }

    @Override
    public void releaseNotStop() {
        pauseDownloadTask();
        stopPlaying("release not stop", false);
    }

    @Override
    public void setPlayerState(int state) {
        mPlayerState = state;
    }

    @Override
    public void entryQueue() {
        if (mRequestManager != null) {
            mRequestManager.getCloudService(1, 0);
        }
    }

    @Override
    public void exitQueue() {
        removeScene(SCENE_IN_QUEUE);
        release("exit queue");
        if (uiListener != null) {
            uiListener.onExitQueue();
        }
    }

    @Override
    public void disconnectWSTest() {
        mWebSocketManager.disconnect2Access();
    }

    // setters

    @Override
    public void setUserInfo(UserInfo info) {
        mUserInfo = info;
    }

    @Override
    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
    }

    @Override
    public void setExtraData(IntentExtraData extraData) {
        mExtraData = extraData;
    }

    @Override
    public void setUIListener(HmcpUIListener listener) {
        uiListener = listener;
    }

    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mListener = listener;
        if (mRequestManager != null) {
            mRequestManager.setHmcpPlayerListener(listener);
        }
    }

    @Override
    public HmcpPlayerListener getHmcpPlayerListener() {
        return mListener;
    }

    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
        mStreamTypeChangeListener = listener;
    }

    @Override
    public void setButtonMapping(ButtonMappings mapping) {
        mButtonMappings = mapping;
    }

    @Override
    public boolean setButtonMappingMode(int buttonMappingMode) {
        if (buttonMappingMode < ButtonMappingUtil.JOY_KEYMAPPING || buttonMappingMode > ButtonMappingUtil.KEYBOARD_KEYMAPPING) {
            return false;
        }
        mButtonMappingMode = buttonMappingMode;
        return true;
    }

    @Override
    public void setLoadingShow(boolean loadingShow) {
        isLoadingShow = loadingShow;
    }

    @Override
    public boolean isLoadingShow() {
        return isLoadingShow;
    }

    @Override
    public void setHmFrameCallback(HmFrameCallback hmFrameCallback) {
        mHmFrameCallback = hmFrameCallback;
        mFrameDataProxy.setHmFrameCallback(hmFrameCallback);
    }

    @Override
    public void setHmStreamerIPCallback(HmStreamerIPCallback hmStreamerIPCallback) {
        mHmStreamerIPCallback = hmStreamerIPCallback;
    }

    @Override
    public void setSeiListener(ISeiListener seiListener) {
        mSeiListener = seiListener;
        checkSeiData();
    }

    // stream-type switch

    /** Asks the server (226) which stream type the game has; a mismatch rebuilds the view. */
    @Override
    public void getSwitchStreamTypeResult() {
        if (mRequestManager == null) {
            return;
        }
        mRequestManager.getSwitchStreamTypeRequest(result -> {
            // Any type other than "WEBRTC" is treated as RTMP.
            String type = "WEBRTC".equals(result.streamType) ? "WEBRTC" : "RTMP";
            mCloudPlayInfo.isMatchStreamType = type.equals(mStreamType);
            if (mCloudPlayInfo.isMatchStreamType || mStreamTypeChangeListener == null) {
                return;
            }
            // The RTC details are placed inside the address, so the new view receives them.
            if (result.addressInfo != null && result.webRtcInfo != null) {
                result.addressInfo.webRtcInfo = result.webRtcInfo;
            }
            changeStreamType(type, result.addressInfo);
        });
    }

    /** Hands the play data of another stream type to the listener, which rebuilds the view for it. */
    private void changeStreamType(String type, PlayStreamPayloadData playData) {
        SwitchStreamTypeData data = new SwitchStreamTypeData();
        // Cloud id, apk type, play info and IME type go along, so the new view continues the same
        // session.
        data.mCloudId = mRequestManager.getCloudId();
        data.type = type;
        data.apkType = currentApkType;
        data.playData = playData;
        data.cloudPlayInfo = mCloudPlayInfo;
        data.clientImeType = mClientImeType;
        mStreamTypeChangeListener.onChange(data);
    }

    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData data) {
        switchStreamTypeData = data;
        if (data.cloudPlayInfo != null) {
            mCloudPlayInfo.syncStatus(data.cloudPlayInfo);
        }
        if (data.clientImeType != null) {
            mClientImeType = data.clientImeType;
        }
    }

    @Override
    public void setChangeStreamStatus(boolean isChangeStream) {
        this.isChangeStream = isChangeStream;
    }

    @Override
    public void changeStreamType(int streamType, PlayStreamPayloadData data) {
        // 1 means WEBRTC and any other value RTMP. A null address or the same type plays here;
        // another type is handed to the listener.
        String type = streamType == 1 ? "WEBRTC" : "RTMP";
        if (data == null || type.equals(mStreamType)) {
            playPreparation(currentApkType, data);
        } else {
            changeStreamType(type, data);
        }
    }

    // messages and input

    @Override
    public boolean sendMessage(String message, MessageType type, OnSendMessageListener listener) {
        // Needs a request manager, and the uid is "" without user info. It returns true once the
        // message is handed to the message manager, not once it is delivered.
        if (mRequestManager == null) {
            return false;
        }
        sendAccessMSG(message, mRequestManager.getCloudId(), mUserInfo == null ? "" : mUserInfo.userId, type, listener);
        return true;
    }

    @Override
    public boolean sendWsMessage(String msg, WsMessageType type, OnSendWsMessageListener listener) {
        if (mRequestManager == null) {
            return false;
        }
        mWsMessageManager.sendWsMessage(obtainWsMessage(type, mRequestManager.getCloudId(), mRequestManager.getAccessKeyId(), msg), type, listener);
        return true;
    }

    @Override
    public int resetInputTimer(boolean startInputTimer) {
        // Records the local operation time, and it returns 0 in every case.
        mWebSocketManager.setLastUserOperationTimestamp(System.currentTimeMillis());
        // the no-input countdown is the service's: it starts again on what comes over the input socket
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "resetInputTimer", false);
        return 0;
    }

    @Override
    public int resetInputTimer() {
        return resetInputTimer(false);
    }

    @Override
    public long getLastUserOperationTimestamp() {
        return mWebSocketManager.getLastUserOperationTimestamp();
    }

    @Override
    public void updateGameUID(Bundle bundle, OnUpdataGameUIDListener listener) {
        if (mRequestManager != null) {
            mRequestManager.updateGameUID(bundle, listener);
        }
    }

    @Override
    public void getPinCode(OnContronListener listener) {
        // The pin arrives later through OP 52, which passes it to this listener.
        mPinCodeListener = listener;
        if (mRequestManager != null) {
            mRequestManager.requestPinCode(mRequestManager.getCloudId(), listener);
        }
    }

    @Override
    public void sendSceneStopMessage(long bid, String appName) {
        CountlyUtil.recordEvent("12097", "bid=" + bid + ", appName=" + appName);
    }

    @Override
    public void reportFinishInfo(int code, String cid, String token, String appId, String appName, String sessionId, String apSessionId, String reason) {
        CountlyUtil.recordEvent("12098", "code=" + code + ", cid=" + cid + ", appId=" + appId + ", appName=" + appName
                + ", sessionId=" + sessionId + ", apSessionId=" + apSessionId + ", reason=" + reason);
    }

    /** The transfer socket dropped: reconnect, or refresh its URL once it is too old. */
    @Override
    public void refreshTransferToken(int code, String reason) {
        // The drop is counted first, so isNeedRefreshStoken(2) sees it.
        mTransferReconnectCount++;
        if (mPlayData == null) {
            return;
        }
        if (isNeedRefreshStoken(2)) {
            refreshStoken(REFRESH_STOKEN_TYPE_TRANSFER_URL, reason, true);
        } else {
            connectTransferServer(mPlayData.transferUrl);
        }
    }

    @Override
    public void handlePermissionResult(String permission, boolean isPermit) {
        synchronized (mPermissionCBs) {
            mPermissionCBs.remove(permission);
        }
        if (isPermit && Manifest.permission.RECORD_AUDIO.equals(permission) && mRecordResult != null) {
            startRecord(mRecordResult);
        }
    }

    @Override
    public void startRecord() {
        if (mRecordResult != null) {
            startRecord(mRecordResult);
        }
    }

    // state

    @Override
    public boolean isTurnOffVideo() {
        // True whenever the view is not in STATE_PLAYING.
        return !isPlaying();
    }

    @Override
    public boolean isNetworkOk() {
        return NetworkUtil.isNetworkConnected(mAppContext);
    }

    @Override
    public String getStreamingDomain() {
        // Host part of the stream URL, and "" when there is no URL.
        String url = getStreamUrl();
        return TextUtils.isEmpty(url) ? "" : Uri.parse(url).getHost();
    }

    @Override
    public String getInputUrl() {
        return mPlayData == null ? null : mPlayData.inputUrl;
    }

    @Override
    public String getQRCodeData() {
        return getCid();
    }

    @Override
    public String getAppName() {
        return mPlayBundle == null ? null : mPlayBundle.getString("appName");
    }

    @Override
    public int getBitRate() {
        ResolutionInfo info = getCurResolution();
        try {
            return info == null ? 0 : Integer.parseInt(info.bitRate);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public ArrayList getNetText() {
        return mRequestManager == null ? null : mRequestManager.getNetText();
    }

    @Override
    public HashMap<String, String> getMetaInfos() {
        return mMetaInfos;
    }

    @Override
    public List<TipsInfo> getTipsInfo() {
        return mTipsInfo;
    }

    @Override
    public IntroImageInfo getIntroImageInfo() {
        // First intro image, or null when the list is missing or empty.
        return mIntroImageInfos == null || mIntroImageInfos.isEmpty() ? null : mIntroImageInfos.get(0);
    }

    @Override
    public ScreenOrientation getScreenOrientation() {
        return mOrientation;
    }

    @Override
    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        mOrientation = screenOrientation;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    @Override
    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    @Override
    public void setImageSize() {
        mShowWidth = getWidth();
        mShowHeight = getHeight();
    }

    // resolution and living

    @Override
    public List<ResolutionInfo> getResolutionList() {
        // Picks the list for the current stream type from the meta-info map, and returns a new
        // empty list instead of null.
        List<ResolutionInfo> list = mResolutionMap == null ? null : mResolutionMap.get("WEBRTC".equals(mStreamType) ? "WEBRTC" : "RTMP");
        return list == null ? new ArrayList<ResolutionInfo>() : list;
    }

    /** The entry with this id, else the one with this bit rate, else null. */
    @Override
    public ResolutionInfo getResolution(List<ResolutionInfo> resolutionList, String resolutionId, String rate) {
        if (resolutionList == null) {
            return null;
        }
        // The id is searched over the whole list first, so an id match wins over an earlier
        // bit-rate match.
        for (ResolutionInfo info : resolutionList) {
            if (TextUtils.equals(info.id, resolutionId)) {
                return info;
            }
        }
        for (ResolutionInfo info : resolutionList) {
            if (rate != null && TextUtils.equals(info.bitRate, rate)) {
                return info;
            }
        }
        return null;
    }

    @Override
    public ResolutionInfo getResolutionInfo() {
        return getCurResolution();
    }

    @Override
    public ResolutionInfo getSetResolution() {
        // Looks up the resolution last requested by onSwitchResolution.
        return getResolution(getResolutionList(), mSetResolutionId, null);
    }

    @Override
    public ResolutionInfo getCurResolution() {
        return getResolution(getResolutionList(), mResolutionId, null);
    }

    @Override
    public boolean isSwitchAuto() {
        return false;
    }

    /** Asks for another resolution (201 opType 2); its address arrives through playPreparation. */
    @Override
    public void onSwitchResolution(String resolutionId) {
        ResolutionInfo info = getResolution(getResolutionList(), resolutionId, null);
        // An unknown id is ignored.
        if (mRequestManager == null || info == null) {
            return;
        }
        checkAccessState();
        mSetResolutionId = resolutionId;
        // A non-numeric bit rate is sent as 0.
        int bitRate = 0;
        try {
            bitRate = Integer.parseInt(info.bitRate);
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "bad bitRate " + info.bitRate);
        }
        mRequestManager.switchResolution(resolutionId, bitRate);
    }

    @Override
    public boolean onSwitchResolution(int bitRate, ResolutionInfo nextResolution, int action) {
        // Uses only the next resolution's id; bitRate and action do not change what is requested.
        if (nextResolution == null) {
            return false;
        }
        onSwitchResolution(nextResolution.id);
        return true;
    }

    @Override
    public ELivingCapabilityStatus getLivingCapabilityStatus() {
        // UNKNOWN when there is no address or no RTC info.
        int living = mPlayData == null || mPlayData.webRtcInfo == null ? WebRtcInfo.UNKNOWN : mPlayData.webRtcInfo.supportLiving;
        return living == WebRtcInfo.SUPPORTED ? ELivingCapabilityStatus.SUPPORTED
                : living == WebRtcInfo.UNSUPPORTED ? ELivingCapabilityStatus.UNSUPPORTED : ELivingCapabilityStatus.UNKNOWN;
    }

    @Override
    public void startLiving(String roomId, String pushParams, OnLivingListener listener) {
        // Kept so OP 51 can report the start to it as well.
        mStartLivingListener = listener;
        if (mRequestManager != null) {
            mRequestManager.requestStartLiving(mRequestManager.getCloudId(), roomId, pushParams, listener);
        }
    }

    @Override
    public void stopLiving(String roomId, OnLivingListener listener) {
        // Kept so OP 53 can report the stop to it as well.
        mStopLivingListener = listener;
        if (mRequestManager != null) {
            mRequestManager.requestStopLiving(mRequestManager.getCloudId(), roomId, listener);
        }
    }

    protected IWebSocket getWebSocket() {
        return mWebSocketManager;
    }

    /**
     * URLs of the current address, null when no session runs.
     */
    protected String getDownloadUrl() {
        return mPlayData == null ? null : mPlayData.downloadUrl;
    }

    protected String getUploadUrl() {
        return mPlayData == null ? null : mPlayData.uploadUrl;
    }

    /** After a DOWNLOAD_ONLY transfer the game's stream starts again. */
    protected void downloadOnlyReplay() {
        // Reopens the stream under the usual startPlay conditions.
        startPlay();
    }

    /** Takes over the session control.cid with the pin code its owner got (221); that session then plays here. */
    protected void controlInternal(Control control, final OnContronListener listener) {
        // Resets the play state as requestPlay does, but without a bundle or a config request.
        mPlayerState = STATE_DEFAULT;
        isFirstFrameArrived = false;
        mRequestManager = HmcpRequest.getInstance(mAppContext);
        mRequestManager.setHmcpSaasRequestListener(this);
        mRequestManager.setHmcpPlayerListener(mListener);
        mRequestManager.setWebSocketManager(mWebSocketManager);
        if (mUserInfo != null) {
            mRequestManager.setUserInfo(mUserInfo);
        }
        // On success the listener is told the cid now under control.
        mRequestManager.requestContron(control.cid, control.pinCode, mRequestManager.getAccessKeyId(),
                Constants.CONFIG_IS_COMPATIBLE_IPV6, listener, result -> {
                    if (listener != null) {
                        listener.contronResult(true, result.cid);
                    }
                });
    }
}
