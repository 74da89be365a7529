package com.privilin.hmcp.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.IHmcpVideoView;
import com.privilin.hmcp.beans.CameraConfig;
import com.privilin.hmcp.beans.ClientImeType;
import com.privilin.hmcp.beans.GlobalConfig;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.RecordCmdResult;
import com.privilin.hmcp.beans.ReportSysNotifyStatus;
import com.privilin.hmcp.beans.ReportTimer;
import com.privilin.hmcp.beans.SerializableMap;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.IMessage;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.business.IWsMessage;
import com.privilin.hmcp.business.TransferHelper;
import com.privilin.hmcp.business.VideoViewDelayReportManager;
import com.privilin.hmcp.business.sensor.HmSensorManager;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.cloud.CountDownTimerWrapper;
import com.privilin.hmcp.cloud.video.DownloadTaskProxy;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.listeners.HmPermissionCallback;
import com.privilin.hmcp.listeners.HmPermissionHandler;
import com.privilin.hmcp.listeners.HmStreamerIPCallback;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.HmcpUIListener;
import com.privilin.hmcp.listeners.ISeiListener;
import com.privilin.hmcp.listeners.OnCloudImageListListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.listeners.SwitchIMECallback;
import com.privilin.hmcp.utils.FrameDataProxy;
import com.privilin.hmcp.utils.HmIMEManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScreenShotManager;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.hmwebrtc.HmDataReportToSaasSdk;
import org.hmwebrtc.SeiDataReportEvent;

/**
 * Abstract base view that also serves as the SaaS request, SEI report, screenshot and permission
 * callback, so one instance receives all of those events.
 */
public abstract class AbsIjkVideoView extends FrameLayout implements IHmcpVideoView, HmcpRequestManager.OnHmcpSaasRequestListener,SeiDataReportEvent,
		ScreenShotManager.IScreenShotCallback,HmPermissionHandler {
	private static final String TAG = AbsIjkVideoView.class.getSimpleName();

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
	 * Operation codes are matched by number, so each value must stay unique in this group and must
	 * not be renumbered; the order of declaration does not matter.
	 */
	public static final int OPERATION_STREAM_URL_PRE = 62;
	public static final int OPERATION_QUEUE = 6;
	public static final int OPERATION_REFUSE_QUEUE = 7;
	public static final int OPERATION_INSTANCE_CRASH = 8;
	public static final int OPERATION_WAITING = 9;
	public static final int OPERATION_INSTANCE_INITIATING = 10;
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
    public static final int OPERATION_OPEN_MORE_SAME_GAME = 21;
    public static final int OPERATION_EXCHANGE_CONTROL = 57;

	/**
	 * 状态变化的原因
	 */
	public static final int OPERATION_STATE_CHANGE_REASON = 58;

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
	 * Blank final: every constructor must assign it exactly once, or the class does not compile.
	 */
	protected final String KEYBOARD_DOWN;
	protected final String KEYBOARD_UP;

	/**
	 * Kept apart from the public codes; 201 is not used by any other operation constant here.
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
	 * Private status value, distinct from the INPUT_DEVICE_* types above.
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
	public static final String INTERNET_SPEED = "internetSpeed";
	public static final String RESOLUTION_ID = "resolutionId";
	public static final String STREAM_TYPE = "streamType";

	/**
	 * Refresh targets take 0 to 2; adding one needs a new unique value.
	 */
	protected static final int REFRESH_STOKEN_TYPE_INPUT_URL = 0;
	protected static final int REFRESH_STOKEN_TYPE_SCREEN_URL = 1;
	protected static final int REFRESH_STOKEN_TYPE_TRANSFER_URL = 2;

	/**
	 * Just below Integer.MAX_VALUE (2147483647), so the limit and any value up to it fit in an
	 * int.
	 */
	public static final int MAX_BITRATE = 2147400000;
	public static final int MIN_BITRATE = 0;

	public static final int INPUT_TEXT_LENGTH = 256;

	/**
	 * Debounce window in milliseconds for text input calls.
	 */
	public static final int INPUT_TEXT_CALL_INTERVAL = 1000;//输入文本调用接口间隔时间（防抖）ms

	public static final int NO_SELF_TEST_SPEED = -1;

	public static final int NO_SELF_RESOLUTION = -1;

	/**
	 * Bitmap color classes 1 to 4, one value per class.
	 */
	public static final int BITMAP_PURE_COLOR = 1;
	public static final int BITMAP_PURE_TRANSPARENCY_COLOR = 2;
	public static final int BITMAP_NORMAL_COLOR = 3;
	public static final int BITMAP_PURE_BLACK_COLOR = 4;

	protected ScreenOrientation mOrientationOrigin;
	protected Context mAppContext;
	protected Context mAttachContext;
	/**
	 * Blank final like KEYBOARD_DOWN; each constructor must set it.
	 */
	public final String KEYBOARD_DOWN_FLAG;
	public final String KEYBOARD_UP_FLAG;

	private static final int KEY_MAP_BACK = 158;

	/**
	 * Static, so one value is shared by every view in the process, not kept per instance.
	 */
	private static long lastCallTime = 0;

	//Sei数据开关
	protected int mSeiDataSwitch;
	//Sei上报时间间隔
	protected int mSeiDataReportInterval;

	protected Handler mHandler;
	public HmcpPlayerListener mListener;
	protected HmcpUIListener uiListener;
	/**
	 * Starts at STATE_DEFAULT (0); using the constant declared below is fine because it is a
	 * compile-time constant.
	 */
	public int mPlayerState = STATE_DEFAULT;
	protected ScreenOrientation mOrientation;
	static final public int STATE_DEFAULT = 0;
	static final public int STATE_PLAYING = 3;

	public int curConnectState;

	protected String mEventContent;
	public HashMap<String, String> mMetaInfos;
	protected HmDataReportToSaasSdk mSeiReportMgr;
	protected ScreenShotManager mScreenShotManager;
	// 录屏
	protected RecordCmdResult mRecordResult;
	// 截图
	protected int mShowWidth, mShowHeight;
	protected Bitmap mLastCapture;

	protected ScreenShotManager.ScreenShotConfig mScreenShotConfig;
	/**
	 * 全局参数
	 */
	protected GlobalConfig mGlobalConfig;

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

	protected ISeiListener mSeiListener;

	protected SwitchStreamTypeData switchStreamTypeData;

	protected SwitchIMECallback mSwitchIMECallback;

	/*********** 各种msg的变量*******/
	protected FrameDataProxy mFrameDataProxy;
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
	protected int mRefreshStokenCount;
	//切换实例重连计数
	protected int mInstanceReconnectCount;
	//切换实例websocket重连计数
	protected int mInstanceWsReconnectCount;
	// 传送数据重连计数
	protected int mTransferReconnectCount;
	//请求图片列表是否超时
	protected boolean isRequestImageListTimeout ;
	//opt连接时间
	protected long mHPlayTime;

	/**
	 * Blank final as well, so it is fixed per view once construction ends.
	 */
	private final HmIMEManager.HmKeyBoardListener hmKeyBoardListener;
	protected CameraConfig mCameraConfig;


	protected HmcpManager mHmcpManager;
	/**
	 * transfer
	 */
	protected TransferHelper mTransferHelper;
	/**
	 * 传感器管理类
	 */
	public HmSensorManager mHmSensorManager;

	protected HmStreamerIPCallback mHmStreamerIPCallback;
	
	protected boolean mIsNotifyConnectedWaitOP5;
	
	private boolean mIsNotifyConnected;

	private boolean mIsNotifyDisConnected;
	protected ImageView screenCover;
	protected ImageView screenShotCover;

	protected boolean mHasDealChannel;//上一轮交互是否结束

	/**
	 * 帧信息回调
	 */
	protected HmFrameCallback mHmFrameCallback;
	
	private String mLastStatus;

	private MessageType mMessageType;

	private ReportSysNotifyStatus mReportSysNotifyStatus;

	protected int mCurrentInputDevice;

	/**
	 * 绑定的输入法类型
	 */
	protected ClientImeType mClientImeType;
	//输入法
	protected IMEConfig mIMEConfig;
	//发包后，在超时时间内没收到服务端成功回包，app端下发取消输入法的事件，主动关闭输入法
	private class SwitchIMEAckTimer implements Runnable{

		/**
		 * Once true it stays true; a timer is not reused after cancel.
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
			// Runs only if cancel() was not called first; cancel() just sets this flag and does
			// not remove the runnable from any queue. hashCode() here is the timer's own, not the
			// view's, so each report names one timer instance. The configured timeout is
			// multiplied by 1000 for the report, e.g. 5 becomes 5000. mIMEConfig must be non-null
			// by the time this fires.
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
	private SwitchIMEAckTimer switchIMEAckTimer;
	/**
	 * 记录点下的事件
	 */
	protected ConcurrentHashMap<String, String> downEventMap;

	/**
	 * Plain HashMap with no locking; keep access on one thread.
	 */
	protected HashMap<String, HmPermissionCallback> mPermissionCBs;

	protected boolean isStartIM;
	protected boolean isDelListen;
	protected boolean isReconnectStream;
	protected boolean isStartPlayCallBack;
	protected boolean isBackground;//是否在后台
	protected boolean isFirstFrameArrived;//首帧是否渲染出来

	protected long scene;
	//解析轮询URL--webSocketUrlTimeStamp
	private Map<String, Object> jsonMap;
	private long webSocketUrlTimeStamp;
	
	//isGetContron：是否处于排队成功的状态，具有操作权
	protected boolean isGetContron;
	protected boolean checkAccessWhenSwitchResolution;
	//是否处于禁音状态；
	protected boolean isAudioMute;
	//当前音量，
	protected float currentSound;
	// 屏幕尺寸
	public int screenWidth;
	public int screenHeight;

	public int currentApkType;

	/**
	 * A CountDownLatch cannot be reset; each capture that waits on it needs a new latch.
	 */
	protected CountDownLatch screenShotCompletionLatch;
	protected Bitmap mScreenShotBitmap;

	protected CloudFileManager mCloudFileManager;


	private String mCli;
	protected String mUid;
    private Activity mScreenActivity;

	/**
	 * 请求图片列表回调
	 */
	protected OnCloudImageListListener mCloudImageListListener;
	private RequestImageListCountDown mRequestImageListTimer;

	/**
	 * Fires once when the image list request exceeds its time limit.
	 */
	class RequestImageListCountDown extends CountDownTimerWrapper<String> {

		@Override
		protected void onTimeOut(String tag) {
			// Set before the listener is called, so code reached from onError already sees the
			// request as timed out.
			isRequestImageListTimeout = true;
            CountlyUtil.recordEvent("12626", "request image list time out");
            LogUtils.e(TAG, "cloud-file: " + "request image list time out");

			if(mCloudImageListListener != null){
				mCloudImageListListener.onError("request image list time out");
			}
		}
	}

	private HangUpDownCountDown mHangUpDownCountDown;
	private HangUpUpCountDown mHangUpUpCountDown;

	class HangUpDownCountDown extends CountDownTimerWrapper<String> {

		@Override
		protected void onTimeOut(String type) {
            CountlyUtil.recordEvent("12617", "hang up time out");
            LogUtils.d(TAG, "cloud-file: download task hang up is time out");
			// Hang-up content is cleared before the listener hears onStop, so the app never gets
			// the stop while the stale content is still held. Each step is skipped on its own when
			// its target is null.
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

	class HangUpUpCountDown extends CountDownTimerWrapper<String>{


		@Override
		protected void onTimeOut(String type) {
            CountlyUtil.recordEvent("12607", "hang up time out");
            LogUtils.d(TAG, "cloud-file: upload task hang up is time out");
			// Same order as the download case: clear the upload hang-up content first, then tell
			// the listener.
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
    protected DownloadTaskProxy mDownloadTaskProxy;
}
