package com.privilin.hmcp.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ActionInfo;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.CheckCloudServiceResult;
import com.privilin.hmcp.beans.ClientInfo;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.beans.CommonMeta;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.beans.ContronParameters;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.DeviceIdParameters;
import com.privilin.hmcp.beans.DeviceIdResult;
import com.privilin.hmcp.beans.DeviceInfo;
import com.privilin.hmcp.beans.ForceKeepAliveParameters;
import com.privilin.hmcp.beans.GetCloudServiceParameters;
import com.privilin.hmcp.beans.GetCloudServiceParametersV2;
import com.privilin.hmcp.beans.GetCloudServiceResult2;
import com.privilin.hmcp.beans.GetCloudServiceResult;
import com.privilin.hmcp.beans.GetSwitchStreamTypeParameters;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
import com.privilin.hmcp.beans.IParameter;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.IntroVideoInfo;
import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.beans.LivingParameters;
import com.privilin.hmcp.beans.LivingResult;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.MessageServerInfo;
import com.privilin.hmcp.beans.NetTestData;
import com.privilin.hmcp.beans.PinCodeParameters;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.ReportGetCloudService2;
import com.privilin.hmcp.beans.ReportGetCloudService2Failed;
import com.privilin.hmcp.beans.ReportGetCloudService;
import com.privilin.hmcp.beans.ReportGetCloudServiceFailed;
import com.privilin.hmcp.beans.ReportGetConfig;
import com.privilin.hmcp.beans.ReportGetConfigInfoFailed;
import com.privilin.hmcp.beans.ReportIPV4;
import com.privilin.hmcp.beans.ReportInitFailed;
import com.privilin.hmcp.beans.ReportSaas;
import com.privilin.hmcp.beans.ReportStopCloudService;
import com.privilin.hmcp.beans.ReportStopCloudServiceFailed;
import com.privilin.hmcp.beans.RequestCheckPlayingGame;
import com.privilin.hmcp.beans.RequestConfigure;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.RequestReleaseCid;
import com.privilin.hmcp.beans.RequestReleaseCidResult;
import com.privilin.hmcp.beans.RequestSaveGame;
import com.privilin.hmcp.beans.RequestSaveGameResult;
import com.privilin.hmcp.beans.RequestSpecialInfo;
import com.privilin.hmcp.beans.RequestUpdataUID;
import com.privilin.hmcp.beans.RequestUpdataUIDResult;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.ResponseSpecialInfo;
import com.privilin.hmcp.beans.RetryErrorcodeConfig;
import com.privilin.hmcp.beans.SerializableMap;
import com.privilin.hmcp.beans.StopServiceParameters;
import com.privilin.hmcp.beans.StopServiceResult;
import com.privilin.hmcp.beans.SwitchInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo2;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.WebSocketConfig;
import com.privilin.hmcp.business.sensor.HmSensorConfig;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnConfigListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnForceKeepAliveListener;
import com.privilin.hmcp.listeners.OnGameIsAliveListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnGetPublicIPV4Listener;
import com.privilin.hmcp.listeners.OnGetResolutionsCallBackListener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnIdcQueryCallBackListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSaveGameCallBackListener;
import com.privilin.hmcp.listeners.OnSpeedTestCallBackListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.ConnectivityCheck;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.DnsManager;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetTestUtil;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.utils.ping.PingPara;
import com.privilin.hmcp.volley.DefaultRetryPolicy;
import com.privilin.hmcp.volley.Request;
import com.privilin.hmcp.volley.RequestQueue;
import com.privilin.hmcp.volley.Response;
import com.privilin.hmcp.volley.RetryPolicy;
import com.privilin.hmcp.volley.VolleyError;
import com.privilin.hmcp.volley.toolbox.StringRequest;
import com.privilin.hmcp.volley.toolbox.Volley;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.widgets.HmcpVideoView;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONException;
import org.webrtc.haima.HmDataChannelDeviceSwitch;
import org.webrtc.haima.HmRtcGlobalConfig;

/**
 * Builds and sends the cloud-play requests for one session. Construction reads and checks the
 * access key and channel ID, so a missing value makes the constructor throw.
 *
 * Turns the server's configure result into process-wide settings: static fields on Constants and
 * other singletons, and the sensor, DNS, ping, connectivity, cloud file and WebSocket managers.
 * Keys absent from one result may reset a value or keep the previous one, depending on the key.
 *
 * saas server http request manager
 *
 * 描述：用于处理请求业务
 *
 * Issues the SDK's HTTP calls. Each call builds a PostJson from an action number and posts it
 * under a tag of the form "1" + action + "0" (112 goes with "11120", 214 with "12140"). Keep the
 * two in step when adding a call.
 *
 * Issues the control request and the force keep-alive start and stop requests over the volley
 * manager. A successful control response sets mCloudId, mSignature, mAccessURL and the secret key
 * that later access connections use.
 *
 * 请求云服务器信息（名字、sign、宽高等配置）业务逻辑
 * 
 */
public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

    /**
     * Callbacks into the play layer. Through notifySaasListenerResponse, onResponse receives these
     * codes from this class: 1 after a first access connect, 2 on a heartbeat, -1 when a
     * reconnecting link drops, 3 with a JSON errorCode, errorMsg and stateChangeReason body for
     * error 200211016, 4 when a config succeeds during a stream type change, 5 after the render
     * type changes, 6 when a cloud id is adopted (with "1" if it equals the previous one), and 201
     * when a resolution switch fails.
     */
    public interface OnHmcpSaasRequestListener {
        void onResponse(int result, String msg);

        /**
         * getCloudServiceInfo 成功后的监听
         *
         * @param cid       云机instancedId
         * @param msg    errorCode+errorMsg
         */
        void onGetCloudServiceSuccess(String cid, boolean hasError, String msg, int retryRequestCount);

        /**
         * 当前step
         */
        void handleMessage(String val);

        /**
         * The first argument is 2 from getCloudService and the apkType, 1 or 2, from
         * getCloudServiceRequestV2. The payload carries the RTMP addresses and, when the server
         * sent them, the WebRTC connection details.
         */
        void playPreparation(int retryCount, PlayStreamPayloadData info);

        /**
         * The argument is a description, not a URL. It is called when a 201 response has no usable
         * address, after a V2 response with apkType 1 or 3, and after a successful control
         * request; in each case the stream address is expected later.
         */
        void waitStreamUrl(String url);

        /**
         * 显示重试框
         */
        void showRetryPrompt(String title, String errorCode, String errorMessage);

        /**
         * 收到meta信息
         */
        void onReceiveMetaInfos(int type, HashMap<String, String> configList, List<TipsInfo> introTips, Map<String, List<ResolutionInfo>> resolutionInfo, List<IntroImageInfo> introImageInfo);
    }

    private static final String TAG = "HmcpRequestManager";

    /**
     * Only read in this class, so it keeps OPTYPE_NORMAL. That is the opType connect2Access
     * receives from the V2 and control paths, and the value event 13802 reports.
     */
    private int currentOPType = OPTYPE_NORMAL;

    // saas callback
    protected OnHmcpSaasRequestListener mSaasListener;
    /**
     * Init result callback, set only by the three-argument constructor. notifyInitListener logs
     * and drops results while it is null, so with the one-argument constructor getDeviceId has no
     * callback to report to.
     */
    protected OnInitCallBackListener mCallBack;
    private static final int REQUEST_MAX_TIME = 3;
    /**
     * Operation types sent as opType in the 201 request and as the last argument of
     * onGetCloudServiceSuccess. OPTYPE_NORMAL and OPTYPE_REFRESH may look up a public IPv4 address
     * first. OPTYPE_RESOLUTION skips that lookup, posts with a RequestWaitPolicy and reports
     * failures to the saas listener as code 201. The V2 success path passes the literal 3, which
     * is the value of OPTYPE_V2.
     */
    public static final int OPTYPE_NORMAL = 0;
    public static final int OPTYPE_REFRESH = 1;
    public static final int OPTYPE_RESOLUTION = 2;
    public static final int OPTYPE_V2 = 3;

    /**
     * Preference key of the device id. When nothing is stored, "0" is read, and getPostJson
     * refuses "0" for every request that does not skip the device id check. Of the getPostJson
     * requests, only 104 and 110 can therefore go out before a device id exists.
     */
    private static final String KEY_PREFERENCE_DID = "key_preference_did";

    /**
     * Manifest meta-data names of the access key and channel id. initConfigInfo reads them only
     * when CountlyUtil has not cached both values yet.
     */
    protected static final String ACCESS_KEY_ID = "HMCP_ACCESS_KEY_ID";
    protected static final String CHANNEL_ID = "HMCP_CHANNEL_ID";
    /**
     * CID_KEY holds the cache key made of user id, app name, access key and channel, and CID_VALUE
     * holds the cloud id cached for it. A V2 success writes both. An expired cache, a stop, some
     * 20126 responses and all 20303 responses blank CID_VALUE, so the next V2 request sends no old
     * cid.
     */
    public static final String CID_KEY = "HMCP_CID";
    public static final String CID_VALUE = "HMCP_CID_VALUE";
    /**
     * Key names of the JSON body sent with saas code 3; getJsonObject writes the same names as
     * literals.
     */
    public static final String JSON_TAG_ERROR_CODE = "errorCode";
    public static final String JSON_TAG_ERROR_MESSAGE = "errorMsg";
    public static final String JSON_TAG_STATE_CHANGE_REASON = "stateChangeReason";
    /**
     * REPORT_INTERVAL_MIN equals the 5-second floor that getReportFrameDelayInterval applies,
     * which that method writes as a literal.
     */
    public static final int NOT_REPORT = -1;
    public static final int QUEUE_CONFIRM = 1;
    public static final int QUEUE_DEFAULT = 0;
    public static final int REPORT_INTERVAL_MIN = 5;

    /**
     * Client location fields copied into the 201, V2 and control requests. They are static, so a
     * value set for one manager reaches every instance; this class only reads them.
     */
    public static String clientCity;
    public static String clientISP;
    public static String clientProvince;
    /**
     * 保存游戏时间
     */
    public static int mArchiveMinSeconds;

    /**
     * Stays empty until a result arrives with both setDataInfo and interactiveTalkInfo non-null;
     * later results without both keep the previous map.
     */
    HashMap<String, String> mMetaMap = new HashMap<>();

    /**
     * isAccessConnecting makes connect2Access ignore a second call while an attempt is running. It
     * is set when an attempt starts and cleared on connect, on disconnect and by dis2Access.
     */
    public boolean isAccessConnecting;
    protected boolean isAccessWebSocketConnected;
    /**
     * connect2Access starts only while this is true. V2, switch-stream and control successes set
     * it, and stopCloudService clears it.
     */
    public boolean isAllowConnect2Access;
    /**
     * Marks the next V2 request as ahead, which sends no cloud id. getCloudServiceRequestV2 resets
     * it to false, so it covers a single request.
     */
    public boolean mIsAhead;
    //返回协议栈数据
    public String mProtoData;
    /**
     * Pay string sent unchanged in both the 201 and the V2 request.
     */
    public String mPayStr;

    /**
     * AES key of the request being built, also copied into postJson.passwordKey. getPostJson
     * derives it anew for the random-key actions and the secret-key actions. An action in neither
     * list would reuse the key the previous request left, or get null when none was set yet.
     */
    private String mPasswordKey;
    /**
     * Created on the first getPostJson call and reused by every later random-key request of this
     * instance, so all of them share one derived key.
     */
    private String mRandomKey;
    //临时存储网络测试结果数组
    private ArrayList<NetTestData> netTestList = new ArrayList<>();
    /**
     * Used only by setResultNetData, to run a DNS check on the URL of a failed request.
     */
    private NetTestUtil netTestUtil = new NetTestUtil();
    /**
     * Set from the transfer key of a configure result and returned by getTransferOpen. A result
     * without the key keeps the previous value, and Boolean.parseBoolean makes anything but a
     * case-insensitive "true" false.
     */
    private boolean isTransfer = false;

    /**
     * Cid cache key built by getCloudServiceRequestV2 and updateGameUID. The V2 success handler
     * reads it when the response arrives and stores it under CID_KEY, so a rebuild in between
     * changes which key gets stored.
     */
    private StringBuilder builder;
    /**
     * confirm and opType hold the values of the latest getCloudService call; setAuthUrl appends
     * them as f and o for action 201 only.
     */
    private int confirm;
    //access key
    //sdk秘钥id
    protected String mAccessKeyId;
    /**
     * Access server base URL for connect2Access. The V2, switch-stream and control successes set
     * it from msgServInfo.socketUrl. connect2Access replaces it with HmcpManager's access URL
     * whenever that one is non-empty.
     */
    protected String mAccessURL;
    private String mAction;
    // Save channel
    //channel id
    private String mAppChannel;
    private int mAppId;
    //包名
    private String mAppName;
    public boolean mArchive;
    public String mArchiveFromBid;
    public String mArchiveFromUserId;
    private int mBitRate;
    //连接token
    protected String mCToken;
    //channel
    protected String mChannelId;
    /**
     * Client part of every request, built in initData. setAccessKeyId rewrites its accessKeyId,
     * which then applies to every later request that passes no key of its own.
     */
    private ClientInfo mClientInfo;
    //云端ID
    protected String mCloudId;
    private String mComponentName;
    private int mComponentType;
    /**
     * Sent as configInfo, in the V2 request only.
     */
    private String mConfigInfo;
    //did
    protected String mDeviceId;
    /**
     * Device part of every request, built once in initData. getPostJson logs its toString, so
     * initData must have run before any request is built.
     */
    private DeviceInfo mDeviceInfo;
    private IntentExtraData mExtraData;
    private String mExtraId;
    /**
     * Speed test started by the speed-test getSpecialInfo, which stores what speedTest returns
     * here. speedTest stops the test held here before starting a new one, and stopSpeedTesting
     * stops it on demand.
     */
    private FileDownloadUtil mFileDownloadUtil;
    /**
     * From the allowCompatibleIpv6 bundle key. When true, V2 and switch-stream requests, and
     * normal or refresh 201 requests, first ask for the public IPv4 address and send it as
     * routingIp. When the lookup fails they send an empty string.
     */
    private boolean mIsAllowCompatibleIPV6;
    /**
     * Message server info from the latest V2 or switch-stream success; only its socketUrl is used,
     * as mAccessURL.
     */
    private MessageServerInfo mMessageServerInfo;
    private int mNoInputLimitTime;
    /**
     * Sent as orientation: LANDSCAPE becomes 0, and any other value, null included, becomes 1.
     */
    private ScreenOrientation mOrientation;
    //游戏时长
    private long mPlayTime;
    private int mPriority;
    /**
     * Set the number of Request operations
     */
    //request count
    protected int mRequestTime;
    /**
     * Resolution id sent in 201 and V2 requests. requestData reads it with getInt, so a missing
     * resolutionId becomes "0". handleConfigureMetaInfo sets "-1" when neither resolution list of
     * the result contains it, and switchResolution replaces it before a 201 request.
     */
    protected String mResolutionID;
    /**
     * Secret key that getPostJson and preCheck require, together with a cloud id, for actions 201,
     * 202 and 214. It comes from a V2 response through String.valueOf, so a null secretKey there
     * is stored as the text "null"; a control response stores its value as is.
     */
    private String mSecretKey;
    //sign加密值
    protected String mSignature;
    /**
     * Extra map from the bundle. It goes into V2 richData only when its JSON form is non-empty.
     */
    private SerializableMap mTransmissionDataToSaas;
    /**
     * JSON text from the bundle, parsed into sdkUserDeviceInfo for the V2 request; a missing or
     * unparsable value is sent as an empty object.
     */
    private String mUserDeviceInfo;
    /**
     * mUserInfo is the caller's object, and connect2Access and the 10212 message read its userId.
     * mUserInfo2 is the copy that requests send; updateGameUID replaces it without touching
     * mUserInfo.
     */
    private UserInfo mUserInfo;
    private UserInfo2 mUserInfo2;
    /**
     * View size in pixels, sent through getViewResolutionStr with the longer side first.
     */
    private int mViewResolutionHeight;
    private int mViewResolutionWidth;
    /**
     * Request sender shared by every call. getVolleyManager creates it on first use and casts it
     * to VolleyManager, so it must hold a VolleyManager.
     */
    protected IVolley mVolleyManager;
    /**
     * Websocket connection to the access server
     */
    protected IWebSocket mWebSocketManager;
    private int opType;
    /**
     * Base of the URL handed to the volley manager before each request. initData chooses it once:
     * HmcpManager's saas auth URL when one is set, otherwise the built-in default.
     */
    private String saasAuthUrl;
    /**
     * Stream type from the bundle. It is the single streamingTypes entry of game config and V2
     * requests, and it picks which missing resolution list records event 12235.
     */
    private String streamType;
    /**
     * Package of the latest configure or resolution request. setAuthUrl adds it as p, net-test
     * entries carry it, and handleConfigureMetaInfo reports it when a result is null.
     */
    private String packageName = "";
    /**
     * Stop flag. stopCloudService sets it; getConfigure, requestContron and
     * getCloudServiceRequestV2 clear it, each passing the value on to the volley manager. While it
     * is true, access disconnects change no state and text messages are dropped.
     */
    public boolean isStopPlay = false;
    /**
     * Frame delay report interval in seconds, from report_delay_interval_times. -1 means unset,
     * and getReportFrameDelayInterval raises values 1 to 4 to 5.
     */
    private int reportFrameDelayInterval = -1;
    /**
     * From h264_sei_data_enable; sent as h264SeiDataReportEnable in the V2 request.
     */
    private boolean mSeiEnable = false;
    private boolean isChangeStreamType = false;
    /**
     * Cut-out fractions for the left and right edges, sent in the V2 request.
     * setCutOutHeightPercent changes them only for a two-element array.
     */
    public float mAnomalousLeft = 0.0F;
    public float mAnomalousRight = 0.0F;
    /**
     * True from sending a V2 request until its success or error callback runs. stopCloudService
     * also clears it, and isGetCloudServiceRequestV2Requesting exposes it.
     */
    private boolean isGetCloudServiceRequestV2Requesting = false;

    @Override
    public void setResolutionID(String resolutionID) {
        this.mResolutionID = resolutionID;
    }

    @Override
    public void isAllowConnect2Access(boolean isAllowConnect) {
        this.isAllowConnect2Access = isAllowConnect;
    }

    @Override
    public boolean getTransferOpen() {
        return isTransfer;
    }

    @Override
    public void setExtraData(IntentExtraData extraData) {
        LogUtils.i(TAG, "IntentExtraData extraData = " + extraData);
        this.mExtraData = extraData;
    }

    /**
     * Changes the access key carried by every later request that passes no key of its own. A null
     * client info or an empty key only logs, and the key stays as it was.
     */
    public void setAccessKeyId(String keyId) {
        if (null != mClientInfo && !TextUtils.isEmpty(keyId)) {
            mClientInfo.accessKeyId = keyId;
        } else {
            LogUtils.e(TAG, "setAccessKeyId:" + keyId + " Failed");
        }
    }


    /**
     * HmcpRequestManager Constructor class
     * @param context  {@link Context} Context of the application
     */

    public HmcpRequestManager(Context context) {
        // initConfigInfo runs before the three-argument constructor assigns the listeners, so
        // nothing during construction reaches mCallBack or mSaasListener.
        super(context);
        initConfigInfo();
    }

    public HmcpRequestManager(Context context, OnHmcpSaasRequestListener listener, OnInitCallBackListener callBackListener) {
        this(context);
        mCallBack = callBackListener;
        setHmcpSaasRequestListener(listener);
    }

    public void initConfigInfo() {
        LogUtils.e(TAG, "---initConfigInfo====:");
        // The manifest is read only while CountlyUtil lacks the key or the channel. Once both are
        // cached, every later instance takes them from CountlyUtil and ignores the manifest.
        if (TextUtils.isEmpty(CountlyUtil.mAccessKey) || TextUtils.isEmpty(CountlyUtil.mChannelId)) {
            String packageName = mContext.getPackageName();
            PackageManager info = mContext.getPackageManager();
            // A manifest without meta-data makes bundle null and throws inside the try. The
            // exception is printed and both values stay unset, which the checks below turn into a
            // RuntimeException.
            try {
                ApplicationInfo appInfo = info.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                mAccessKeyId = bundle.getString(ACCESS_KEY_ID);
                mChannelId = bundle.getString(CHANNEL_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The values are cached even when null. isEmpty treats null as empty, so the next
            // instance reads the manifest again.
            CountlyUtil.mAccessKey = mAccessKeyId;
            CountlyUtil.mChannelId = mChannelId;
        } else {
            mAccessKeyId = CountlyUtil.mAccessKey;
            mChannelId = CountlyUtil.mChannelId;
        }

        // The channel is checked before the key, so a manifest missing both records and throws for
        // the channel only. Event 12066 is recorded before each throw.
        if (mChannelId == null || mChannelId.isEmpty()) {
            //记录配置异常引起的初始化失败
            CountlyUtil.recordEvent("12066",
                    JsonUtil.toJsonString(new ReportInitFailed("100104003",
                            "mChannelId is null or empty", 0, "", 0,
                            CountlyUtil.mAccessKey, CountlyUtil.mChannelId)));
            throw new RuntimeException(mContext.toString() + " Must specify Channel ID");
        }
        if (mAccessKeyId == null || mAccessKeyId.isEmpty()) {
            //记录配置异常引起的初始化失败
            CountlyUtil.recordEvent("12066",
                    JsonUtil.toJsonString(new ReportInitFailed("100104003",
                            "mAccessKeyId is null or empty", 0, "", 0,
                            CountlyUtil.mAccessKey, CountlyUtil.mChannelId)));
            throw new RuntimeException(mContext.toString() + " Must specify Access Key ID");
        }
        // initData copies the key and channel checked above into mClientInfo, so it must run after
        // these checks.
        initData();
    }

    /**
     * Returns the single manager of this instance, creating it on first use. Requests go through
     * here rather than reading mVolleyManager, so they still work when initData has not stored a
     * manager yet.
     */
    protected VolleyManager getVolleyManager(Context context) {
        if (mVolleyManager != null) {
            return (VolleyManager) mVolleyManager;
        }
        mVolleyManager = new VolleyManager(context);
        return (VolleyManager) mVolleyManager;
    }

    protected void initData() {
        mVolleyManager = getVolleyManager(mContext);
        //初始化硬解信息
        mDeviceInfo = ConfigUtil.getDeviceInfo(mContext);

        mClientInfo = new ClientInfo();
        mClientInfo.accessKeyId = mAccessKeyId;
        mClientInfo.clientPkgName = mContext.getPackageName();
        mClientInfo.sdkVersion = ConfigUtil.getVersion();
        mClientInfo.channelId = mChannelId;

        // The default "0" stands for no device id; getDeviceId replaces it after a successful 104
        // response.
        mDeviceId = DataUtils.getSharedInstance(mContext).getPreferences(KEY_PREFERENCE_DID, "0");
        // An auth URL set on HmcpManager takes precedence over the built-in default. The choice is
        // made once, at construction.
        if (TextUtils.isEmpty(HmcpManager.getInstance().getHmcpSaasAuthUrl())) {
            saasAuthUrl = "https://saas-rel.example/s/rest/api";
        } else {
            saasAuthUrl = HmcpManager.getInstance().getHmcpSaasAuthUrl();
        }
        // CountlyUtil is initialized with empty values and its server timestamp is reset.
        // getDeviceId fills in the real URL, app key and timestamp later.
        CountlyUtil.init(mContext, "", "");
        //countly
        CountlyUtil.mServerTimestamp = "";
        CountlyUtil.mDeviceID = mDeviceId;
    }

    @Override
    public void setConfigInfo(String configInfo) {
        this.mConfigInfo = configInfo;
    }

    public void setIsAhead(boolean isAhead) {
        this.mIsAhead = isAhead;
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        // A null userInfo throws here. Every call builds a fresh UserInfo2 with id, token, level
        // and type, so requests send the values as they were at this call.
        this.mUserInfo = userInfo;
        mUserInfo2 = new UserInfo2();
        mUserInfo2.userId = userInfo.userId;
        mUserInfo2.userToken = userInfo.userToken;
        mUserInfo2.userLevel = userInfo.userLevel;
        mUserInfo2.userType = userInfo.userType;
    }

    public void setCutOutHeightPercent(float[] cutOutArray) {
        if (cutOutArray != null && cutOutArray.length == 2) {
            mAnomalousLeft = cutOutArray[0];
            mAnomalousRight = cutOutArray[1];
        }
    }

    @Override
    public void requestData(Bundle bundle) {
        // Session parameters are read first because the config success path and
        // getCloudServiceRequestV2 read these fields. getInt, getLong and getBoolean return 0 or
        // false for missing keys.
        mOrientation = (ScreenOrientation) bundle.getSerializable("orientation");
        mPlayTime = bundle.getLong("playTime");
        mPriority = bundle.getInt("priority");
        mAppId = bundle.getInt("appId");
        mAppName = bundle.getString("appName");
        mAppChannel = bundle.getString("appChannel");
        mArchiveFromBid = bundle.getString("archiveFromBid");
        mArchiveFromUserId = bundle.getString("archiveFromUserId");
        mCToken = bundle.getString("cToken");
        mExtraId = bundle.getString("extraId");
        mPayStr = bundle.getString("payStr");
        mBitRate = bundle.getInt("bitRate");
        mResolutionID = String.valueOf(bundle.getInt("resolutionId"));
        mArchive = bundle.getBoolean("archived");
        mProtoData = bundle.getString("protoData");
        mNoInputLimitTime = bundle.getInt("noInputLimitTime");
        mViewResolutionWidth = bundle.getInt("viewResolutionWidth");
        mViewResolutionHeight = bundle.getInt("viewResolutionHeight");
        mIsAllowCompatibleIPV6 = bundle.getBoolean("allowCompatibleIpv6");
        mComponentType = bundle.getInt("componentType");
        mAction = bundle.getString("action");
        mComponentName = bundle.getString("componentName");
        mUserDeviceInfo = bundle.getString("userDeviceInfo");
        mSeiEnable = bundle.getBoolean("h264_sei_data_enable", false);
        isChangeStreamType = bundle.getBoolean("is_change_stream_type", false);
        // A value that isn't a SerializableMap throws ClassCastException here; it is logged and
        // the previous map stays.
        try {
            if (bundle.containsKey("transmissionDataToSaas")) {
                mTransmissionDataToSaas = (SerializableMap) bundle.getSerializable("transmissionDataToSaas");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "get transmissionDataToSaas from bundle has Exception", e);
        }
        streamType = bundle.getString("streamType");
        setCutOutHeightPercent(bundle.getFloatArray("cutOutHeightPercent"));
        // An empty user id or token is reported as 100000002 but does not stop the flow: the
        // config request below still goes out. setUserInfo must have run first, or mUserInfo2 is
        // null and this line throws.
        if (TextUtils.isEmpty(mUserInfo2.userId) || TextUtils.isEmpty(mUserInfo2.userToken)) {
            if (mPlayerListener != null) {
                mPlayerListener.onPlayerError("100000002", ResourceManager.getString(R.string.Error_000002));
            }
            CountlyUtil.recordEvent("12233",
                    JsonUtil.toJsonString(new ReportBaseFailed("100000002", "userInfo2.userId or userToken is empty", 0,
                            "", 0)));
        }
        // Requests the game's configure result. onFail does nothing here because getConfigure has
        // already shown a retry prompt and applied the saved config.
        getConfigure(mAppName, new OnConfigListener() {
            @Override
            public void onSuccess() {
                // A stream type change only needs the listener notified, not a new cloud service request
                if (HmcpRequestManager.this.isChangeStreamType) {
                    HmcpRequestManager.this.notifySaasListenerResponse(4, "");
                    return;
                }
                HmcpRequestManager.this.getCloudServiceRequestV2();
            }

            @Override
            public void onFail(String errorMessage) {}
        });
    }

    /**
     * Capability bits that getSdkAbility ORs into the sdkAbility sent with config, V2 and 214
     * requests. Only SDK_ABILITY_NO_NEW_CID depends on the call; the other five are set every
     * time.
     */
    public static final long SDK_ABILITY_NO_NEW_CID = 0x0000000000000001L;

    public static final long SDK_ABILITY_RTC = 0x0000000000000004L;
    public static final long SDK_ABILITY_CTOKEN_CHECK = 0x0000000000000010L;
    public static final long SDK_ABILITY_SURFACE_FACEID_MEGRE = 0x0000000000000020L;
    public static final long SDK_ABILITY_H265_FEC_SUPPORT = 0x0000000000000040L;
    public static final long SDK_ABILITY_APK_TYPE_POOL_BINTANG = 0x0000000000000080L;

    /**
     * obtain DeviceId
     */
    @Override
    public void getDeviceId() {
        CountlyUtil.recordEvent("12063");
        // The same checks as initConfigInfo, but a failure here records event 12066 and reaches
        // the init callback as 100000001 instead of throwing.
        if (mChannelId == null || mChannelId.isEmpty()) {
            CountlyUtil.recordEvent("12066", JsonUtil.toJsonString(new ReportInitFailed("100104003", "mChannelId is null or empty", 0, "", 0, CountlyUtil.mAccessKey, CountlyUtil.mChannelId)));
            notifyInitListener("100000001", ResourceManager.getString(R.string.Error_000001), null);
            return;
        }
        if (mAccessKeyId == null || mAccessKeyId.isEmpty()) {
            CountlyUtil.recordEvent("12066", JsonUtil.toJsonString(new ReportInitFailed("100104003", "mAccessKeyId is null or empty", 0, "", 0, CountlyUtil.mAccessKey, CountlyUtil.mChannelId)));
            notifyInitListener("100000001", ResourceManager.getString(R.string.Error_000001), null);
            return;
        }
        // The device id request uses the init-time retry config. The next applied configure result
        // replaces Constants.RETRY_CONFIG, or blanks it when the result lacks retryConfig.
        Constants.RETRY_CONFIG = Constants.RETRY_CONFIG_INITSDK;
        final long time = System.currentTimeMillis();
        // mRequestTime counts device id attempts; every retry prompt resets it to 0.
        mRequestTime++;
        // CountlyUtil's cache is opened before the request. Of the paths here, only a missing
        // countly URL closes it again.
        CountlyUtil.openCache();

        final DeviceIdParameters parameters = new DeviceIdParameters();
        parameters.type = 2;
        parameters.envType = "Formal";
        // true skips the "0" device id check in getPostJson, because this is the request that
        // obtains the device id.
        final PostJson postJson = getPostJson(104, parameters, true, time);
        LogUtils.e("HmcpRequestManager", "getDeviceId--request-->" + JsonUtil.toJsonString(postJson));

        getVolleyManager(mContext).postRequest("11040", postJson, DeviceIdResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("104", "success", "", time);
                // getCuRetryPolicy builds a new policy for the current config. Its timeout and
                // retry count only feed the reports.
                RetryPolicy cuRetryPolicy = getCuRetryPolicy(DeviceIdResult.class);
                if (null != result) {
                    DeviceIdResult deviceIdResult = (DeviceIdResult) result;
                    LogUtils.e("HmcpRequestManager", " --- getDeviceId--response-->" + JsonUtil.toJsonString(deviceIdResult));
                    // code 0 alone does not mean success. A device id of 0 or less fails with
                    // 100104005, and an empty countly URL fails with 100104006 and closes the
                    // cache.
                    if (deviceIdResult.code == 0) {
                        ReportInitFailed reportInitFailed = new ReportInitFailed("", "", 200, "", cuRetryPolicy.getCurrentTimeout(), mAccessKeyId, mChannelId);
                        reportInitFailed.retryRequestCount = result.retryRequestCount;
                        if (deviceIdResult.deviceId <= 0) {
                            reportInitFailed.errorCode = "100104005";
                            CountlyUtil.recordEvent("12066", JsonUtil.toJsonString(reportInitFailed));
                            notifyInitListener("100104005", ResourceManager.getString(R.string.privilin_hmcp_did_error), null);
                            return;
                        }
                        if (TextUtils.isEmpty(deviceIdResult.countlyUrl)) {
                            reportInitFailed.errorCode = "100104006";
                            CountlyUtil.recordEvent("12066", JsonUtil.toJsonString(reportInitFailed));
                            notifyInitListener("100104006", ResourceManager.getString(R.string.privilin_hmcp_countly_error), null);
                            CountlyUtil.closeCache();
                            return;
                        }
                        // The id is stored in the field and the preferences before the config
                        // call. getConfigure does not skip the device id check, so getPostJson
                        // would otherwise refuse the stored "0".
                        mDeviceId = String.valueOf(deviceIdResult.deviceId);
                        //数数
                        CountlyUtil.setCountlyInfo(deviceIdResult.countlyUrl, deviceIdResult.countlyAppKey);
                        CountlyUtil.mServerTimestamp = deviceIdResult.serverTimestamp;
                        CountlyUtil.mDeviceID = mDeviceId;
                        CountlyUtil.recordEvent("12078", JsonUtil.toJsonString(reportInitFailed));
                        //存储到本地
                        DataUtils.getSharedInstance(mContext).putPreferences(KEY_PREFERENCE_DID, mDeviceId);
                        // Init succeeds once the config (no package: saved, meta infos to
                        // HmcpManager) is applied. A null error code tells the listener so.
                        getConfigure("", new OnConfigListener() {
                            @Override
                            public void onSuccess() {
                                notifyInitListener(null, null, "");
                            }

                            @Override
                            public void onFail(String errorMessage) {
                                notifyInitListener("100108003", errorMessage, null);
                            }
                        });
                    } else {
                        // A non-zero code records 12079 and reaches the init callback with the
                        // server's errorCode and msg, while the retry prompt shows errorCode and
                        // errorMsg.
                        ReportInitFailed reportInitFailed = new ReportInitFailed(deviceIdResult.errorCode, "result is null", result.code, deviceIdResult.errorMsg, cuRetryPolicy.getCurrentTimeout(), mAccessKeyId, mChannelId);
                        reportInitFailed.retryRequestCount = cuRetryPolicy.getCurrentRetryCount();
                        CountlyUtil.recordEvent("12079", JsonUtil.toJsonString(reportInitFailed));
                        notifyPlayerListener(ErrorType.OTHER, deviceIdResult.msg);
                        notifyInitListener(deviceIdResult.errorCode, deviceIdResult.msg, null);
                        notifyRetryPromptListener(deviceIdResult.errorCode, deviceIdResult.errorMsg);
                    }
                } else {
                    //上报
                    ReportInitFailed reportInitFailed = new ReportInitFailed("100104003", "result is null", 200, "result is null", cuRetryPolicy.getCurrentTimeout(), mAccessKeyId, mChannelId);
                    reportInitFailed.retryRequestCount = cuRetryPolicy.getCurrentRetryCount();
                    CountlyUtil.recordEvent("12079", JSONObject.toJSONString(reportInitFailed), System.currentTimeMillis() - time);
                    notifyPlayerListener(ErrorType.OTHER, "");
                    notifyInitListener("100104003", ResourceManager.getString(R.string.privilin_hmcp_network_no_data), null);
                    notifyRetryPromptListener("100104003", ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                }
            }

            @Override
            public void onError(int statusCode, String result) {
                // Volley's codes map as follows: -1000 to 100104004, -1002 to 100104001, and
                // everything else to 100104002. Only -1003 adds startTime and errorTime. The
                // prompt and the init callback get the same JSON text, with message and
                // volleyMessage keys.
                LogUtils.e("HmcpRequestManager", "getDeviceId--response-->" + result);
                RetryPolicy cuRetryPolicy = getCuRetryPolicy(DeviceIdResult.class);
                //数数上报
                ReportInitFailed reportInitFailed = new ReportInitFailed(statusCode + "", result, statusCode, result, cuRetryPolicy.getCurrentTimeout(), mAccessKeyId, mChannelId);
                reportInitFailed.retryRequestCount = cuRetryPolicy.getCurrentRetryCount();
                setResultNetData("104", "fail", statusCode + ":" + result, time);
                notifyPlayerListener(ErrorType.OTHER, result);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    if (statusCode == -1000) {
                        jsonObject.put("message", ResourceManager.getString(R.string.privilin_hmcp_parse_error));
                        jsonObject.put("volleyMessage", result);
                        notifyRetryPromptListener("100104004", jsonObject.toString());
                        notifyInitListener("100104004", jsonObject.toString(), null);
                    } else if (statusCode == -1002) {
                        jsonObject.put("message", ResourceManager.getString(R.string.privilin_hmcp_net_error));
                        jsonObject.put("volleyMessage", result);
                        notifyRetryPromptListener("100104001", jsonObject.toString());
                        notifyInitListener("100104001", jsonObject.toString(), null);
                    } else if (statusCode == -1003) {
                        jsonObject.put("message", ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                        jsonObject.put("volleyMessage", result);
                        jsonObject.put("startTime", time);
                        jsonObject.put("errorTime", System.currentTimeMillis());
                        notifyRetryPromptListener("100104002", jsonObject.toString());
                        notifyInitListener("100104002", jsonObject.toString(), null);
                    } else {
                        jsonObject.put("message", ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                        jsonObject.put("volleyMessage", result + statusCode);
                        notifyRetryPromptListener("100104002", jsonObject.toString());
                        notifyInitListener("100104002", jsonObject.toString(), null);
                    }
                    // 12079 is recorded after the prompts, and the catch records it too, so the
                    // failure is reported even when the JSON could not be built.
                    CountlyUtil.recordEvent("12079", JSONObject.toJSONString(reportInitFailed));
                } catch (JSONException e) {
                    LogUtils.e("HmcpRequestManager", e.toString());
                    CountlyUtil.recordEvent("12079", JSONObject.toJSONString(reportInitFailed));
                }
            }
        });
    }

    /**
     * Applies the configuration meta info received from the server to the SDK settings
     * and notifies the listeners.
     */
    private void handleConfigureMetaInfo(ConfigureResult configureResult, boolean isConfigSave) {

        LogUtils.d("HmcpRequestManager", "handleConfigureMetaInfo--start");
        // A null result records 12233 and returns before any setting changes, so the previous
        // configuration stays in force.
        if (null == configureResult) {
            LogUtils.d("HmcpRequestManager", "handleConfigureMetaInfo--result is null.");
            final RetryPolicy retryPolicy = getCuRetryPolicy(ConfigureResult.class);
            
            String subEventName = JsonUtil.toJsonString(new ReportGetConfigInfoFailed("100108003","handleConfigureMetaInfo--result is null.",
                    200,"", retryPolicy.getCurrentTimeout(), mAppChannel,packageName));
            CountlyUtil.recordEvent("12233", subEventName);
            return;
        }

        // setDataInfo is changed in place below: talkInfo is appended to it before the map is
        // built. A result saved afterwards already holds the merged list, and merging it again on
        // reload only rewrites the same keys.
        List<CommonMeta> settingInfo = configureResult.setDataInfo;
        List<CommonMeta> talkInfo = configureResult.interactiveTalkInfo;
        List<SwitchInfo> switchInfo = configureResult.switchInfo;
        List<TipsInfo> tipsInfo = configureResult.tipsInfo;
        List<ResolutionInfo> rtmpResolutionInfo = configureResult.resolutionInfo;
        List<IntroVideoInfo> introVideoInfo = configureResult.introAnimationInfo;
        List<IntroImageInfo> introImageInfo = configureResult.introImageInfo;

        //判断WEBRTC是否支持
        boolean isWebrtcSupport = false;
        List<ResolutionInfo> webrtcResolutionInfo = new ArrayList<>();
        Map<String, List<ResolutionInfo>> resolutionInfo = new HashMap<>();
        // A missing WEBRTC or RTMP list is replaced by an empty one, and event 12235 fires only
        // when the missing list belongs to the current streamType. Both lists go into
        // resolutionInfo under "WEBRTC" and "RTMP".
        if (configureResult.webrtcResolutionInfo != null) {
            webrtcResolutionInfo.clear();
            webrtcResolutionInfo = configureResult.webrtcResolutionInfo;
        } else {
            if ("WEBRTC".equals(streamType)) {
                CountlyUtil.recordEvent("12235");
            }
            webrtcResolutionInfo = new ArrayList<>();
        }
        resolutionInfo.put("WEBRTC", webrtcResolutionInfo);
        if (configureResult.resolutionInfo != null) {
            rtmpResolutionInfo = configureResult.resolutionInfo;
        } else {
            if ("RTMP".equals(streamType) ) {
                CountlyUtil.recordEvent("12235");
            }
            rtmpResolutionInfo = new ArrayList<>();
        }
        resolutionInfo.put("RTMP", rtmpResolutionInfo);
        // The meta map is rebuilt only when both setting lists are present; otherwise the previous
        // map, possibly from an earlier result, drives every key below. switchInfo names go in
        // after the settings, so a switch with a setting's name overrides that setting.
        if (settingInfo != null && talkInfo != null) {
            settingInfo.addAll(talkInfo);
            mMetaMap = new HashMap<>();
            for (CommonMeta setting : settingInfo) {
                mMetaMap.put(setting.k, setting.v);
                // The color comes without '#', e.g. "1a2b3c" is parsed as "#1a2b3c". A value
                // parseColor rejects sets black.
                if (TextUtils.equals(setting.k, "loading_bg_color_value")) {
                    String loadingColorValue = setting.v;
                    LogUtils.i("HmcpRequestManager", "loading_bg_color_value = " + loadingColorValue);
                    try {
                        Constants.LOADING_BG = Color.parseColor("#" + loadingColorValue);
                    } catch (Exception e) {
                        Constants.LOADING_BG = Color.BLACK;
                    }
                }
            }
            if (switchInfo != null) {
                for (SwitchInfo setting : switchInfo) {
                    mMetaMap.put(setting.name, setting.enable);
                }
            }
        }
        // retryErrorcodeInfo is a JSON array of RetryErrorcodeBean. A parse failure keeps the
        // previous list, and an empty value is ignored.
        if (mMetaMap.containsKey("retryErrorcodeInfo")) {
            String retryErrorcodeConfig = mMetaMap.get("retryErrorcodeInfo");
            if (!TextUtils.isEmpty(retryErrorcodeConfig)){
                try {
                    LogUtils.d("HmcpRequestManager", "retryErrorcodeInfo: " + retryErrorcodeConfig);
                    RetryErrorcodeConfig.requestRetryConfigList = new ArrayList<>(JSONArray.parseArray(retryErrorcodeConfig, RetryErrorcodeConfig.RetryErrorcodeBean.class));
                }catch (Exception e){
                    LogUtils.e("HmcpRequestManager", "retryErrorcodeInfoerror:" + e.getLocalizedMessage());
                }
            }
        }
        // For the sensor keys a bad number still applies a default (0, 10000 and 20000), while
        // most keys further down keep their previous value on a parse error. A missing key leaves
        // the sensor setting untouched.
        if (mMetaMap.containsKey("sensor_countly_switch")) {
            int sensor_countly_switch = 0;
            try {
                sensor_countly_switch = Integer.parseInt(mMetaMap.get("sensor_countly_switch"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager", "sensor_countly_switch config parse occurs exception!");
            }
            HmSensorConfig.getInstance().setSensorCountlySwitch(sensor_countly_switch);
        }
        if (mMetaMap.containsKey("sensor_data_countly_interval_ms")) {
            int sensor_data_countly_interval_ms = 10000;
            try {
                sensor_data_countly_interval_ms = Integer.parseInt(mMetaMap.get("sensor_data_countly_interval_ms"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager", "sensor_data_countly_interval_ms config parse occurs exception!");
            }
            HmSensorConfig.getInstance().setCountlyDataIntervalMs(sensor_data_countly_interval_ms);
        }
        if (mMetaMap.containsKey("sensor_sampling_min_interval_us")) {
            int sensor_sampling_min_interval_us = 20000;
            try {
                sensor_sampling_min_interval_us = Integer.parseInt(mMetaMap.get("sensor_sampling_min_interval_us"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager", "sensor_sampling_min_interval_us config parse occurs exception!");
            }
            HmSensorConfig.getInstance().setSensorSamplingMinUs(sensor_sampling_min_interval_us);
        }
        // The three retry configs are reset to empty when their key is missing, so they always
        // follow the latest applied result. The device id and config requests set RETRY_CONFIG
        // back to the init config before posting.
        if (mMetaMap.containsKey("retryConfig")) {
            Constants.RETRY_CONFIG = mMetaMap.get("retryConfig");
        } else {
            Constants.RETRY_CONFIG = "";
        }
        if (mMetaMap.containsKey("customRetryConfig")) {
            Constants.CUSTOM_RETRY_CONFIG = mMetaMap.get("customRetryConfig");
        } else {
            Constants.CUSTOM_RETRY_CONFIG = "";
        }
        if (mMetaMap.containsKey("customErrorRetryConfig")) {
            Constants.CUSTOM_ERROR_RETRY_CONFIG = mMetaMap.get("customErrorRetryConfig");
        } else {
            Constants.CUSTOM_ERROR_RETRY_CONFIG = "";
        }

        LogUtils.d("HmcpRequestManager","==网络重试配置 RETRY_CONFIG="+ Constants.RETRY_CONFIG +"; CUSTOM_RETRY_CONFIG="+ Constants.CUSTOM_RETRY_CONFIG
                + "; CUSTOM_ERROR_RETRY_CONFIG="+ Constants.CUSTOM_ERROR_RETRY_CONFIG);

        // first_frame_timeout_ms, refresh_stoken_times, sdk_stoken_valid_time and
        // websocket_retry_max_times keep their previous values when the key is missing or not an
        // integer.
        if (mMetaMap.containsKey("first_frame_timeout_ms")) {
            try {
                Constants.FIRST_FRAME_TIMEOUT = Integer.parseInt(mMetaMap.get("first_frame_timeout_ms"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","first_frame_timeout_ms error:"+e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("refresh_stoken_times")) {
            try {
                Constants.REFRESH_STOKEN_MAX_TIMES = Integer.parseInt(mMetaMap.get("refresh_stoken_times"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","refresh_stoken_times error:"+e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("sdk_stoken_valid_time")) {
            try {
                Constants.REFRESH_STOKEN_VALID_TIME = Integer.parseInt(mMetaMap.get("sdk_stoken_valid_time"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","sdk_stoken_valid_time error:" + e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("websocket_retry_max_times")) {
            try {
                Constants.WS_RETRY_MAX_TIMES = Integer.parseInt(mMetaMap.get("websocket_retry_max_times"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","websocket_retry_max_times error:"+e.getLocalizedMessage());
            }
        }
        // ime_type falls back to 0 both when missing and when not an integer; the V2 request sends
        // it as imeType.
        if (mMetaMap.containsKey("ime_type")) {
            try {
                Constants.CONFIG_IME_TYPE = Integer.parseInt(mMetaMap.get("ime_type"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","ime_typeerror:"+e.getLocalizedMessage());
                Constants.CONFIG_IME_TYPE = 0;
            }
        } else {
            Constants.CONFIG_IME_TYPE = 0;
        }

        // Boolean.parseBoolean does not throw, so any value other than a case-insensitive "true"
        // turns H264 forcing off. Only a missing key leaves it on.
        if (mMetaMap.containsKey("forceH264")) {
            try {
                Constants.CONFIG_FORCE_H264 = Boolean.parseBoolean(mMetaMap.get("forceH264"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","ime_typeerror:"+e.getLocalizedMessage());
                Constants.CONFIG_FORCE_H264 = true;
            }
        } else {
            Constants.CONFIG_FORCE_H264 = true;
        }

        // The WebRTC timing values pass through Double, so "3.5" becomes 3. Empty or non-numeric
        // values and missing keys keep the previous setting.
        if (mMetaMap.containsKey("webrtc_frame_wait_time")) {
            String frameWaitTime = mMetaMap.get("webrtc_frame_wait_time");
            if (!TextUtils.isEmpty(frameWaitTime)) {
                try {
                    Constants.wertcConnectTimeout = Double.valueOf(frameWaitTime).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager","webrtc_frame_wait_time error:"+e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("webrtc_socket_timeout")) {
            String webrtcSocketTimeout = mMetaMap.get("webrtc_socket_timeout");
            if (!TextUtils.isEmpty(webrtcSocketTimeout)) {
                try {
                    Constants.webrtcSignalTimeout = Double.valueOf(webrtcSocketTimeout).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager","webrtc_socket_timeout error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("webrtc_reconnection_delayMax")) {
            String webrtcReconnectionDelayMax = mMetaMap.get("webrtc_reconnection_delayMax");
            if (!TextUtils.isEmpty(webrtcReconnectionDelayMax)) {
                try {
                    Constants.webrtcSignalReconnectionDelayMax = Double.valueOf(webrtcReconnectionDelayMax).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager","webrtc_reconnection_delayMax error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("webrtc_reconnection_attempts")) {
            String webrtcReconnectionAttempts = mMetaMap.get("webrtc_reconnection_attempts");
            if (!TextUtils.isEmpty(webrtcReconnectionAttempts)) {
                try {
                    Constants.webrtcSignalReconnectionAttempts = Double.valueOf(webrtcReconnectionAttempts).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager","webrtc_reconnection_attempts error:" + e.getLocalizedMessage());
                }
            }
        }

        // A missing key, an empty value, the text "null" or a non-integer all reset the flag to 0.
        if (mMetaMap.containsKey("use_surface_texture_flag")) {
            String textureFlag = mMetaMap.get("use_surface_texture_flag");
            if (!TextUtils.isEmpty(textureFlag) && !"null".equals(textureFlag)) {
                try {
                    Constants.USE_SURFACE_TEXTURE_FLAG = Integer.valueOf(textureFlag);
                } catch (NumberFormatException e) {
                    Constants.USE_SURFACE_TEXTURE_FLAG = 0;
                }
            } else {
                Constants.USE_SURFACE_TEXTURE_FLAG = 0;
            }
        } else {
            Constants.USE_SURFACE_TEXTURE_FLAG = 0;
        }

        // These switches are true only for a case-insensitive "true" and become false when the key
        // is missing.
        if (mMetaMap.containsKey("rtc_connect_failure_to_rtmp_switch")) {
            Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = "true".equalsIgnoreCase(mMetaMap.get("rtc_connect_failure_to_rtmp_switch"));
        }else {
            Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = false;
        }

        // A missing or non-integer rtc_connect_retry_count keeps the previous count.
        if (mMetaMap.containsKey("rtc_connect_retry_count")) {
            try {
                Constants.CONFIG_RTC_RETRY_COUNT = Integer.parseInt(mMetaMap.get("rtc_connect_retry_count"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","rtc_connect_retry_count error:"+e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("websocket_connect_timeout_switch")) {
            Constants.CONFIG_WEBSOCKET_CONNECT_TIMEOUT_SWITCH = "true".equalsIgnoreCase(mMetaMap.get("websocket_connect_timeout_switch"));
        }else {
            Constants.CONFIG_WEBSOCKET_CONNECT_TIMEOUT_SWITCH = false;
        }

        if (mMetaMap.containsKey("countly_debug_switch")) {
            Constants.CONFIG_COUNTLY_DEBUG_SWITCH = "true".equalsIgnoreCase(mMetaMap.get("countly_debug_switch"));
        }else {
            Constants.CONFIG_COUNTLY_DEBUG_SWITCH = false;
        }

        // HmRtcGlobalConfig reads its own keys from the same map.
        HmRtcGlobalConfig.parseRtcConfig(mMetaMap);

        //DNS参数配置
        long dns_get_timeout = DnsManager.DEFAULT_DNS_GET_TIME_OUT;
        long dns_check_interval = DnsManager.DEFAULT_DNS_CHECK_INTERVAL;
        long dns_reset_ipv6_flag_time = DnsManager.DEFAULT_DNS_RESET_IPV6_FLAG_TIME;
        long dns_gray_enable_percent = DnsManager.DEFAULT_DNS_GRAY_ENABLE_PERCENT;
        if (mMetaMap.containsKey("dns_get_timeout")) {
            String dnsGetTimeout = mMetaMap.get("dns_get_timeout");
            if (!TextUtils.isEmpty(dnsGetTimeout)) {
                try {
                    dns_get_timeout = Double.valueOf(dnsGetTimeout).longValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_get_timeout error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("dns_check_interval")) {
            String dnsCheckInterval = mMetaMap.get("dns_check_interval");
            if (!TextUtils.isEmpty(dnsCheckInterval)) {
                try {
                    dns_check_interval = Double.valueOf(dnsCheckInterval).longValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_check_interval error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("dns_reset_ipv6_flag_time")) {
            String dnsResetIpv6FlagTime = mMetaMap.get("dns_reset_ipv6_flag_time");
            if (!TextUtils.isEmpty(dnsResetIpv6FlagTime)) {
                try {
                    dns_reset_ipv6_flag_time = Double.valueOf(dnsResetIpv6FlagTime).longValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_reset_ipv6_flag_time error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("dns_gray_enable_percent")) {
            String dnsGrayEnablePercent = mMetaMap.get("dns_gray_enable_percent");
            if (!TextUtils.isEmpty(dnsGrayEnablePercent)) {
                try {
                    dns_gray_enable_percent = Double.valueOf(dnsGrayEnablePercent).longValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_gray_enable_percent error:" + e.getLocalizedMessage());
                }
            }
        }

        // dns_ipv4_priority is false unless the key holds a case-insensitive "true".
        boolean ipv4_then_ipv6 = false;
        if (mMetaMap.containsKey("dns_ipv4_priority")) {
            ipv4_then_ipv6 = Boolean.parseBoolean(mMetaMap.get("dns_ipv4_priority"));
        }
        DnsManager.config(dns_get_timeout, dns_check_interval, dns_reset_ipv6_flag_time,dns_gray_enable_percent, ipv4_then_ipv6);

        // A new PingPara is built each time, so ping keys missing from this result leave
        // PingPara's initial values rather than earlier ones. Count, interval and percent pass
        // through Double and are truncated.
        PingPara pingPara = new PingPara();
        if (mMetaMap.containsKey("ping_gray_enable_percent")) {
            String pingGrayEnablePercent = mMetaMap.get("ping_gray_enable_percent");
            if (!TextUtils.isEmpty(pingGrayEnablePercent)) {
                try {
                    pingPara.pingGrayPercent = Double.valueOf(pingGrayEnablePercent).longValue();
                    LogUtils.d("HmcpRequestManager", "ping_gray_enable_percent: " + pingGrayEnablePercent);
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_gray_enable_percent error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("ping_interval")) {
            String pingInterval = mMetaMap.get("ping_interval");
            if (!TextUtils.isEmpty(pingInterval)) {
                try {
                    pingPara.pingInterval = Double.valueOf(pingInterval).longValue();
                    LogUtils.d("HmcpRequestManager", "ping_interval: " + pingInterval);
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_gray_enable_percent error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("ping_count")) {
            String pingCount = mMetaMap.get("ping_count");
            if (!TextUtils.isEmpty(pingCount)) {
                try {
                    pingPara.pingCount = Double.valueOf(pingCount).longValue();
                    LogUtils.d("HmcpRequestManager", "ping_count: " + pingCount);
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_gray_enable_percent error:" + e.getLocalizedMessage());
                }
            }
        }
        // ping_host is trimmed; an empty value leaves the host unset.
        if (mMetaMap.containsKey("ping_host")) {
            String pingHost = mMetaMap.get("ping_host");
            if (!TextUtils.isEmpty(pingHost)) {
                pingPara.pingHost = pingHost.trim();
                LogUtils.d("HmcpRequestManager", "ping_host: " + pingHost);
            }
        }
        PingManager.getInstance().setPingPara(pingPara);

        //联通检测参数配置
        String connCheckHost = "connectivity-check.example";
        int connCheckPort = 443;
        int connCheckPercent = 0;
        if (mMetaMap.containsKey("conn_check_host")) {
            String connectHost = mMetaMap.get("conn_check_host");
            connCheckHost = connectHost;
        }
        if (mMetaMap.containsKey("conn_check_port")) {
            String connectPort = mMetaMap.get("conn_check_port");
            if (!TextUtils.isEmpty(connectPort)) {
                try {
                    connCheckPort = Double.valueOf(connectPort).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "conn_check_port error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("conn_check_gray_enable_percent")) {
            String connectPercent = mMetaMap.get("conn_check_gray_enable_percent");
            if (!TextUtils.isEmpty(connectPercent)) {
                try {
                    connCheckPercent = Double.valueOf(connectPercent).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "conn_check_gray_enable_percent error:" + e.getLocalizedMessage());
                    connCheckPercent = 0;
                }
            }
        }

        ConnectivityCheck.config(connCheckHost, connCheckPort, connCheckPercent);

        // True only for a case-insensitive "true"; false when the key is missing.
        if (mMetaMap.containsKey("is_compatible_ipv6")) {
            Constants.CONFIG_IS_COMPATIBLE_IPV6 = "true".equalsIgnoreCase(mMetaMap.get("is_compatible_ipv6"));
        }else {
            Constants.CONFIG_IS_COMPATIBLE_IPV6 = false;
        }

        // "1" turns QR code data off; any other value or a missing key turns it on.
        if (mMetaMap.containsKey("check_QR_code_data")) {
            Constants.GET_QR_CODE_DATA = !"1".equals(mMetaMap.get("check_QR_code_data"));
        } else {
            Constants.GET_QR_CODE_DATA = true;
        }

        // Error code checking is on only for "1", and off otherwise, including when the key is
        // missing.
        if (mMetaMap.containsKey("check_error_switch")) {
            CountlyUtil.isCheckErrorCode = "1".equals(mMetaMap.get("check_error_switch"));
        } else {
            CountlyUtil.isCheckErrorCode = false;
        }

        if (mMetaMap.containsKey("keymap_stick_radius_x")) {
            try {
                float stickRx = Float.parseFloat(mMetaMap.get("keymap_stick_radius_x"));
                // Only values strictly between 0 and 1 are applied. Otherwise, including a
                // non-numeric value, the previous radius stays.
                if (stickRx > 0 && stickRx < 1.0f) {
                    Constants.KEYBOARD_RX = stickRx;
                }
            } catch (Exception e) {
                LogUtils.e("HmcpRequestManager","keymap_stick_radius_xerror:"+e.getLocalizedMessage());
            }
        }

        // Same rule as the X radius: only values strictly between 0 and 1 are applied.
        if (mMetaMap.containsKey("keymap_stick_radius_y")) {
            try {
                float stickRy = Float.parseFloat(mMetaMap.get("keymap_stick_radius_y"));
                if (stickRy > 0 && stickRy < 1.0f) {
                    Constants.KEYBOARD_RY = stickRy;
                }
            } catch (Exception e) {
                LogUtils.e("HmcpRequestManager","keymap_stick_radius_yerror:"+e.getLocalizedMessage());
            }
        }

        // Clamped to 30..300, e.g. 10 becomes 30, 500 becomes 300 and 120 stays. A non-integer
        // keeps the previous value.
        if (mMetaMap.containsKey("streamer_url_timeout")) {
            try {
                Constants.VIDEO_URL_TIMER_INTVAL = Math.min(Math.max(Integer.parseInt(mMetaMap.get("streamer_url_timeout")), 30), 300);
            } catch (Exception e) {
                LogUtils.e("HmcpRequestManager","streamer_url_timeouterror:"+e.getLocalizedMessage());
            }
        }

        // Clamped to 20..500, e.g. 5 becomes 20 and 800 becomes 500.
        if (mMetaMap.containsKey("trackball_time")) {
            try {
                Constants.TRACK_BALL_TASK_TIMER = Math.min(Math.max(Integer.parseInt(mMetaMap.get("trackball_time")), 20), 500);
            } catch (Exception e) {
                LogUtils.e("HmcpRequestManager","trackball_timeerror:"+e.getLocalizedMessage());
            }
        }

        // A non-numeric brightness keeps the previous value.
        if (mMetaMap.containsKey("auto_screen_brightness")) {
            try {
                Constants.SCREEN_BRIGHTNESS = Float.parseFloat(mMetaMap.get("auto_screen_brightness"));
            } catch (Exception e) {
                LogUtils.e("HmcpRequestManager","auto_screen_brightnesserror:"+e.getLocalizedMessage());
            }
        }

        //渲染模式配置
        parseRenderType(mMetaMap);

        // A result without the transfer key keeps the previous isTransfer.
        if (mMetaMap.containsKey("transfer")) {
            isTransfer = Boolean.parseBoolean(mMetaMap.get("transfer"));
            LogUtils.e("HmcpRequestManager","Transfer isTransfer =  "+isTransfer);
        }

        // Taken from the result object, not the meta map, so it is applied even when the map was
        // not rebuilt.
        Constants.MINIMUM_BITRATE = configureResult.minimumBitRate;
        LogUtils.d("HmcpRequestManager", "handleConfigureMetaInfo--minimumBitRate = "+configureResult.minimumBitRate);

        int resolutionSize = 0;

        // The recommend info is handed on as received, null included.
        HmcpManager.getInstance().setRecommandInfo(configureResult.recommendInfo);

        // A fresh CloudFileConfig is built each time. File keys that are missing, empty or not
        // integers leave its initial values, and parse errors are ignored without logging.
        CloudFileConfig cloudFileConfig = new CloudFileConfig();
        if (mMetaMap.containsKey("file_cache_size")) {
            String fileCacheSize = mMetaMap.get("file_cache_size");
            if (!TextUtils.isEmpty(fileCacheSize)) {
                try {
                    cloudFileConfig.setFileCacheSize(Integer.parseInt(fileCacheSize));
                } catch (NumberFormatException e) {
                }
            }
        }
        if (mMetaMap.containsKey("file_segment_count")) {
            String fileSegmentCount = mMetaMap.get("file_segment_count");
            if (!TextUtils.isEmpty(fileSegmentCount)) {
                try {
                    cloudFileConfig.setFileSegmentCount(Integer.parseInt(fileSegmentCount));
                } catch (NumberFormatException e) {
                }
            }
        }
        if (mMetaMap.containsKey("file_segment_coefficient")) {
            String fileSegmentCoefficient = mMetaMap.get("file_segment_coefficient");
            if (!TextUtils.isEmpty(fileSegmentCoefficient)) {
                try {
                    cloudFileConfig.setFileSegmentCoefficient(Integer.parseInt(fileSegmentCoefficient));
                } catch (NumberFormatException e) {
                }
            }
        }
        if (mMetaMap.containsKey("stoken_valid_time")) {
            String stokenValidTime = mMetaMap.get("stoken_valid_time");
            if (!TextUtils.isEmpty(stokenValidTime)) {
                try {
                    cloudFileConfig.setStokenValidTime(Integer.parseInt(stokenValidTime));
                } catch (NumberFormatException e) {
                }
            }
        }
        if (mMetaMap.containsKey("cloud_rom_ack_timeout")) {
            String ackTime = mMetaMap.get("cloud_rom_ack_timeout");
            if (!TextUtils.isEmpty(ackTime)) {
                try {
                    cloudFileConfig.setAckTimeout(Long.parseLong(ackTime));
                } catch (NumberFormatException e) {
                }
            }
        }
        CloudFileManager.getInstance().setConfig(cloudFileConfig);

        // isConfigSave is true only for the package-less init config. That result is saved as JSON
        // for notifyGetConfigureErrorListener to reuse, and its first intro video is downloaded;
        // with no intro video, the stored advert_name is cleared.
        if (isConfigSave) {
            String configInfo = JSONObject.toJSONString(configureResult);
            DataUtils.getSharedInstance(mContext).putPreferences(DataUtils.CONFIG_INFO_KEY, configInfo);
            if (introVideoInfo != null && introVideoInfo.size() > 0) {
                FileDownloadUtil fileDownloadUtil = new FileDownloadUtil();
                fileDownloadUtil.isAllowDownloadFlag = true;
                // The download name is the version followed by the name, e.g. version "3" and name
                // "intro.mp4" give "3intro.mp4". The util is handed to HmcpManager.
                fileDownloadUtil.advertDownloadFile(mContext, introVideoInfo.get(0).getUrl(), introVideoInfo.get(0).getVersion() + introVideoInfo.get(0).getName());
                HmcpManager.getInstance().setAdvertFileDownload(fileDownloadUtil);
            } else {
                DataUtils.getSharedInstance(mContext).putPreferences("advert_name", "");
            }
        } else {
            // Game configs, including the saved one replayed after a failure, go to HmcpManager
            // here. Every result, saved or not, reaches the saas listener further down.
            HmcpManager.getInstance().onReceiveMetaInfos(-16711936, mMetaMap, tipsInfo, resolutionInfo, introImageInfo);
            //websocket配置参数
            if (mWebSocketManager != null && mMetaMap != null) {
                String pingConfig = null;
                WebSocketConfig webSocketConfig = new WebSocketConfig();
                pingConfig = mMetaMap.get("ping_interval_time");
                try {
                    webSocketConfig.setPing2Interval(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                pingConfig = mMetaMap.get("ping_delay_time");
                try {
                    webSocketConfig.setInstancePingPongCost(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                pingConfig = mMetaMap.get("trace_delay_time");
                try {
                    webSocketConfig.setTrace(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                //accessPingInterval
                pingConfig = mMetaMap.get("web_socket_ping_interval");
                try {
                    webSocketConfig.setAccessPingInterval(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                //accessPingTimeoutCountMax
                pingConfig = mMetaMap.get("web_socket_ping_time_out_count_max");
                try {
                    webSocketConfig.setAccessPingTimeoutCountMax(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                //inputPingInterval
                pingConfig = mMetaMap.get("input_ping_interval");
                try {
                    webSocketConfig.setInputPingInterval(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                //inputPingTimeoutCountMax
                pingConfig = mMetaMap.get("input_ping_timeout_count_max");
                try {
                    webSocketConfig.setInputPingTimeoutCountMax(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                mWebSocketManager.setConfig(webSocketConfig);

                // An empty ping2_interval_times falls back to "20,10;10,20;0,60", and an empty
                // report_delay_interval_times resets the interval to -1. Both share one try, so a
                // non-integer delay also skips the ping setting.
                String pingsValue = mMetaMap.get("ping2_interval_times");
                String delayCfg = mMetaMap.get("report_delay_interval_times");
                try {
                    if (!TextUtils.isEmpty(delayCfg)) {
                        reportFrameDelayInterval = Integer.parseInt(delayCfg);
                    }else {
                        reportFrameDelayInterval = -1;
                    }

                    if (!TextUtils.isEmpty(pingsValue)) {
                        mWebSocketManager.setPing2Interval(pingsValue);
                    } else {
                        mWebSocketManager.setPing2Interval("20,10;10,20;0,60");
                    }
                } catch (Exception e) {

                }
            }
        }

        // The current resolution id is looked up in the WEBRTC list first, and in the RTMP list
        // only when WEBRTC lacks it. If neither list has it, the id becomes "-1". resolutionSize
        // counts the entries of both lists.
        resolutionSize += webrtcResolutionInfo.size();
        for (ResolutionInfo resolutionInfoWebRTC : webrtcResolutionInfo) {
            if (TextUtils.equals(resolutionInfoWebRTC.id, mResolutionID)) {
                isWebrtcSupport = true;
                break;
            }
        }
        resolutionSize += rtmpResolutionInfo.size();
        boolean isOtherSupport = false;
        if (!isWebrtcSupport) {
            for (ResolutionInfo rtmpResolution : rtmpResolutionInfo) {
                if (TextUtils.equals(rtmpResolution.id, mResolutionID)) {
                    isOtherSupport = true;
                    break;
                }
            }
        }

        if (!(isWebrtcSupport || isOtherSupport)) {
            mResolutionID = "-1";
        }

        if (mSaasListener != null) {
            // no resolution is available for any stream type
            if (resolutionSize == 0 && mPlayerListener != null) {
                mPlayerListener.onPlayerError("100000004", ResourceManager.getString(R.string.Error_000004));
            }

            mSaasListener.onReceiveMetaInfos(-16711936, mMetaMap, tipsInfo, resolutionInfo, introImageInfo);
        }

        LogUtils.d("HmcpRequestManager", "handleConfigureMetaInfo--finsh");
    }

    /**
     * Chooses the render type (1 = surface, 2 = texture) from the lists delivered by saas,
     * matching against the local device model and api level.
     */
    private void parseRenderType(HashMap<String, String> map) {
        int videoViewType = HmcpManager.getInstance().getVideoViewType();
        // Below API 21 a surface type is switched to texture and no list is consulted. A type that
        // is already 2 stays, and event 13018 is recorded either way.
        if (Build.VERSION.SDK_INT < 21) {
            if (videoViewType == 1) {
                needReinitRender(2, "13018");
            }
            CountlyUtil.recordEvent("13018");
            LogUtils.d("HmcpRequestManager", "parseRenderType: Api level less than Android 21");
            return;
        }
        if (map == null) {
            CountlyUtil.recordEvent("13022", videoViewType);
            LogUtils.d("HmcpRequestManager", "parseRenderType: map is null return render = " + videoViewType);
            return;
        }
        // Entries are written as "[model,api]", and the local key is the lower-cased model and API
        // level, e.g. "abc x1,33". The checks run in a fixed order and the first match returns:
        // surface list, texture list, texture down-matching by model, by vague model, surface list
        // by version, then defaultRenderType.
        String model = Build.MODEL.toLowerCase();
        int apiLevel = Build.VERSION.SDK_INT;
        String modelAndApiLevel = model + "," + apiLevel;
        LogUtils.d("HmcpRequestManager", "modelAndApiLevel = " + modelAndApiLevel);
        if (map.containsKey("surfaceWhiteList")) {
            String surfaceWhiteList = map.get("surfaceWhiteList");
            // Removing '[' and splitting on ']' turns "[a,30][b,31]" into "a,30" and "b,31".
            // isHasInArray matches by substring, so the entry "xabc x1,33" also matches the local
            // key "abc x1,33".
            if (!TextUtils.isEmpty(surfaceWhiteList)
                    && isHasInArray(surfaceWhiteList.toLowerCase().replace("[", "").split("]"), modelAndApiLevel)) {
                if (videoViewType != 1) {
                    needReinitRender(1, "13020");
                }
                CountlyUtil.recordEvent("13020");
                LogUtils.d("HmcpRequestManager", "parseRenderType: render from saas surfaceWhiteList");
                return;
            }
        }
        if (map.containsKey("textureWhiteList")) {
            String textureWhiteList = map.get("textureWhiteList");
            if (!TextUtils.isEmpty(textureWhiteList)
                    && isHasInArray(textureWhiteList.toLowerCase().replace("[", "").split("]"), modelAndApiLevel)) {
                if (videoViewType != 2) {
                    needReinitRender(2, "13019");
                }
                CountlyUtil.recordEvent("13019");
                LogUtils.d("HmcpRequestManager", "parseRenderType: render from saas textureWhiteList");
                return;
            }
        }
        if (map.containsKey("textureWhiteListByModelAndVersionDownMatching")) {
            String downMatchingList = map.get("textureWhiteListByModelAndVersionDownMatching");
            if (!TextUtils.isEmpty(downMatchingList)) {
                String lowerList = downMatchingList.toLowerCase().replace("[", "");
                // The first entry containing "model," decides. compareTo(...) < 1 is a text
                // comparison meaning the local level sorts at or before the listed one: a local
                // "33" matches a listed "34" or "33", but not "30".
                if (lowerList.contains(model + ",")) {
                    String matchedItem = "";
                    for (String item : lowerList.split("]")) {
                        if (!TextUtils.isEmpty(item) && item.contains(model + ",")) {
                            matchedItem = item;
                            break;
                        }
                    }
                    String[] parts = matchedItem.split(",");
                    if (parts.length > 1) {
                        String saasVersion = parts[1];
                        if (String.valueOf(apiLevel).compareTo(saasVersion) < 1) {
                            LogUtils.d("HmcpRequestManager",
                                    "parseRenderType textureWhiteListByModelAndVersionDownMatch match is" + matchedItem);
                            if (videoViewType != 2) {
                                needReinitRender(2, "13023");
                            }
                            CountlyUtil.recordEvent("13023");
                            LogUtils.d("HmcpRequestManager",
                                    "parseRenderType: render from saas textureWhiteListByModelAndVersionDownMatch");
                            return;
                        }
                    }
                }
            }
        }
        if (map.containsKey("textureWhiteListByVagueModelAndVersionDownMatching")) {
            String vagueMatchingList = map.get("textureWhiteListByVagueModelAndVersionDownMatching");
            if (!TextUtils.isEmpty(vagueMatchingList)) {
                // Each entry's model part is split on spaces. The first word found inside the
                // local model ends the search, and that entry's version alone decides, so later
                // entries are not tried. e.g. the entry "abc,33" matches the local model "abc x1"
                // at API 31 or 33.
                String[] items = vagueMatchingList.toLowerCase().replace("[", "").split("]");
                boolean isVersionDownMatch = false;
                boolean isLocalModelContainSaasModel = false;
                search:
                for (String item : items) {
                    if (TextUtils.isEmpty(item)) {
                        continue;
                    }
                    String[] parts = item.split(",");
                    if (parts.length > 1) {
                        String[] saasModels = parts[0].split(" ");
                        String saasVersion = parts[1];
                        for (String saasModel : saasModels) {
                            if (model.contains(saasModel)) {
                                isVersionDownMatch = String.valueOf(apiLevel).compareTo(saasVersion) < 1;
                                LogUtils.d("HmcpRequestManager",
                                        "parseRenderType textureWhiteListByVagueModelAndVersionDownMatch match "
                                        + item);
                                isLocalModelContainSaasModel = true;
                                break search;
                            }
                        }
                    }
                }
                LogUtils.d("HmcpRequestManager",
                        "parseRenderType: render from saas textureWhiteListByVagueModelAndVersionDownMatch, isLocalModelContainSaasModel = "
                        + isLocalModelContainSaasModel + " isVersionDownMatch = " + isVersionDownMatch);
                if (isLocalModelContainSaasModel && isVersionDownMatch) {
                    if (videoViewType != 2) {
                        needReinitRender(2, "13024");
                    }
                    CountlyUtil.recordEvent("13024");
                    LogUtils.d("HmcpRequestManager",
                            "parseRenderType: render from saas textureWhiteListByVagueModelAndVersionDownMatch");
                    return;
                }
            }
        }
        if (map.containsKey("surfaceWhiteListByVersion")) {
            String surfaceWhiteListByVersion = map.get("surfaceWhiteListByVersion");
            if (!TextUtils.isEmpty(surfaceWhiteListByVersion)) {
                // Brackets are removed and the rest is split on commas. Each version must equal
                // the API level as text, e.g. "[30,31]" matches API 30 or 31.
                String[] versions = surfaceWhiteListByVersion.replace("[", "").replace("]", "").split(",");
                boolean isVersionMatch = false;
                for (String version : versions) {
                    if (String.valueOf(apiLevel).compareTo(version) == 0) {
                        LogUtils.d("HmcpRequestManager",
                                "parseRenderType strSurfaceWhiteListByVersion = " + surfaceWhiteListByVersion);
                        isVersionMatch = true;
                        break;
                    }
                }
                if (isVersionMatch) {
                    if (videoViewType != 1) {
                        needReinitRender(1, "13025");
                    }
                    CountlyUtil.recordEvent("13025");
                    LogUtils.d("HmcpRequestManager", "parseRenderType: render from saas surfaceWhiteListByVersion");
                    return;
                }
            }
        }
        if (map.containsKey("defaultRenderType")) {
            // defaultRenderType switches the type only when it differs from the current one: a
            // current 2 becomes 1, and anything else becomes 2. So a default of "3" with a current
            // type of 1 still switches to 2.
            String defaultRenderType = map.get("defaultRenderType");
            if (!TextUtils.isEmpty(defaultRenderType)) {
                if (!TextUtils.equals(defaultRenderType, String.valueOf(videoViewType))) {
                    if (videoViewType == 2) {
                        needReinitRender(1, "13020");
                    } else {
                        needReinitRender(2, "13020");
                    }
                }
                CountlyUtil.recordEvent("13021", defaultRenderType);
                LogUtils.d("HmcpRequestManager",
                        "parseRenderType: render from saas defaultRenderType,render = " + defaultRenderType);
                return;
            }
        }
        // No list matched, so the current render type stays.
        CountlyUtil.recordEvent("13022", videoViewType);
        LogUtils.d("HmcpRequestManager",
                "parseRenderType: render from sdk defaultRenderType, render = " + videoViewType);
    }

    /**
     * True when any non-empty, trimmed item contains target. A null array or an empty target gives
     * false.
     */
    private boolean isHasInArray(String[] items, String target) {
        if (items != null && !TextUtils.isEmpty(target)) {
            for (String item : items) {
                if (!TextUtils.isEmpty(item) && item.trim().contains(target)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The countly id only appears in the log. The new type is stored on HmcpManager before the
     * saas listener hears code 5.
     */
    private void needReinitRender(int renderType, String countlyId) {
        LogUtils.d("HmcpRequestManager", "needReinitRender : fromCountylyId " + countlyId + " set render to " + renderType);
        HmcpManager.getInstance().setVideoViewType(renderType);
        notifySaasListenerResponse(5, "");
    }

    @Override
    public void clearCloudId() {
        // Clears only the field and CountlyUtil's copy. The cached CID_VALUE stays, so a later V2
        // request can still send it while the cache is valid.
        mCloudId = null;
        CountlyUtil.mCloudID = null;
        LogUtils.d("HmcpRequestManager", "===clearCloudId===");
    }

    @Override
    public String getCloudId() {
        return mCloudId;
    }

    public String getAccessKeyId() {
        return mAccessKeyId;
    }

    /**
     * dis2Access clears isAccessConnecting before the new request, so the connect2Access started
     * by a V2 success is not ignored as a duplicate.
     */
    public void getReCloudServiceRequestV2() {
        LogUtils.e("HmcpRequestManager", "==getReCloudServiceRequestV2");
        dis2Access();
        getCloudServiceRequestV2();
    }

    /**
     * Builds the code 3 body. A JSONException is logged and the object is returned with the keys
     * written so far.
     */
    private org.json.JSONObject getJsonObject(String code,String msg,String s){
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("errorCode",code);
            json.put("errorMsg",msg);
            json.put("stateChangeReason",s);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("HmcpRequestManager",e.toString());
        }
        return json;
    }

    /**
     * Picks the routing IP. With compatible IPv6 allowed it waits for the public IPv4 lookup and
     * sends an empty IP when that fails; otherwise it sends an empty IP at once.
     */
    public void getSwitchStreamTypeRequest(final OnGetSwitchStreamTypeResultListener onGetSwitchStreamTypeResultListener){
        if (mIsAllowCompatibleIPV6){
            getPublicIPV4(new OnGetPublicIPV4Listener() {
                @Override
                public void success(String ipv4) {
                    getSwitchStreamTypeRequest(ipv4,onGetSwitchStreamTypeResultListener);
                }

                @Override
                public void fail(String ipv4) {
                    getSwitchStreamTypeRequest("",onGetSwitchStreamTypeResultListener);
                }
            });
        }else {
            getSwitchStreamTypeRequest("",onGetSwitchStreamTypeResultListener);
        }
    }

    public void getSwitchStreamTypeRequest(String ip, final OnGetSwitchStreamTypeResultListener onGetSwitchStreamTypeResultListener) {
        // Without a volley manager the call records an error event and returns; no listener is
        // told.
        if (mVolleyManager == null) {
            LogUtils.e("HmcpRequestManager","getSwitchStreamTypeRequest-----mVolleyManager==null");
            CountlyUtil.recordErrorEvent("getSwitchStreamTypeRequest() mVolleyManager == null; isStopPlay = "
                    + isStopPlay + "; "
                    + Log.getStackTraceString(new Throwable()));
            return;
        }
        GetSwitchStreamTypeParameters parameters=new GetSwitchStreamTypeParameters();
        parameters.cloudId=this.mCloudId;
        parameters.routingIp=ip;
        parameters.userInfo=this.mUserInfo2;
        final long time=System.currentTimeMillis();

        LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--request-->" + parameters.toString());

        // Action 226 uses the random key, so no secret key is needed, but a device id of "0" still
        // makes getPostJson prompt 100104005.
        PostJson postJson = getPostJson(226, parameters, false, time);
        LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--request-->" + JSON.toJSONString(postJson));
        getVolleyManager(mContext).postRequest("12260", postJson, GetSwitchStreamTypeResult.class, new OnVolleyListener() {

            @Override
            public void onSuccess(BaseResult baseResult) {
                CountlyUtil.recordEvent("13801");
                setResultNetData("226","success","",time);
                if (baseResult != null) {
                    GetSwitchStreamTypeResult result = (GetSwitchStreamTypeResult) baseResult;
                    LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--respone-->" + JSON.toJSONString(result));

                    if (result.code != 0) {
                        LogUtils.e("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--errorMsg-->" + result.errorMsg);
                        CountlyUtil.recordEvent("13803", "common code: " + result.code);
                        notifyPlayerListener(ErrorType.OTHER, result.msg);
                        notifyRetryPromptListener(result.errorCode, result.errorMsg);
                    } else {
                        // apkType maps PooledWithRestart to 1, PooledWithoutRestart to 2, and
                        // anything else, null included, to 3. Here it only appears in event 13802.
                        int apkType;
                        LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--apkType-->" + result.apkType);
                        if (result.apkType!=null) {
                            if (result.apkType.equals("PooledWithRestart")) {
                                apkType = 1;
                            } else if (result.apkType.equals("PooledWithoutRestart")) {
                                apkType = 2;
                            } else {
                                apkType = 3;
                            }
                        }else {
                            apkType=3;
                        }
                        // The field is assigned only when the socket url is non-empty and a saas
                        // listener is set.
                        MessageServerInfo messageServerInfo = result.msgServInfo;
                        LogUtils.e("HmcpRequestManager",result.toString());
                        if (messageServerInfo != null && !TextUtils.isEmpty(messageServerInfo.socketUrl)
                                && mSaasListener != null) {
                            HmcpRequestManager.this.mMessageServerInfo = messageServerInfo;
                            if (HmcpRequestManager.this.mMessageServerInfo != null) {
                                mAccessURL = HmcpRequestManager.this.mMessageServerInfo.socketUrl;
                            }

                            // The sign and the connect permission are stored, but no access
                            // connection is started here; acting on the result is left to the
                            // result listener.
                            mSignature=result.sign;
                            isAllowConnect2Access=true;
                            CountlyUtil.recordEvent("13802",
                                    System.currentTimeMillis() - time + "; "
                                            + "apkType = " + apkType + "; "
                                            + "currentOPType = " + currentOPType + "; "
                                            + "streamType = " + result.streamType );
                            LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--apkType-->" + "onGetCloudServiceSuccess"+mSignature);
                            HmcpVideoView.setCloudServiceSuccess(true);
                        } else {
                            CountlyUtil.recordEvent("13803", "-1001");
                            notifyPlayerListener(ErrorType.OTHER, "Internal Error: Message server info is wrong");
                            notifyRetryPromptListener("100211006", ResourceManager.getString(R.string.privilin_hmcp_saas_ws_error));
                        }
                        // For code 0 the result listener is called even when the message server
                        // info was rejected and a retry prompt was shown.
                        if(onGetSwitchStreamTypeResultListener!=null){
                            onGetSwitchStreamTypeResultListener.getSwitchStremTypeResult(result);
                        }
                    }
                } else {
                    LogUtils.e("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--result-->");
                    CountlyUtil.recordEvent("13803", "-1001");
                    notifyPlayerListener(ErrorType.OTHER, "Failed to get switch stream info");
                    notifyRetryPromptListener("100211003", ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Volley's codes map as follows: -1000 to 100211004, -1002 and -1003 to 100211001,
                // and -1004 and anything else to 100211002.
                CountlyUtil.recordEvent("13803", "errorCode = " + errorCode + " errorMessage = " + errorMsg);
                setResultNetData("226","fail",errorCode + ":" + errorMsg,time);
                notifyPlayerListener(ErrorType.OTHER, errorMsg);
                if (errorCode == -1000) {
                    notifyRetryPromptListener("100211004", ResourceManager.getString(R.string.privilin_hmcp_parse_error));
                } else if (errorCode == -1002) {
                    notifyRetryPromptListener("100211001", ResourceManager.getString(R.string.privilin_hmcp_net_error));
                } else if (errorCode == -1003) {
                    notifyRetryPromptListener("100211001", ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                } else if (errorCode == -1004) {
                    notifyRetryPromptListener("100211002", ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                } else {
                    notifyRetryPromptListener("100211002", ResourceManager.getString(R.string.privilin_hmcp_net_error));
                }
            }

        });
    }

    private boolean isRequestWithCid() {
        // Returns whether the cached cid may be sent. With the NEVER_CID_CACHE_INTERVAL setting it
        // is always allowed; otherwise only before the stored expiry, so with no expiry stored (0)
        // it is refused. A refused cid is blanked in CID_VALUE.
        long currentTime = System.currentTimeMillis();
        long cidExpireTime = DataUtils.getSharedInstance(mContext).getPreferences("cid_cache_expire_time", 0L);
        long cidCacheInterval = DataUtils.getSharedInstance(mContext)
                .getPreferences("cid_cache_interval", Constants.DEFAULT_CID_CACHE_INTERVAL);
        if (cidCacheInterval == Constants.NEVER_CID_CACHE_INTERVAL) {
            return true;
        }
        boolean isCidValid = currentTime < cidExpireTime;
        LogUtils.d("HmcpRequestManager",
                "currentTime: " + CountDownUtil.toDateStr(currentTime) + ", cidExpireTime: "
                + CountDownUtil.toDateStr(cidExpireTime));
        if (!isCidValid) {
            DataUtils.getSharedInstance(mContext).putPreferences(CID_VALUE, "");
        }
        return isCidValid;
    }

    public void checkPlayingGameRequest(UserInfo info, String accessKeyId, final OnGameIsAliveListener listener) {
        // Replaces the session user with info, then checks for a running game with action 217
        // under the given access key. A code 0 with an empty list reaches the listener as null.
        setUserInfo(info);
        RequestCheckPlayingGame game = new RequestCheckPlayingGame();
        game.envType = "Formal";
        game.userInfo = mUserInfo2;
        final long time = System.currentTimeMillis();
        PostJson postJson = getPostJson(217, game, false, time, accessKeyId);
        CountlyUtil.recordEvent("12093");
        LogUtils.d("HmcpRequestManager", "timeframe--checkPlayingGameRequest--request-->" + JSON.toJSONString(postJson));
        getVolleyManager(mContext).postRequest("12170", postJson, CheckCloudServiceResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("217", "success", "", time);
                if (result != null) {
                    if (result.code == 0) {
                        CountlyUtil.recordEvent("12094", "" + (System.currentTimeMillis() - time));
                        CheckCloudServiceResult checkResult = (CheckCloudServiceResult) result;
                        if (checkResult.channelInfoList != null && checkResult.channelInfoList.size() > 0) {
                            listener.success(checkResult.channelInfoList);
                        } else {
                            listener.success(null);
                        }
                    } else {
                        CountlyUtil.recordEvent("12095", "" + result.code);
                        listener.fail(concatErrorCode(result.errorMsg, result.errorCode));
                    }
                    LogUtils.d("HmcpRequestManager", "checkPlayingGameRequest--response-->Success");
                } else {
                    CountlyUtil.recordEvent("12095", "-1001");
                    listener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_network_no_data),
                            "100217003"));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                setResultNetData("217", "fail", errorCode + ":" + errorMsg, time);
                LogUtils.d("HmcpRequestManager", "checkPlayingGameRequest--response-->onError-->" + errorMsg);
                CountlyUtil.recordEvent("12095", "" + errorCode);
                if (errorCode == -1000) {
                    listener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_parse_error),
                            "100217004"));
                } else if (errorCode == -1002) {
                    listener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_error),
                            "100217001"));
                } else {
                    listener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_timeout),
                            "100217002"));
                }
            }
        });
    }

    /**
     * 获取配置信息
     *
     * @param packageName 包名
     * @param listener    获取配置回调
     */
    @Override
    public void getConfigure(final String packageName, final OnConfigListener listener) {
        LogUtils.e("HmcpRequestManager", "getConfigure" + packageName);
        // A config request starts a session, so the stop flag is cleared on this manager and
        // passed to the volley manager.
        isStopPlay = false;
        getVolleyManager(mContext).setIsStop(this.isStopPlay);

        final ReportGetConfig reportGetConfigInfo = new ReportGetConfig(mAppChannel, packageName);
        CountlyUtil.recordEvent("12084", JsonUtil.toJsonString(reportGetConfigInfo));
        LogUtils.d("HmcpRequestManager", "DownFirstFrame--getConfigure---12084--->");
        // 记录当前正在请求的游戏包名
        this.packageName = packageName;
        RequestConfigure configure = new RequestConfigure();
        configure.accessKeyId = mAccessKeyId;
        configure.packageName = packageName;
        configure.appChannel = mAppChannel;
        configure.envType = "Formal";
        // getSdkAbility(false) leaves bit 0 clear: a config request never claims a cached cid.
        configure.sdkAbility = getSdkAbility(false);

        // Only game configs send streamingTypes; the package-less init config sends none.
        if (!TextUtils.isEmpty(packageName)) {
            ArrayList<String> streamTypes = new ArrayList<>();
            streamTypes.add(streamType);
            configure.streamingTypes = streamTypes;
        }

        LogUtils.d("HmcpRequestManager", "timeframe--getConfigure---request--->" + configure);
        // time is taken before getPostJson, whose setAuthUrl opens the net-test entry with it.
        // setResultNetData finds that entry by the same action and time.
        long time = System.currentTimeMillis();
        PostJson post = getPostJson(108, configure, false, time);
        LogUtils.d("HmcpRequestManager", "timeframe--getConfigure---request--->" + JSON.toJSONString(post));
        // 使用config配置
        Constants.RETRY_CONFIG = Constants.RETRY_CONFIG_INITSDK;
        OnVolleyListener volleyListener = new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("108", "success", "", time);
                RetryPolicy cuRetryPolicy = getCuRetryPolicy(ConfigureResult.class);
                if (null != result) {
                    ConfigureResult configureResult = (ConfigureResult) result;
                    reportGetConfigInfo.retryRequestCount = result.retryRequestCount;
                    LogUtils.d("HmcpRequestManager", packageName + "timeframe--:getConfigure---response--->" + JsonUtil.toJsonString(configureResult));
                    if (configureResult.code == 0) {
                        CountlyUtil.recordEvent("12080", JsonUtil.toJsonString(reportGetConfigInfo));
                        LogUtils.d("HmcpRequestManager", "DownFirstFrame--getConfigure---12080--->");

                        // 解析下发的配置信息
                        handleConfigureMetaInfo(configureResult, TextUtils.isEmpty(packageName));
                        listener.onSuccess();
                    } else {
                        LogUtils.e("HmcpRequestManager", "timeframe--getConfigure--errorMsg-->" + configureResult.errorMsg);
                        RetryPolicy retryPolicy = getCuRetryPolicy(ConfigureResult.class);
                        // 组装上报错误
                        ReportGetConfigInfoFailed failedInfo = new ReportGetConfigInfoFailed("" + configureResult.errorCode, configureResult.errorMsg, configureResult.code, configureResult.msg, retryPolicy.getCurrentTimeout(), mAppChannel, packageName);
                        failedInfo.retryRequestCount = retryPolicy.getCurrentRetryCount();

                        CountlyUtil.recordEvent("12081", JSONObject.toJSONString(failedInfo));

                        notifyPlayerListener(ErrorType.OTHER, configureResult.msg);

                        listener.onFail(configureResult.msg);
                        // The package name goes in as errorCode. A failed game config falls back
                        // to the saved init config, while a failed init config returns there at
                        // once.
                        notifyGetConfigureErrorListener(packageName);
                        // 检查配置提示错误
                        notifyRetryPromptListener(configureResult.errorCode, configureResult.errorMsg);
                    }
                } else {
                    String errMsg = ResourceManager.getString(R.string.privilin_hmcp_network_no_data);
                    // 组装上报错误
                    ReportGetConfigInfoFailed failedInfo = new ReportGetConfigInfoFailed("-1001", errMsg, -1001, errMsg, cuRetryPolicy.getCurrentTimeout(), mAppChannel, packageName);
                    failedInfo.retryRequestCount = cuRetryPolicy.getCurrentRetryCount();

                    CountlyUtil.recordEvent("12081", JSONObject.toJSONString(failedInfo));

                    notifyPlayerListener(ErrorType.OTHER, "Failed to get config");
                    listener.onFail(errMsg);
                    notifyGetConfigureErrorListener(packageName);
                    // 检查配置提示错误
                    notifyRetryPromptListener("100108004", ResourceManager.getString(R.string.privilin_hmcp_errorMsg_null));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                setResultNetData("108", "fail", errorCode + ":" + msg, time);
                notifyPlayerListener(ErrorType.OTHER, msg);
                // Only the init config builds a JSON message that carries Volley's text. A failed
                // game config shows 100108001 whatever the code.
                if (TextUtils.isEmpty(packageName)) {
                    org.json.JSONObject eventParam = new org.json.JSONObject();
                    try {
                        if (errorCode == -1000) {
                            eventParam.put("message", ResourceManager.getString(R.string.privilin_hmcp_parse_error));
                            eventParam.put("volleyMessage", msg);
                            notifyRetryPromptListener("100108004", eventParam.toString());
                        } else if (errorCode == -1002) {
                            eventParam.put("message", ResourceManager.getString(R.string.privilin_hmcp_net_error));
                            eventParam.put("volleyMessage", msg);
                            notifyRetryPromptListener("100108001", eventParam.toString());
                        } else if (errorCode == -1003) {
                            eventParam.put("message", ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                            eventParam.put("volleyMessage", msg);
                            eventParam.put("startTime", time);
                            eventParam.put("errorTime", System.currentTimeMillis());
                            notifyRetryPromptListener("100108002", eventParam.toString());
                        } else {
                            eventParam.put("message", ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                            eventParam.put("volleyMessage", msg);
                            notifyRetryPromptListener("100108002", eventParam.toString());
                        }
                    } catch (JSONException e) {
                        LogUtils.e("HmcpRequestManager", e.toString());
                        notifyRetryPromptListener("100108001", ResourceManager.getString(R.string.privilin_hmcp_net_error));
                    }
                } else {
                    notifyRetryPromptListener("100108001", ResourceManager.getString(R.string.privilin_hmcp_net_error));
                }

                // Every transport failure records 12081 and calls onFail after the prompt; for a
                // game config, the saved config is then applied.
                RetryPolicy retryPolicy = getCuRetryPolicy(ConfigureResult.class);
                // 组装上报错误，包含老的errorCode
                ReportGetConfigInfoFailed failedInfo = new ReportGetConfigInfoFailed("" + errorCode, msg, errorCode, msg, retryPolicy.getCurrentTimeout(), mAppChannel, packageName);
                failedInfo.retryRequestCount = retryPolicy.getCurrentRetryCount();

                CountlyUtil.recordEvent("12081", JSONObject.toJSONString(failedInfo));

                listener.onFail(msg);
                notifyGetConfigureErrorListener(packageName);
            }
        };
        VolleyManager volleyManager = getVolleyManager(mContext);
        volleyManager.postRequest("11080", post, ConfigureResult.class, volleyListener);
    }

    public FileDownloadUtil speedTest(String url, int duration, FileDownloadUtil.OnSpeedTestCompletionListener listener) {
        // Fills the test parameters. A positive duration overrides bw_check_duration; otherwise
        // the bw_check keys apply when present. They share one try, so a bad value skips the ones
        // after it, e.g. a bad skipNumber leaves both coefficients unset.
        LogUtils.d("HmcpRequestManager", "speed test->start to speed test");
        SpeedGather.URLInfo info = new SpeedGather.URLInfo();
        info.url = url;

        try {
            if (duration > 0) {
                info.playTime = duration;
            } else {
                if (mMetaMap != null) {
                    String bw_check_duration = mMetaMap.get("bw_check_duration");
                    String bw_check_skipNumber = mMetaMap.get("bw_check_skipNumber");
                    String bw_check_peakRateCoefficient = mMetaMap.get("bw_check_peakRateCoefficient");
                    String bw_check_standardDeviationCoefficient = mMetaMap.get("bw_check_standardDeviationCoefficient");

                    if (!TextUtils.isEmpty(bw_check_duration)) {
                        info.playTime = (int) Float.parseFloat(bw_check_duration);
                    }
                    if (!TextUtils.isEmpty(bw_check_skipNumber)) {
                        info.skipNumber = (int) Float.parseFloat(bw_check_skipNumber);
                    }
                    if (!TextUtils.isEmpty(bw_check_peakRateCoefficient)) {
                        info.peakRateCoefficient = Float.parseFloat(bw_check_peakRateCoefficient);
                    }
                    if (!TextUtils.isEmpty(bw_check_standardDeviationCoefficient)) {
                        info.standardDeviationCoefficient = Float.parseFloat(bw_check_standardDeviationCoefficient);
                    }
                }
            }
        } catch (Exception e) {
            CountlyUtil.recordErrorEvent("speedTest::" + "NumberFormatException");
        }
        // A test still held in mFileDownloadUtil is stopped first, and event 13704 records it with
        // stopByApp "0".
        if (null != mFileDownloadUtil) { // 停止旧测速
            mFileDownloadUtil.stopSpeedTest();

            org.json.JSONObject eventInfo = new org.json.JSONObject();
            try {
                eventInfo.put("status", "stop");
                eventInfo.put("stopByApp", "0");
                eventInfo.put("msg", "stop last speed task");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CountlyUtil.recordEvent("13704", eventInfo.toString());
            LogUtils.d("HmcpRequestManager", "speed test->stop the last speed test task");
        }

        //测速
        FileDownloadUtil fileDownloadUtil = new FileDownloadUtil();
        fileDownloadUtil.setURLInfo(info);
        fileDownloadUtil.speedTest(mContext, listener);

        return fileDownloadUtil;
    }

    public void stopSpeedTesting() {
        // Does nothing before getSpecialInfo has started a speed test.
        if(null==mFileDownloadUtil){
            return;
        }
        LogUtils.d("HmcpRequestManager", "speed test->stop speed test called");
        mFileDownloadUtil.stopSpeedTest();
    }

    public void getSpecialInfo(int duration, String clientISP, String clientProvince, String clientCity, String routingIp, String accessKeyId, final OnSpeedTestCallBackListener listener) {
        // Speed test: action 110 returns a test URL and a minimum speed. Every outcome other than
        // a measured speed below the minimum reports true to the listener, each with speed 0: an
        // empty URL, a non-zero code, a null result and transport errors.
        RequestSpecialInfo requestSpecialInfo = new RequestSpecialInfo();
        requestSpecialInfo.type = 1;
        requestSpecialInfo.clientISP = clientISP;
        requestSpecialInfo.clientProvince = clientProvince;
        requestSpecialInfo.clientCity = clientCity;
        requestSpecialInfo.routingIp = routingIp;

        // Demo ids are sent only when positive, and the instance id only together with an
        // interface id.
        if (Constants.DEMO_TEST_INTERFACE_ID > 0) {
            requestSpecialInfo.demoTestInterfaceId = Constants.DEMO_TEST_INTERFACE_ID;
            requestSpecialInfo.demoTest = true;
            if (Constants.DEMO_TEST_INSTANCE_ID > 0) {
                requestSpecialInfo.demoTestInstanceId = Constants.DEMO_TEST_INSTANCE_ID;
            }
        }
        long time = System.currentTimeMillis();
        // true skips the device id check, so this can run before a device id exists. A non-empty
        // access key of this call replaces the stored one in the client part.
        PostJson post = getPostJson(110, requestSpecialInfo, true, time, accessKeyId);
        LogUtils.e("HmcpRequestManager", "timeframe--getSpecialInfo---request--->" + JsonUtil.toJsonString(post));
        CountlyUtil.recordEvent("13701");
        OnVolleyListener volleyListener = new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("110", "success", "", time);
                Map<String, Object> map = new HashMap<>();
                if (null != result) {
                    ResponseSpecialInfo info = (ResponseSpecialInfo) result;
                    LogUtils.d("HmcpRequestManager", "timeframe--:getSpecialInfo---response--->" + JsonUtil.toJsonString(info));
                    if (info.code == 0) {
                        if (TextUtils.isEmpty(info.url)) {
                            map.clear();
                            map.put("errorCode", "100110003");
                            map.put("errorMsg", "url is null");
                            CountlyUtil.recordEvent("13703", JsonUtil.getJsonObj(map).toString());

                            String minimumSpeed = info.minimumSpeed;
                            int minSpeed = 0;
                            if (!TextUtils.isEmpty(minimumSpeed)) {
                                try {
                                    minSpeed = Integer.parseInt(minimumSpeed);
                                } catch (NumberFormatException nx) {
                                    // 非数字时按0处理
                                }
                            }
                            listener.onComplete(true, 0, minSpeed);
                        } else {
                            String minimumSpeed = info.minimumSpeed;
                            //EVENT
                            map.clear();
                            map.put("url", info.url);
                            map.put("minimum_speed", TextUtils.isEmpty(minimumSpeed) ? "" : minimumSpeed);
                            CountlyUtil.recordEvent("13702", JsonUtil.getJsonObj(map).toString());

                            //EVENT
                            map.clear();
                            map.put("status", "start");
                            map.put("duration", duration);
                            CountlyUtil.recordEvent("13704", JsonUtil.getJsonObj(map).toString());

                            // Stored so that a later speed test or stopSpeedTesting can stop this
                            // one.
                            mFileDownloadUtil = speedTest(info.url, duration, new FileDownloadUtil.OnSpeedTestCompletionListener() {
                                @Override
                                public void onCompletion(float speed, SpeedGather gather) {
                                    // minimumSpeed parses as an integer, and is 0 when empty or
                                    // not a number. The speed is truncated for the listener: 2.5
                                    // against a minimum of "3" fails and reports 2, while 3.0
                                    // passes.
                                    int minSpeed = 0;
                                    if (!TextUtils.isEmpty(minimumSpeed)) {
                                        try {
                                            minSpeed = Integer.parseInt(minimumSpeed);
                                        } catch (NumberFormatException nx) {
                                            // 非数字时按0处理
                                        }
                                    }
                                    boolean isOk = false;
                                    if (speed >= minSpeed) {
                                        isOk = true;
                                    }
                                    //EVENT
                                    map.clear();
                                    map.put("url", info.url);
                                    map.put("minimum_speed", TextUtils.isEmpty(minimumSpeed) ? "" : minimumSpeed);
                                    map.put("duration", duration);

                                    // The listener hears the result before event 13704 is recorded
                                    // with status finish or error.
                                    listener.onComplete(isOk, (int) speed, minSpeed);
                                    if (isOk) {
                                        //EVENT
                                        map.put("status", "finish");
                                        map.put("speed", speed);
                                    } else {
                                        //EVENT
                                        map.put("status", "error");
                                        map.put("msg", "speed < 0 || gather == null");
                                    }
                                    CountlyUtil.recordEvent("13704", JsonUtil.getJsonObj(map).toString());
                                }
                            });
                        }
                    } else {
                        String errMsg = ResourceManager.getString(R.string.privilin_hmcp_network_no_data);

                        map.clear();
                        map.put("errorCode", "100110003");
                        map.put("errorMsg", errMsg);
                        CountlyUtil.recordEvent("13703", JsonUtil.getJsonObj(map).toString());

                        listener.onComplete(true, 0, 0);
                    }
                } else {
                    String errMsg = ResourceManager.getString(R.string.privilin_hmcp_network_no_data);

                    map.clear();
                    map.put("errorCode", "100110003");
                    map.put("errorMsg", errMsg);
                    CountlyUtil.recordEvent("13703", JsonUtil.getJsonObj(map).toString());

                    listener.onComplete(true, 0, 0);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                setResultNetData("110", "fail", errorCode + ":" + msg, time);
                String errMsg;
                String code;
                // timeoutMS is measured only for codes other than -1000 and -1002; for those two
                // it stays -1.
                long timeoutMS = -1;
                if (errorCode == -1000) {
                    errMsg = ResourceManager.getString(R.string.privilin_hmcp_parse_error);
                    code = "100110004";
                } else if (errorCode == -1002) {
                    errMsg = ResourceManager.getString(R.string.privilin_hmcp_net_error);
                    code = "100108001";
                } else {
                    errMsg = ResourceManager.getString(R.string.privilin_hmcp_net_timeout);
                    timeoutMS = System.currentTimeMillis() - time;
                    code = "100108002";
                }
                Map<String, Object> map = new HashMap<>();
                map.put("errorCode", code);
                map.put("errorMsg", errMsg);
                map.put("httpStatusCode", errorCode);
                map.put("httpMsg", msg);
                map.put("timeoutMS", timeoutMS);
                CountlyUtil.recordEvent("13703", JsonUtil.getJsonObj(map).toString());

                listener.onComplete(true, 0, 0);
            }
        };
        VolleyManager volleyManager = getVolleyManager(mContext);
        volleyManager.postRequest("11100", post, ResponseSpecialInfo.class, volleyListener);
    }

    public void getSpecialInfo(String clientISP, String clientProvince, String clientCity, String routingIp, String accessKeyId, final OnIdcQueryCallBackListener listener) {
        // idc探测
        RequestSpecialInfo requestSpecialInfo = new RequestSpecialInfo();
        requestSpecialInfo.type = 1;
        requestSpecialInfo.clientISP = clientISP;
        requestSpecialInfo.clientProvince = clientProvince;
        requestSpecialInfo.clientCity = clientCity;
        requestSpecialInfo.routingIp = routingIp;
        long time = System.currentTimeMillis();
        PostJson post = getPostJson(110, requestSpecialInfo, true, time, accessKeyId);
        LogUtils.e("HmcpRequestManager", "timeframe--getSpecialInfo---request--->" + JSON.toJSONString(post));
        OnVolleyListener volleyListener = new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("110", "success", "", time);
                if (null != result) {
                    ResponseSpecialInfo info = (ResponseSpecialInfo) result;
                    LogUtils.d("HmcpRequestManager", "timeframe--:getSpecialInfo---response--->" + JsonUtil.toJsonString(info));
                    if (info.code == 0) {
                        if (TextUtils.isEmpty(info.url)) {
                            listener.fail("url is null");
                        } else if (TextUtils.isEmpty(info.ip)) {
                            listener.fail("ip is null");
                        } else {
                            listener.success(info.url, info.ip);
                        }
                    } else {
                        String errMsg = ResourceManager.getString(R.string.privilin_hmcp_network_no_data);
                        listener.fail(concatErrorCode(errMsg, "100110003"));
                    }
                } else {
                    String errMsg = ResourceManager.getString(R.string.privilin_hmcp_network_no_data);
                    listener.fail(concatErrorCode(errMsg, "100110003"));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                setResultNetData("110", "fail", errorCode + ":" + msg, time);
                if (errorCode == -1000) {
                    String errMsg = ResourceManager.getString(R.string.privilin_hmcp_parse_error);
                    listener.fail(concatErrorCode(errMsg, "100110004"));
                } else if (errorCode == -1002) {
                    String errMsg = ResourceManager.getString(R.string.privilin_hmcp_net_error);
                    listener.fail(concatErrorCode(errMsg, "100108001"));
                } else {
                    String errMsg = ResourceManager.getString(R.string.privilin_hmcp_net_timeout);
                    listener.fail(concatErrorCode(errMsg, "100108002"));
                }
            }
        };
        VolleyManager volleyManager = getVolleyManager(mContext);
        volleyManager.postRequest("11100", post, ResponseSpecialInfo.class, volleyListener);
    }

    /**
     * Video stream error code, pass up
     */
    public String concatErrorCode(String tip, String code) {
        // An empty code returns the tip unchanged. Otherwise the cloud id, when known, is appended
        // to the code. With isJson the result is JSON with errorCode, errorMessage and
        // errorCodeWithoutCid, e.g. code "100217001" and cid "c9" give errorCode "100217001-c9";
        // without isJson it is the tip followed by "[100217001-c9]".
        if (TextUtils.isEmpty(code)) {
            return tip;
        }
        if (HmcpManager.getInstance().isJson) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode", !TextUtils.isEmpty(mCloudId) ? (code + "-" + mCloudId) : code);// Error code
            jsonObject.put("errorMessage", tip);// Error message
            jsonObject.put("errorCodeWithoutCid", code);// Error code, without the cloudId, reserve the original state
            LogUtils.e(TAG, "concatErrorCode：" + jsonObject.toString());
            return jsonObject.toString();
        }
        return tip + "[" + (!TextUtils.isEmpty(mCloudId) ? (code + "-" + mCloudId) : code)
                + "]";
    }

    /**
     * Connect to the access server over websocket
     */
    @Override
    public void connect2Access(final int opType, final boolean isNeedReconnect) {

        // A call during a running attempt is ignored. A call without permission resets
        // mRequestTime and returns, changing nothing else.
        if (isAccessConnecting) {
            LogUtils.e(TAG, "connect2Access-----is connecting");
            return;
        }

        if (!isAllowConnect2Access) {
            mRequestTime = 0;
            LogUtils.e(TAG, "connect2Access-----not allow");
            return;
        }

        isAccessConnecting = true;

        // Query values are appended without encoding, and mUserInfo must be set or this throws. A
        // null cloud id or signature appears as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("uid=" + mUserInfo.userId);
        sb.append("&cid" + "=" + mCloudId);
        sb.append("&did" + "=" + mDeviceId);
        sb.append("&appId" + "=" + mAccessKeyId);
        sb.append("&sign" + "=" + mSignature);

        // Prefer the access URL configured in HmcpManager
        if (TextUtils.isEmpty(HmcpManager.getInstance().getAccessUrl())) {
            if (!TextUtils.isEmpty("")) {
                mAccessURL = "";
            }
        } else {
            mAccessURL = HmcpManager.getInstance().getAccessUrl();
        }

        final long time = System.currentTimeMillis();
        // The URL is the base, "/websocket?", the query with uid, cid, did, appId and sign, and a
        // fixed cli tag. Event 12088 records it URL-encoded together with the opType.
        final String accessUrl = mAccessURL + "/websocket?" + sb.toString() + "&cli=s_master-5.1.84.3-b90867cb";
        CountlyUtil.recordEvent("12088", JsonUtil.toJsonString(new ReportSaas(URLEncoder.encode(accessUrl), opType + "")));
        // Opens a net-test entry under "access" that the connect or disconnect handler completes
        // with the same time.
        setStartNetData("access", accessUrl, time);

        LogUtils.e(TAG, "timeframe--connect2Access-----connect2Access----->start = " + isAccessWebSocketConnected);
        LogUtils.e(WebSocketConnection.TAG, "start connect2Access, accessUrl=" + accessUrl + ",当前连接状态:" + isAccessWebSocketConnected);

        mWebSocketManager.connect2Access(accessUrl, new WebSocketManager.SimpleAccessConnectionHandler() {
            @Override
            public void onConnect(boolean isReconnect) {
                // Only a first connect, not a reconnect, records 12089 and notifies code 1. Both
                // kinds clear isAccessConnecting and mark the link connected.
                LogUtils.e(WebSocketConnection.TAG, "connect2Access onConnect：" + accessUrl + ",目前连接状态:" + isAccessWebSocketConnected + ",是否重连:" + isReconnect);
                LogUtils.e(TAG, "timeframe--connect2Access----->onConnect Success = " + isAccessWebSocketConnected + ", " + isReconnect);
                setResultNetData("access", "success", "", time);
                isAccessWebSocketConnected = true;
                isAccessConnecting = false;
                if (isReconnect) {
                    LogUtils.e(TAG, "timeframe--connect2Access----->onConnect Success = reconnect, nothing to do");
                } else {
                    CountlyUtil.recordEvent("12089", (System.currentTimeMillis() - time) + "; opType = "+ opType + "; isNeedReconnect = " + isNeedReconnect);
                    notifySaasListenerResponse(1, null);
                }
            }

            @Override
            public void onDisconnect(int code, String reason, boolean isReconnect) {
                // 12090 is recorded before the stop check, so a disconnect after stopCloudService
                // is still reported but changes no state. Otherwise the flags are cleared, and on
                // a reconnect the link is dropped with dis2Access and the saas listener hears -1.
                LogUtils.e(WebSocketConnection.TAG, "connect2Access onDisconnect：" + accessUrl + ",目前连接状态:" + isAccessWebSocketConnected + ",errorCode:" + code + ",reason:" + reason);
                CountlyUtil.recordEvent("12090", JsonUtil.toJsonString(new ReportBaseFailed(code + "", reason, 0, "", 0)));
                if(isStopPlay) return;
                setResultNetData("access", "fail", code + ":" + reason, time);
                LogUtils.e(TAG, "connect2Access----->onDisconnect");
                isAccessWebSocketConnected = false;
                isAccessConnecting = false;
                if (isReconnect) {
                    LogUtils.e(TAG, "connect2Access----->onDisconnect-- mRequestTime = " + mRequestTime);
                    StringUtils.replaceSpecialStr(reason);
                    dis2Access();
                    notifySaasListenerResponse(-1, null);
                }
            }

            @Override
            public void onHeartBeatSuccess() {
                notifySaasListenerResponse(2, null);
                LogUtils.e(WebSocketConnection.TAG, "connect2Access onHeartBeatSuccess：" + accessUrl);
            }

            @Override
            public void onTextMessage(String message) {
                // Messages that arrive after a stop, or without a saas listener, are recorded as
                // an error event with the payload in Base64. After a stop they are dropped;
                // otherwise handleMessage receives them.
                LogUtils.e(WebSocketConnection.TAG, "connect2Access-----onTextMessage----->" + message);
                if (isStopPlay || mSaasListener == null) {
                    // 计数一个消息接收点，同时，把后面的payload回传
                    CountlyUtil.recordErrorEvent("onTextMessage in bad status; " +
                            "isStopPlay = " + isStopPlay + "; " +
                            "mSaasListener = " + mSaasListener + "; " +
                            "payload = " + StringUtils.encodeToBase64String(message));
                }
                if(isStopPlay) return;
                LogUtils.d(TAG,"connect2Access-----onTextMessage----->" + message);
                if (mSaasListener != null) {
                    mSaasListener.handleMessage(message);
                }
            }
        });
    }

    @Override
    public void switchResolution(String resolutionID, int bitRate) {
        // The new id and bit rate are stored first because getCloudService copies them into the
        // 201 request. The switch is sent with confirm 0 as OPTYPE_RESOLUTION, which skips the
        // IPv4 lookup.
        LogUtils.d(TAG, "switchResolution===resolutionID == >" + resolutionID + ": mBitRate = " + bitRate);
        mResolutionID = resolutionID;
        mBitRate = bitRate;
        getCloudService(0, OPTYPE_RESOLUTION);
    }


    /**
     Obtain services provided by cloud service managers

     @param confirm - 0 - No, 1 - Yes
     @param opType - 0- normal mode; 1- restore network connection; 2- switch definition
     */
    @Override
    public void getCloudService(final int confirm, final int opType) {

        // Only normal mode and network restore resolve the public IPv4 address first
        if(opType == OPTYPE_NORMAL || opType == OPTYPE_REFRESH ){
            if(mIsAllowCompatibleIPV6){
                getPublicIPV4(new OnGetPublicIPV4Listener() {
                    @Override
                    public void success(String ip) {
                        getCloudService(confirm, opType, ip);
                    }

                    @Override
                    public void fail(String err) {
                        getCloudService(confirm, opType, "");
                    }
                });
            }else {
                getCloudService(confirm, opType, "");
            }
        }else {
            getCloudService(confirm, opType, "");
        }

    }



    /**
     * Obtain services provided by cloud service managers
     *
     * @param confirm - 0 - No, 1 - Yes
     * @param opType - 0- normal mode; 1- restore network connection; 2- switch definition
     */
    public void getCloudService(final int confirm, final int opType, String routingIp) {
        // Needs a cloud id from an earlier V2 or control response. Without one, or without a
        // network, only event 12232 is recorded and no listener is told.
        LogUtils.d(TAG, "==getCloudService () confirm : " + confirm + " opType : " + opType);
        CountlyUtil.recordEvent("12083", JsonUtil.toJsonString(new ReportGetCloudService(confirm, opType)));
        if (TextUtils.isEmpty(mCloudId)) {
            CountlyUtil.recordEvent("12232", JsonUtil.toJsonString(new ReportGetCloudServiceFailed("100201003", "cloudId is empty", 0, "", 0, confirm, opType)));
            return;
        }

        if (!NetworkUtil.isNetworkConnected(mContext)) {
            mRequestTime = 0;
            LogUtils.e(TAG, "getCloudService-----Network unavailable");
            CountlyUtil.recordEvent("12232", JsonUtil.toJsonString(new ReportGetCloudServiceFailed("100201003", "Network unavailable", 0, "", 0, confirm, opType)));
            return;
        }
        LogUtils.e(TAG, "getCloudService-----Network available");

        // Stored before getPostJson because setAuthUrl reads them into o and f for action 201.
        this.opType = opType;
        this.confirm = confirm;

        GetCloudServiceParameters paramenters = new GetCloudServiceParameters();
        //Service number
        paramenters.cloudId = mCloudId;
        paramenters.appId = mAppId;
        //Application name
        paramenters.appName = mAppName;
        //Application channel
        paramenters.appChannel = mAppChannel;
        //Signature
        paramenters.signature = mSignature;
        paramenters.playingTime = mPlayTime;
        paramenters.priority = mPriority;
        paramenters.confirm = confirm;
        //Resolution
        paramenters.resolution = mResolutionID;
        paramenters.knockKnock = "";
        //Operation type
        paramenters.opType = opType;
        //Pay extended field
        paramenters.payStr = mPayStr;
        //Rate
        paramenters.bitRate = mBitRate;
        //Client type
        paramenters.clientType = 2;

        paramenters.orientation = mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1;
        //Environment type
        paramenters.envType = "Formal";

        paramenters.isArchive = mArchive;

        //Synchronous refresh
        paramenters.syncRefresh = true;
        //ISP operator
        paramenters.clientISP = clientISP;
        //clientProvince
        paramenters.clientProvince = clientProvince;
        //clientCity
        paramenters.clientCity = clientCity;
        //ViewResolution  width*height
        paramenters.viewResolution = getViewResolutionStr(mViewResolutionWidth, mViewResolutionHeight);

        paramenters.routingIp = routingIp;

        final long time = System.currentTimeMillis();
        // Action 201 is keyed by the secret key and cloud id; without a secret key, getPostJson
        // records an error and returns null.
        PostJson postJson = getPostJson(201, paramenters, false, time);

        SendSceneState.applyCloudInstance(mContext, mPlayerListener);
        LogUtils.e(TAG, "timeframe--getCloudService--request-->" + JsonUtil.toJsonString(postJson));

        // The play info is reset before posting; a code 0 response then calls
        // setCloudServiceSuccess(true).
        HmcpVideoView.resetCloudPlayInfo();

        // Normal and refresh requests use RequestDiscardPolicy, and a resolution switch uses
        // RequestWaitPolicy. The event type doubles as the request tag: 12010 for normal, 12011
        // for refresh, 12012 for resolution.
        RequestPolicy requestPolicy = new RequestDiscardPolicy();
        String eventType = "";
        switch (opType) {
            case OPTYPE_REFRESH:
                eventType = "12011";
                break;
            case OPTYPE_RESOLUTION:
                eventType = "12012";
                requestPolicy = new RequestWaitPolicy();
                break;
            default:
                eventType = "12010";
                break;
        }

        VolleyManager manager = getVolleyManager(mContext);

        OnVolleyListener onVolleyListener = new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("201", "success", "", time);
                RetryPolicy policy = getCuRetryPolicy(GetCloudServiceResult.class);
                ReportGetCloudServiceFailed reportGetCloudServiceFailed = new ReportGetCloudServiceFailed("200", "",
                        200, "",
                        policy.getCurrentTimeout(),
                        confirm, opType);
                if (null != result) {
                    GetCloudServiceResult getCloudServiceResult = (GetCloudServiceResult) result;
                    LogUtils.e(TAG, "timeframe--getCloudService--response-->status = " + JsonUtil.toJsonString((getCloudServiceResult)));
                    switch (getCloudServiceResult.code) {
                        case 0:
                            HmcpVideoView.setCloudServiceSuccess(true);
                            LogUtils.d("cloudPlayInfo", "isGetCloudServiceSuccess true");
                            reportGetCloudServiceFailed.retryRequestCount = result.retryRequestCount;
                            CountlyUtil.recordEvent("12074", JsonUtil.toJsonString(reportGetCloudServiceFailed));
                            if (mSaasListener != null) {

                                LogUtils.i(TAG, "timeframe--mSaasListener===opType ==>>" + opType);

                                // resultId is passed as the message argument and opType as the
                                // last one, before any stream is prepared.
                                mSaasListener.onGetCloudServiceSuccess(mCloudId, false, getCloudServiceResult.resultId, opType);

                                // With confirm 1 no stream is prepared. Otherwise complete RTMP
                                // addresses (video, audio and input URLs) win. WebRTC info with a
                                // coturn URL, a signal URL and a room id comes next, attached to a
                                // new address object when none came back. With neither, the
                                // listener waits for a stream URL.
                                if (confirm != 1) {
                                    if (getCloudServiceResult.addressInfo != null && !TextUtils.isEmpty(getCloudServiceResult.addressInfo.videoUrl) && !TextUtils.isEmpty(getCloudServiceResult.addressInfo.audioUrl)
                                            && !TextUtils.isEmpty(getCloudServiceResult.addressInfo.inputUrl)) {
                                        mSaasListener.playPreparation(2, getCloudServiceResult.addressInfo);
                                    } else if (getCloudServiceResult.wWebRtcInfo != null && !TextUtils.isEmpty(getCloudServiceResult.wWebRtcInfo.coTurnUrl)
                                            && !TextUtils.isEmpty(getCloudServiceResult.wWebRtcInfo.signalUrl)
                                            && !TextUtils.isEmpty(getCloudServiceResult.wWebRtcInfo.roomId)) {
                                        if (getCloudServiceResult.addressInfo == null) {
                                            getCloudServiceResult.addressInfo = new PlayStreamPayloadData();
                                        }
                                        getCloudServiceResult.addressInfo.webRtcInfo = getCloudServiceResult.wWebRtcInfo;
                                        mSaasListener.playPreparation(2, getCloudServiceResult.addressInfo);
                                    } else {
                                        mSaasListener.waitStreamUrl("getCloudService Success opType : " + opType + " confirm : " + confirm);
                                        LogUtils.i(TAG, "syncRefresh = true, but addressInfo = null;");
                                    }
                                }

                            }
                            break;
                        case 20126:
                            // Only error 200211016 under code 20126 blanks the cid in the field
                            // and the cache and sends code 3 with the error body.
                            if ("200211016".equals(getCloudServiceResult.errorCode)) {
                                mCloudId = "";
                                DataUtils.getSharedInstance(mContext).putPreferences(CID_VALUE, mCloudId);
                                CountlyUtil.recordEvent("12075", "common code: " + getCloudServiceResult.code);

                                org.json.JSONObject jsonObject = getJsonObject(getCloudServiceResult.errorCode, getCloudServiceResult.errorMsg, getCloudServiceResult.stateChangeReason);
                                notifySaasListenerResponse(3, jsonObject.toString());
                                break;
                            }
                            // Other errors of this code fall through to the generic handling
                        default:
                            // Any other code records 12075, shows a prompt and disconnects the
                            // WebSocket; a resolution switch also tells the saas listener with
                            // code 201.
                            reportGetCloudServiceFailed.errorCode = getCloudServiceResult.errorCode;
                            reportGetCloudServiceFailed.errorMsg = getCloudServiceResult.errorMsg;
                            reportGetCloudServiceFailed.retryRequestCount = policy.getCurrentRetryCount();
                            CountlyUtil.recordEvent("12075", JsonUtil.toJsonString(reportGetCloudServiceFailed));
                            notifyPlayerListener(ErrorType.OTHER, getCloudServiceResult.msg);
                            notifyRetryPromptListener(getCloudServiceResult.errorCode, getCloudServiceResult.errorMsg);
                            LogUtils.e(TAG, "timeframe--getCloudService-->error");
                            mWebSocketManager.disconnect();
                            if(opType == OPTYPE_RESOLUTION) {
                                notifySaasListenerResponse(201, null);
                            }
                    }
                } else {
                    reportGetCloudServiceFailed.errorCode = "-1001";
                    reportGetCloudServiceFailed.errorMsg = "result is null";
                    reportGetCloudServiceFailed.retryRequestCount = policy.getCurrentRetryCount();
                    CountlyUtil.recordEvent("12075", JsonUtil.toJsonString(reportGetCloudServiceFailed));
                    LogUtils.e(TAG, "timeframe--getCloudService--result--> null");
                    notifyPlayerListener(ErrorType.OTHER, "Failed to get cloud service");
                    if(opType == OPTYPE_RESOLUTION) {
                        notifySaasListenerResponse(201, null);
                    }
                    notifyRetryPromptListener("100201003", ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                    mWebSocketManager.disconnect();
                }
            }

            @Override
            public void onError(int errorType, String message) {
                // A failed resolution switch records 12092, sends code 201 and prompts 100201002
                // without disconnecting. Other failures record the fail scene, map -1000 to
                // 100201004, -1002 and -1003 to 100201001, and everything else to 100201002, then
                // disconnect the WebSocket.
                RetryPolicy policy = getCuRetryPolicy(GetCloudServiceResult.class);
                ReportGetCloudServiceFailed reportGetCloudServiceFailed = new ReportGetCloudServiceFailed("" + errorType, message,
                        errorType, message,
                        policy.getCurrentTimeout(),
                        confirm, opType);
                reportGetCloudServiceFailed.retryRequestCount = policy.getCurrentRetryCount();
                CountlyUtil.recordEvent("12075", JsonUtil.toJsonString(reportGetCloudServiceFailed));
                setResultNetData("201", "fail", errorType + ":" + message, time);
                LogUtils.d(TAG, "getCloudService-->onError");
                if (opType == OPTYPE_RESOLUTION) {
                    LogUtils.e(TAG, "getCloudService-->onError, switchResolution : failed");
                    CountlyUtil.recordEvent("12092", "errorCode = " + errorType + " errorMessage = " + message);
                    notifySaasListenerResponse(201, null);
                    notifyRetryPromptListener("100201002", mContext.getResources().getString(R.string.privilin_hmcp_net_timeout));
                    return;
                } else {
                    SendSceneState.applyCloudInstanceFail(mContext, mPlayerListener);
                    notifyPlayerListener(ErrorType.OTHER, message);

                    if (errorType == -1000) {
                        notifyRetryPromptListener("100201004", ResourceManager.getString(R.string.privilin_hmcp_parse_error));
                    } else if (errorType == -1002) {
                        notifyRetryPromptListener("100201001", ResourceManager.getString(R.string.privilin_hmcp_net_error));
                    } else if (errorType == -1003) {
                        notifyRetryPromptListener("100201001", ResourceManager.getString(R.string.privilin_hmcp_net_error));
                    } else if (errorType == -1004) {
                        notifyRetryPromptListener("100201002", ResourceManager.getString(R.string.privilin_hmcp_net_error));
                    } else {
                        notifyRetryPromptListener("100201002", ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                    }
                    mWebSocketManager.disconnect();
                }
            }
        };

        manager.postRequest(eventType, requestPolicy, postJson, GetCloudServiceResult.class, onVolleyListener);

    }


    @Override
    public void stopCloudService() {
        LogUtils.d("HmcpRequestManager", "==stopCloudService");
        CountlyUtil.recordEvent("12091");
        // The stop flag and the connect ban are set before any check, so even a stop without a
        // cloud id blocks later access connects and passes the stop flag to the volley manager.
        isStopPlay = true;
        if (mVolleyManager != null) {
            mVolleyManager.setIsStop(true);
        }
        isAllowConnect2Access(false);
        if (TextUtils.isEmpty(mCloudId)) {
            LogUtils.d("HmcpRequestManager", "timeframe--stopCloudService--request-->mCloudId isEmpty");
            CountlyUtil.recordErrorEvent("mCloudId is null");
            return;
        }
        StopServiceParameters requestBean = new StopServiceParameters();
        requestBean.cloudId = mCloudId;
        requestBean.envType = "Formal";
        // The archive time is sent as at least 0 and then reset, so each value set applies to a
        // single stop.
        requestBean.archiveMinSeconds = Math.max(HmcpRequestManager.mArchiveMinSeconds, 0);
        HmcpRequestManager.mArchiveMinSeconds = 0;
        long time = System.currentTimeMillis();
        // Action 202 needs the secret key and cloud id. When preCheck refuses, no request is
        // built, and an error event records why.
        RequestPreCheck check = preCheck(202);
        PostJson json = null;
        if (check.requestAllow) {
            json = getPostJson(202, requestBean, false, time);
            LogUtils.e("HmcpRequestManager", "timeframe--stopCloudService--request-->" + JSON.toJSONString(json == null ? null : json.action));
        } else {
            String error = "202 request not allow, cause: " + check.msg;
            CountlyUtil.recordErrorEvent(error);
            LogUtils.e("HmcpRequestManager", "timeframe--stopCloudService--request-->" + error);
        }
        // Session state is cleared before sending, so the stop request carries the old cloud id
        // only inside the JSON already built; setAuthUrl has already used it.
        isGetCloudServiceRequestV2Requesting = false;
        mCloudId = null;
        CountlyUtil.mCloudID = "";
        DataUtils.getSharedInstance(mContext).putPreferences(CID_VALUE, "");
        // Without a request the volley manager is cleared at once; otherwise both callbacks clear
        // it after the response.
        if (json == null) {
            quitVolleyManager();
            return;
        }
        getVolleyManager(mContext).postRequest("12020", json, StopServiceResult.class, new OnVolleyListener() {

            @Override
            public void onSuccess(final BaseResult result) {
                setResultNetData("202", "success", "", time);
                RetryPolicy policy = getCuRetryPolicy(StopServiceResult.class);
                // Code 0 records 12076, and any other code or a null result records 12077.
                if (result != null) {
                    ReportBaseFailed reportBaseFailed=new ReportBaseFailed(result.code + "", "", result.code, "", policy.getCurrentTimeout());
                    reportBaseFailed.retryRequestCount=result.retryRequestCount;
                    if(result.code==0) {
                        CountlyUtil.recordEvent("12076", JsonUtil.toJsonString(reportBaseFailed));
                    }else {
                        CountlyUtil.recordEvent("12077", JsonUtil.toJsonString(reportBaseFailed));
                    }
                }else {
                    CountlyUtil.recordEvent("12077",JsonUtil.toJsonString(new ReportBaseFailed("200", "result is null", -1001, "", policy.getCurrentTimeout())));
                }
                LogUtils.d("HmcpRequestManager", "stopCloudService--response-->Success");
                quitVolleyManager();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                RetryPolicy policy = getCuRetryPolicy(StopServiceResult.class);
                ReportBaseFailed reportBaseFailed = new ReportBaseFailed(errorCode+"", errorMessage, errorCode, errorMessage, policy.getCurrentTimeout());
                reportBaseFailed.retryRequestCount = policy.getCurrentRetryCount();
                CountlyUtil.recordEvent("12077", JsonUtil.toJsonString(reportBaseFailed));
                setResultNetData("202", "fail", errorCode + ":" + errorMessage, time);
                LogUtils.d("HmcpRequestManager", "stopCloudService--response-->onError-->" + errorMessage);
                notifyPlayerListener(ErrorType.OTHER, errorMessage);
                quitVolleyManager();
            }
        });

    }

    private void quitVolleyManager() {
        // Calls clear on the volley manager without nulling it, so getVolleyManager keeps
        // returning the same instance.
        if (mVolleyManager != null) {
            LogUtils.i("HmcpRequestManager", "====quitVolleyManager==");
            mVolleyManager.clear();
        }
    }

    private String getViewResolutionStr(int viewWidth, int viewHeight) {
        // Puts the larger side first: 1080x1920 and 1920x1080 both give "1920x1080". A zero or
        // negative side gives "".
        if (viewWidth <= 0 || viewHeight <= 0) return "";
        if (viewWidth > viewHeight) {
            return viewWidth + "x" + viewHeight;
        }
        return viewHeight + "x" + viewWidth;
    }

    private PostJson getPostJson(int actionID, IParameter parameter, boolean filterDeviceId, long time, String accessKeyId) {
        // filterDeviceId false refuses the default "0" device id with prompt 100104005 and returns
        // null. A null from the builder, caused by a missing key, prompts 100000005. Callers pass
        // a null on to postRequest.
        if (!filterDeviceId) {
            if ("0".equals(mDeviceId)) {
                notifyRetryPromptListener("100104005", ResourceManager.getString(R.string.privilin_hmcp_sdk_params_error));
                return null;
            }
        }
        PostJson json = getPostJson(actionID, parameter, time,accessKeyId);
        if (json == null) {
            notifyRetryPromptListener("100000005", ResourceManager.getString(R.string.privilin_hmcp_sdk_params_error));
        }
        return json;
    }

    private PostJson getPostJson(int actionID, IParameter parameter, boolean filterDeviceId, long time) {
        // An empty accessKeyId makes the builder send the stored client info.
        return getPostJson(actionID, parameter, filterDeviceId, time,"");
    }


    /**
     * Synchronized, so two threads cannot interleave their updates of mRandomKey and mPasswordKey.
     */
    private synchronized PostJson getPostJson(int actionID, IParameter parameter, long time,String accessKeyId) {
        PostJson postJson = new PostJson();
        ActionInfo actionInfo = new ActionInfo();
        actionInfo.protocolVersion = "3.0.10";
        // transactionId is the current time in milliseconds plus a random 0 to 9999, e.g. 1000 and
        // 42 give "1042". clientTransId is CountlyUtil's trans id with ".SEQ" added when SEQ is
        // positive, e.g. "tx" and 3 give "tx.3".
        actionInfo.transactionId = String.valueOf(System.currentTimeMillis() + new Random().nextInt(10000));
        actionInfo.actionId = actionID;
        actionInfo.deviceId = mDeviceId;
        actionInfo.sdkType = 2;
        actionInfo.clientTransId = CountlyUtil.mTransid + (CountlyUtil.mSEQ > 0 ? ("." + CountlyUtil.mSEQ) : "");
        if (mRandomKey == null) {
            mRandomKey = CryptoUtils.getRandomString(16) + "";
        }
        // Actions keyed by the random key
        if (actionID == 102 ||
                actionID == 104 ||
                actionID == 108 ||
                actionID == 110 ||
                actionID == 211 ||
                actionID == 223 ||
                actionID == 226 ||
                actionID == 112 ||
                actionID == 113 ||
                actionID == 308 ||
                actionID == 309 ||
                actionID == 217 ||
                actionID == 218 ||
                actionID == 219 ||
                actionID == 220 ||
                actionID == 221) {
            // Random-key actions send the random key in the action and derive the AES key from a
            // fixed prefix plus that key, lower-cased; the same random key serves all of them.
            actionInfo.randomKey = mRandomKey;
            mPasswordKey = "and0123456789012" + mRandomKey;
            mPasswordKey = mPasswordKey.toLowerCase();
        } else if (actionID == 214 ||
                actionID == 201 ||
                actionID == 202
                ) {
            // Actions keyed by the cloud id and secret key
            actionInfo.randomKey = mCloudId;
            // A missing secret key or cloud id records an error and returns null before the key is
            // touched.
            boolean isEmptySecret = TextUtils.isEmpty(mSecretKey);
            boolean isEmptyCloudId = TextUtils.isEmpty(mCloudId);
            if (isEmptySecret || isEmptyCloudId) {
                String error = "actionId:"+actionID+",mSecretKey is empty:"+isEmptySecret+",mCloudId is empty:"+isEmptyCloudId;
                CountlyUtil.recordErrorEvent(error);
                return null;
            }
            mPasswordKey = mSecretKey.toLowerCase();
        }
        // An action in neither list keeps the key of the previous request; with none set yet, it
        // returns null.
        if (TextUtils.isEmpty(mPasswordKey)) return null;
        LogUtils.d("HmcpRequestManager", "password key length: " + mPasswordKey.length());
        LogUtils.d("HmcpRequestManager", mDeviceInfo.toString());
        postJson.action = actionInfo;
        // A caller's access key goes into a copy of the client info with the other fields
        // unchanged, so mClientInfo keeps its own key.
        if (!TextUtils.isEmpty(accessKeyId) && mClientInfo != null) {
            ClientInfo requestClientInfo = new ClientInfo();
            requestClientInfo.accessKeyId = accessKeyId;
            requestClientInfo.channelId = mClientInfo.channelId;
            requestClientInfo.clientPkgName = mClientInfo.clientPkgName;
            requestClientInfo.sdkVersion = mClientInfo.sdkVersion;
            postJson.client = CryptoUtils.aesEncrypt(JsonUtil.toJsonString(requestClientInfo), mPasswordKey);
        } else {
            postJson.client = CryptoUtils.aesEncrypt(JsonUtil.toJsonString(mClientInfo), mPasswordKey);
        }
        // Device, data and client are each encrypted with the same key.
        postJson.device = CryptoUtils.aesEncrypt(JsonUtil.toJsonString(mDeviceInfo), mPasswordKey);
        postJson.data = CryptoUtils.aesEncrypt(JsonUtil.toJsonString(parameter), mPasswordKey);
        postJson.passwordKey = mPasswordKey;
        postJson.language = Language.getCurrentLanguage().getConfig();
        LogUtils.d("HmcpRequestManager", "getPostJson:: request saas language = " + postJson.language);
        // Runs last, so only a request that was actually built opens a net-test entry and updates
        // the volley manager's URL.
        setAuthUrl(actionInfo.clientTransId, actionID, actionInfo.deviceId, time);
        return postJson;
    }

    private void notifyPlayerListener(ErrorType errorType, String errorMsg) {
        // Errors are not forwarded to the player listener.
    }

    protected void notifySaasListenerResponse(int result, String msg) {
        // Without a saas listener, the code and text are recorded as an error event instead.
        if (mSaasListener != null) {
            mSaasListener.onResponse(result, msg);
        }else {
            CountlyUtil.recordErrorEvent("notifySaasListenerResponse got mSaasListener == null; type = "+result+"; errorInfo = "+msg+"; isStopPlay = "+isStopPlay);
        }
    }


    private void notifyRetryPromptListener(String errorCode, String errorMessage) {
        // Every prompt resets mRequestTime. A known cloud id is appended to the code, e.g.
        // "100211006" becomes "100211006-c9". Without a saas listener, an error event records the
        // prompt instead.
        mRequestTime = 0;
        if (mSaasListener != null) {
            if (!TextUtils.isEmpty(mCloudId)) {
                errorCode += "-" + mCloudId;
            }
            mSaasListener.showRetryPrompt("prompt_hmcp_error", errorCode, errorMessage);
        }else {
            CountlyUtil.recordErrorEvent("notifyRetryPromptListener got mSaasListener == null; errorCode = "+errorCode+"; errorMsg = "+errorMessage+"; isStopPlay = "+isStopPlay);
        }
    }

    protected void notifyInitListener(String code, String errorMsg, String msg) {
        // A non-empty msg suppresses the callback. Otherwise a null or empty code means success,
        // and anything else fails with concatErrorCode text. getDeviceId passes null as msg on
        // failures and "" on success, so both reach the callback.
        if (null == mCallBack) {
            LogUtils.e("HmcpRequestManager", "mCallBack == null" + code + "  " + errorMsg);
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            mCallBack.success();
        } else {
            mCallBack.fail(concatErrorCode(errorMsg, code));
        }
    }

    /**
     * 获取配置接口请求失败后
     *
     * @param errorCode
     */
    private void notifyGetConfigureErrorListener(String errorCode) {
        LogUtils.d("HmcpRequestManager", "notifyGetConfigureErrorListener");
        // The argument is the package name of the failed config, and an empty one (the init
        // config) returns at once. A failed game config applies the saved init result without
        // saving it again, so HmcpManager and the WebSocket manager still receive its settings.
        if (TextUtils.isEmpty(errorCode)) return;
        // fall back to the locally cached configure result
        String resultCache = DataUtils.getSharedInstance(mContext).getPreferences(DataUtils.CONFIG_INFO_KEY, "");
        if (TextUtils.isEmpty(resultCache)) return;
        LogUtils.d("HmcpRequestManager", "notifyGetConfigureErrorListener ---" + resultCache);
        ConfigureResult result = JSON.parseObject(resultCache, ConfigureResult.class);
        handleConfigureMetaInfo(result, false);
    }

    public void gameArchived(String internetCommonId, UserInfo userInfo, String accessKeyId, final OnSaveGameCallBackListener listener) {
        // Replaces the session user with userInfo, then asks with action 113, under the given
        // access key, about the archive of internetCommonId.
        setUserInfo(userInfo);
        RequestSaveGame requestSaveGame = new RequestSaveGame();
        requestSaveGame.appChannel = mAppChannel;
        requestSaveGame.envType = "Formal";
        requestSaveGame.pkgName = internetCommonId;
        requestSaveGame.userInfo = mUserInfo2;
        final String tag = "11130";
        final long time = System.currentTimeMillis();

        if (mUserInfo2 != null) {
            LogUtils.e("HmcpRequestManager", "timeframe--gameArchived--request-->" + mUserInfo2.userId);
        } else {
            LogUtils.e("HmcpRequestManager", "timeframe--gameArchived--request-->mUserInfo2==null");
        }
        PostJson postJson = getPostJson(113, requestSaveGame, false, time,accessKeyId);
        LogUtils.e("HmcpRequestManager", "timeframe--gameArchived--request-->" + JSON.toJSONString(postJson == null ? null : postJson.action));
        getVolleyManager(mContext).postRequest(tag, postJson, RequestSaveGameResult.class, new OnVolleyListener() {

            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("113", "success", "", time);
                if (result != null) {
                    RequestSaveGameResult saveGameResult = (RequestSaveGameResult) result;
                    LogUtils.e("HmcpRequestManager", "timeframe--gameArchived--response-->" + result);
                    listener.success(saveGameResult.hasArchive);
                    if (saveGameResult.code != 0)
                        listener.fail(concatErrorCode(saveGameResult.errorMsg, saveGameResult.errorCode));
                } else {
                    listener.success(false);
                    String error = ResourceManager.getString(R.string.privilin_hmcp_network_no_data);
                    String errorCode = "100113003";
                    listener.fail(concatErrorCode(error, errorCode));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                setResultNetData("113", "fail", errorCode + ":" + errorMessage, time);
                if (errorCode == -1000) {
                    String error = ResourceManager.getString(R.string.privilin_hmcp_parse_error);
                    listener.fail(concatErrorCode(error, "100113004"));
                } else if (errorCode == -1002) {
                    String error = ResourceManager.getString(R.string.privilin_hmcp_net_error);
                    listener.fail(concatErrorCode(error, "100113001"));
                } else {
                    String error = ResourceManager.getString(R.string.privilin_hmcp_net_timeout);
                    listener.fail(concatErrorCode(error, "100113002"));
                }
            }
        });
    }



    public void setReleaseCid(String uniquePackageName, String cloudId, String cToken, String appChannel, UserInfo2 userInfo, String accessKeyId,final OnSaveGameCallBackListener listener) {
        // Releases a cloud id with action 218, taking every value from the arguments and changing
        // no session field. A non-zero code with an empty errorCode is treated as success.
        RequestReleaseCid requestReleaseCid = new RequestReleaseCid();
        requestReleaseCid.cid = cloudId;
        requestReleaseCid.cToken = cToken;
        requestReleaseCid.pkgName = uniquePackageName;
        requestReleaseCid.userInfo = userInfo;
        requestReleaseCid.appChannel = appChannel;
        requestReleaseCid.envType = "Formal";
        final long time = System.currentTimeMillis();
        LogUtils.e("HmcpRequestManager", JsonUtil.toJsonString(requestReleaseCid));
        LogUtils.e("HmcpRequestManager", "timeframe--setReleaseCid--request-->" + userInfo.userId);
        PostJson json = getPostJson(218, requestReleaseCid, false, time,accessKeyId);
        ReportStopCloudService reportStopCloudService = new ReportStopCloudService(cloudId+"", uniquePackageName, appChannel);
        CountlyUtil.recordEvent("12201",JsonUtil.toJsonString(reportStopCloudService));
        final RetryPolicy retryPolicy = getCuRetryPolicy(RequestReleaseCidResult.class);
        final VolleyManager volleyInstance=getVolleyManager(mContext);
        OnVolleyListener volleyListener = new OnVolleyListener() {

            @Override
            public void onSuccess(BaseResult result) {
                ReportStopCloudServiceFailed stopCloudServiceFailed  = new ReportStopCloudServiceFailed("", "", 200, "", retryPolicy.getCurrentTimeout(), cloudId + "", uniquePackageName, appChannel);
                if (result != null) {
                    stopCloudServiceFailed.retryRequestCount = result.retryRequestCount;
                    RequestReleaseCidResult releaseCidResult = (RequestReleaseCidResult) result;
                    LogUtils.e("HmcpRequestManager", "timeframe--setReleaseCid--response-->" + result);
                    if (releaseCidResult.code != 0 && !TextUtils.isEmpty(releaseCidResult.errorCode)) {
                        stopCloudServiceFailed.errorCode = releaseCidResult.errorCode;
                        stopCloudServiceFailed.errorMsg = releaseCidResult.errorMsg;
                        CountlyUtil.recordEvent("12203",JsonUtil.toJsonString(stopCloudServiceFailed));
                        listener.fail(concatErrorCode(releaseCidResult.errorMsg, releaseCidResult.errorCode));
                    } else {
                        listener.success(true);
                        CountlyUtil.recordEvent("12202",JsonUtil.toJsonString(reportStopCloudService));
                    }
                }else {
                    CountlyUtil.recordEvent("12203",JsonUtil.toJsonString(stopCloudServiceFailed));
                    listener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_network_no_data), "100218003"));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.d("HmcpRequestManager", "setReleaseCid--response-->onError-->" + errorMessage);
                String error, code;
                CountlyUtil.recordEvent("12203",JsonUtil.toJsonString(new ReportStopCloudServiceFailed(errorCode+"", errorMessage, errorCode, "", retryPolicy.getCurrentTimeout(), cloudId + "", uniquePackageName, appChannel)));
                if (errorCode == -1000) {
                    error = ResourceManager.getString(R.string.privilin_hmcp_parse_error);
                    code = "100218004";
                } else if (errorCode == -1002) {
                    error = ResourceManager.getString(R.string.privilin_hmcp_net_error);
                    code = "100218001";
                } else {
                    error = ResourceManager.getString(R.string.privilin_hmcp_net_timeout);
                    code = "100218002";
                }
                listener.fail(concatErrorCode(error, code));
            }
        };
        volleyInstance.postRequest("12180", json, RequestReleaseCidResult.class, volleyListener);
    }

    /**
     * 获取某款游戏存档状态
     */
    public void getGameArchiveStatus(String pkgName, UserInfo userInfo, String currentServerId, OnSaveGameCallBackListener onSaveGameCallBackListener) {
        // Replaces the session user, then asks with action 112 about the archive of pkgName;
        // currentServerId is passed as the access key.
        setUserInfo(userInfo);
        RequestSaveGame requestSaveGame = new RequestSaveGame();
        requestSaveGame.appChannel = mAppChannel;
        requestSaveGame.envType = "Formal";
        requestSaveGame.pkgName = pkgName;
        requestSaveGame.userInfo = mUserInfo2;
        final long time = System.currentTimeMillis();
        if (mUserInfo2 != null) {
            LogUtils.e("HmcpRequestManager", "timeframe--getSaveGameStatus--request-->" + mUserInfo2.userId);
        } else {
            LogUtils.e("HmcpRequestManager", "timeframe--getSaveGameStatus--request-->mUserInfo2==null");
        }
        PostJson post = getPostJson(112, requestSaveGame, false, time, currentServerId);
        LogUtils.e("HmcpRequestManager", "timeframe--getSaveGameStatus--request-->" + JSON.toJSONString(post));
        getVolleyManager(mContext).postRequest("11120", post, RequestSaveGameResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("112", "success", "", time);
                if (result != null) {
                    RequestSaveGameResult requestSaveGameResult = (RequestSaveGameResult) result;
                    LogUtils.e("HmcpRequestManager", "timeframe--getSaveGameStatus--response-->" + result);
                    // A non-zero code reaches only fail; code 0 reports ifCanPlay.
                    if (requestSaveGameResult.code != 0) {
                        onSaveGameCallBackListener.fail(concatErrorCode(requestSaveGameResult.errorMsg, requestSaveGameResult.errorCode));
                        return;
                    }
                    onSaveGameCallBackListener.success(requestSaveGameResult.ifCanPlay);
                } else {
                    onSaveGameCallBackListener.success(false);
                    onSaveGameCallBackListener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_network_no_data), "100112003"));
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                setResultNetData("112", "fail", error + ":" + errorMsg, time);

                if (error == -1000) {
                    onSaveGameCallBackListener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_parse_error), "100112004"));
                } else if (error == -1002) {
                    onSaveGameCallBackListener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_error), "100112001"));
                } else {
                    onSaveGameCallBackListener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_timeout), "100112002"));
                }
            }
        });
    }

    /**
     * 更新UID
     */
    public void updateGameUID(Bundle bundle, final OnUpdataGameUIDListener onUpdataGameUIDListener) {
        // Action 214 needs the secret key and cloud id; when either is missing, the listener hears
        // preCheck's message.
        RequestPreCheck requestPreCheck = preCheck(214);
        if (!requestPreCheck.requestAllow) {
            if (onUpdataGameUIDListener != null) {
                onUpdataGameUIDListener.fail(requestPreCheck.msg);
            }
            CountlyUtil.recordErrorEvent(requestPreCheck.msg);
            return;
        }
        UserInfo2 userInfo = new UserInfo2();
        userInfo.userId = bundle.getString("userid");
        // Only the user id comes from the bundle; the token is the current session token.
        userInfo.userToken = mUserInfo2.userToken;
        final String tempCToken = bundle.getString("cToken");
        final String tmpProtoData = bundle.getString("protoData");
        final RequestUpdataUID requestUpdataUID = new RequestUpdataUID();

        final long time = System.currentTimeMillis();
        requestUpdataUID.playingTime = bundle.getLong("playTime");
        requestUpdataUID.userInfo = userInfo;
        if (!TextUtils.isEmpty(mCloudId)) {
            requestUpdataUID.cloudId = mCloudId;
        }
        requestUpdataUID.tip = bundle.getString("message");
        // The request sends the current mProtoData. The bundle's protoData and cToken replace the
        // session values only on success.
        requestUpdataUID.protoData = mProtoData;
        requestUpdataUID.sdkType = 2;
        requestUpdataUID.cToken = tempCToken;
        requestUpdataUID.sdkAbility = getSdkAbility(false);
        LogUtils.e("HmcpRequestManager", "timeframe--updateGameUID--request-->"
                + requestUpdataUID);

        PostJson post = getPostJson(214, requestUpdataUID, false, time);
        LogUtils.e("HmcpRequestManager", "timeframe--updateGameUID--request-->" + JSON.toJSONString(post));
        VolleyManager volleyManager = getVolleyManager(mContext);
        OnVolleyListener onVolleyListener = new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                setResultNetData("214", "success", "", time);
                if (baseResult != null) {
                    RequestUpdataUIDResult result = (RequestUpdataUIDResult) baseResult;
                    LogUtils.e("HmcpRequestManager", "timeframe--updateGameUID--response-->" + result);
                    if (result.code != 0) {
                        onUpdataGameUIDListener.success(false);
                        onUpdataGameUIDListener.fail(concatErrorCode(result.errorMsg, result.errorCode));
                    } else {
                        // On success the new sign, proto data, cToken, play time and user become
                        // the session values. The cid cache key is rebuilt for the new user, so
                        // the next V2 request looks up that user's cid.
                        mSignature = result.sign;
                        mProtoData = tmpProtoData;
                        mCToken = bundle.getString("cToken");
                        mPlayTime = requestUpdataUID.playingTime;
                        mUserInfo2 = userInfo;
                        //生成新的cid
                        builder = new StringBuilder();
                        builder.append(mUserInfo2.userId).append(mAppName).append(mAccessKeyId).append(mAppChannel);
                        DataUtils.getSharedInstance(mContext).putPreferences(CID_KEY, builder.toString());

                        onUpdataGameUIDListener.success(true);
                    }
                } else {
                    onUpdataGameUIDListener.success(false);
                    onUpdataGameUIDListener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_network_no_data), "100214003"));
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                LogUtils.e("HmcpRequestManager", "updateGameUID--response-->onError-->" + error + errorMsg);
                setResultNetData("214", "fail", error + ":" + errorMsg, time);
                if (error == -1000) {
                    onUpdataGameUIDListener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_parse_error), "100214004"));
                } else if (error == -1002) {
                    onUpdataGameUIDListener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_error), "100214001"));
                } else {
                    onUpdataGameUIDListener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_timeout), "100214002"));
                }
            }
        };
        volleyManager.postRequest("12140", post, RequestUpdataUIDResult.class, onVolleyListener);
    }


    public void setmPlayTime(long mPlayTime) {
        // Negative values are ignored.
        if (mPlayTime >= 0) {
            this.mPlayTime = mPlayTime;
        }
    }

    public void dis2Access() {
        // The connecting flag is cleared even without a WebSocket manager, so a later
        // connect2Access is not ignored.
        isAccessConnecting = false;
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Access();
        }
    }

    /**
     * 获取分辨率列表
     */
    public void getResolutionInfos(String packageName, String appChannel, String currentServerId, final OnGetResolutionsCallBackListener onGetResolutionsCallBackListener) {
        // Stores the package for setAuthUrl like getConfigure does, but the result only feeds the
        // resolution list to the listener; no setting changes.
        this.packageName = packageName;
        RequestConfigure requestConfigure = new RequestConfigure();
        requestConfigure.accessKeyId = mAccessKeyId;
        requestConfigure.packageName = packageName;
        requestConfigure.appChannel = appChannel;
        requestConfigure.envType = "Formal";
        ArrayList<String> streamingTypes = new ArrayList<>();
        // A one-entry list holding the current streamType (the one HmcpManager was given, as this
        // runs on its request manager), which also picks the list read from the response.
        final String streamType = HmcpManager.getInstance().getStreamType();
        streamingTypes.add(streamType);
        requestConfigure.streamingTypes = streamingTypes;

        final long time = System.currentTimeMillis();
        // currentServerId is passed as the access key of this request.
        PostJson post = getPostJson(108, requestConfigure, false, time, currentServerId);
        LogUtils.d("HmcpRequestManager", "timeframe--getResolutionInfos---request--->" + JSON.toJSONString(post));
        getVolleyManager(mContext).postRequest("11080", post, ConfigureResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                setResultNetData("108", "success", "", time);
                if (baseResult != null) {
                    ConfigureResult result = (ConfigureResult) baseResult;
                    LogUtils.d("HmcpRequestManager", "timeframe--:getResolutionInfos---response--->" + JsonUtil.toJsonString(result));
                    if (result.code == 0) {
                        List<ResolutionInfo> infos = null;

                        if (result != null) {
                            if ("WEBRTC".equals(streamType)) {
                                infos = result.webrtcResolutionInfo;
                            } else {
                                infos = result.resolutionInfo;
                            }

                            // A missing list becomes empty, records 12235 and is still reported as
                            // success.
                            if (infos == null) {
                                infos = new ArrayList<>();
                                RetryPolicy retryPolicy = getCuRetryPolicy(ConfigureResult.class);
                                ReportBaseFailed reportBaseFailed = new ReportBaseFailed(result.errorCode, result.errorMsg, 200, "streamType:" + streamType, retryPolicy.getCurrentTimeout());
                                //当前重试次数
                                reportBaseFailed.retryRequestCount = retryPolicy.getCurrentRetryCount();
                                CountlyUtil.recordEvent("12235", JsonUtil.toJsonString(reportBaseFailed));
                            }
                        }

                        onGetResolutionsCallBackListener.success(infos);
                    } else {
                        String errorMsg = (result != null) ? result.msg : ResourceManager.getString(R.string.privilin_hmcp_network_no_data);
                        onGetResolutionsCallBackListener.fail(concatErrorCode(errorMsg, result.errorCode));
                    }
                } else {
                    String errorMsg = ResourceManager.getString(R.string.privilin_hmcp_network_no_data);
                    onGetResolutionsCallBackListener.fail(concatErrorCode(errorMsg, "100108003"));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                setResultNetData("108", "fail", errorCode + ":" + errorMsg, time);
                // Transport errors use Volley's code itself as the error code.
                onGetResolutionsCallBackListener.fail(concatErrorCode(errorMsg, "" + errorCode));
            }
        });
    }


    /**
     * 获取用户公网ip
     */

    public void getPublicIPV4(final OnGetPublicIPV4Listener listener) {
        // Asks for the public IPv4 with its own request queue: one GET with a 2000 ms timeout and
        // no retry. A non-empty ipv4 field in the JSON answer is success; an empty one, or any
        // error, reaches fail.
        LogUtils.d("HmcpRequestManager", "timeframe--getPublicIPV4--request-->");

        final ReportIPV4 reportIPV4Info = new ReportIPV4(URLEncoder.encode(""), "");
        CountlyUtil.recordEvent("12130", JSONObject.toJSONString(reportIPV4Info));
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("HmcpRequestManager", "getPublicIPV4--response-->Success" + response);
                        String ipv4Address = JSONObject.parseObject(response).getString("ipv4");
                        if (!TextUtils.isEmpty(ipv4Address)) {
                            reportIPV4Info.ipv4Address = URLEncoder.encode(ipv4Address);
                            CountlyUtil.recordEvent("12131", JsonUtil.toJsonString(reportIPV4Info));

                            listener.success(ipv4Address);
                        } else {
                            CountlyUtil.recordEvent("12132", JsonUtil.toJsonString(
                                    new ReportBaseFailed("-1001",
                                            "ipv4Address:null", 200, "ipv4Address:null",
                                            2000)));
                            listener.fail("ipv4Address:null");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = error.toString();
                        LogUtils.d("HmcpRequestManager", "getPublicIPV4--response-->onError-->" + errorMsg);

                        int statusCode = -1;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        CountlyUtil.recordEvent("12132", JsonUtil.toJsonString(
                                new ReportBaseFailed("" + statusCode,
                                        errorMsg, statusCode, "",
                                        2000)));
                        listener.fail(errorMsg);

                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                0,
                1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * 通知服务器开始直播
     */
    public void requestStartLiving(String cid, String livingId, String pushStreamUrl,
                                   final OnLivingListener listener) {
        // Sends action 219 with the living id, cid and push stream URL. Only failures reach the
        // listener; a code 0 response is only logged.
        CountlyUtil.recordEvent("13301");

        LivingParameters parameters = new LivingParameters();
        parameters.livingId = livingId;
        parameters.cid = cid;
        parameters.pushStreamUrl = pushStreamUrl;

        final PostJson post = getPostJson(219, parameters, false, System.currentTimeMillis());
        getVolleyManager(mContext).postRequest("12190", post, LivingResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {
                    if (result.code == 0) {
                        LogUtils.d("HmcpRequestManager", "requestStartLiving onSuccess: " + result.toString());
                    } else {
                        CountlyUtil.recordEvent("13303", result.code);

                        if (listener != null) {
                            listener.start(false, concatErrorCode(result.errorMsg, result.errorCode));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.start(false, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_network_no_data), "100219003"));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.e("HmcpRequestManager", "requestStartLiving onError: " + errorCode + " " + errorMsg);
                CountlyUtil.recordEvent("13303", errorCode);

                if (listener != null) {
                    if (errorCode == -1000) {
                        listener.start(false, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_parse_error), "100219004"));
                    } else if (errorCode == -1002) {
                        listener.start(false, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_error), "100219001"));
                    } else {
                        listener.start(false, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_timeout), "100219002"));
                    }
                }
            }
        });
    }

    /**
     * 通知服务器停止直播
     */
    public void requestStopLiving(String cid, String livingId, final OnLivingListener listener) {
        // Sends action 223 with the cid and living id; as with action 219, only failures reach the
        // listener.
        CountlyUtil.recordEvent("13304");

        LivingParameters parameters = new LivingParameters();
        parameters.cid = cid;
        parameters.livingId = livingId;

        final PostJson post = getPostJson(223, parameters, false, System.currentTimeMillis());
        getVolleyManager(mContext).postRequest("12230", post, LivingResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {
                    if (result.code == 0) {
                        LogUtils.d("HmcpRequestManager", "requestStopLiving onSuccess: " + result.toString());
                    } else {
                        CountlyUtil.recordEvent("13306", result.code);

                        if (listener != null) {
                            listener.stop(false, concatErrorCode(result.errorMsg, result.errorCode));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.stop(false, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_network_no_data), "100223003"));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.e("HmcpRequestManager", "requestStopLiving onError: " + errorCode + " " + errorMsg);
                CountlyUtil.recordEvent("13306", errorCode);

                if (listener != null) {
                    if (errorCode == -1000) {
                        listener.stop(false, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_parse_error), "100223004"));
                    } else if (errorCode == -1002) {
                        listener.stop(false, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_error), "100223001"));
                    } else {
                        listener.stop(false, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_timeout), "100223002"));
                    }
                }
            }
        });
    }

    public void requestPinCode(String cid, final OnContronListener listener) {
        // Sends action 220 with the cid. Only failures reach the listener, each with null in the
        // second and third arguments.
        CountlyUtil.recordEvent("13307");

        PinCodeParameters parameters = new PinCodeParameters();
        parameters.cid = cid;

        final PostJson post = getPostJson(220, parameters, false, System.currentTimeMillis());
        getVolleyManager(mContext).postRequest("12200", post, LivingResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {
                    if (result.code == 0) {
                        LogUtils.d("HmcpRequestManager", "requestPinCode onSuccess: " + result.toString());
                    } else {
                        CountlyUtil.recordEvent("13309", result.errorMsg);

                        if (listener != null) {
                            listener.pinCodeResult(false, null, null, concatErrorCode(result.errorMsg, result.errorCode));
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.pinCodeResult(false, null, null, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_network_no_data), "100220003"));
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.e("HmcpRequestManager", "requestPinCode onError: " + errorCode + " " + errorMsg);
                CountlyUtil.recordEvent("13309", errorCode);

                if (listener != null) {
                    if (errorCode == -1000) {
                        listener.pinCodeResult(false, null, null, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_parse_error), "100220004"));
                    } else if (errorCode == -1002) {
                        listener.pinCodeResult(false, null, null, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_error), "100220001"));
                    } else {
                        listener.pinCodeResult(false, null, null, concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_net_timeout), "100220002"));
                    }
                }
            }
        });
    }

    public void requestContron(String cloudId, String pinCode, final String accessKeyId, boolean isIPV6,
                               final OnContronListener listener,
                               final OnGetContronResultListener getContronResultListener) {

        // With isIPV6 the public IPv4 is looked up first, and an empty address is sent when the
        // lookup fails.
        if (isIPV6) {
            getPublicIPV4(new OnGetPublicIPV4Listener() {
                @Override
                public void success(String ipv4) {
                    requestContron(cloudId, pinCode, accessKeyId, ipv4, listener, getContronResultListener);
                }

                @Override
                public void fail(String tip) {
                    requestContron(cloudId, pinCode, accessKeyId, "", listener, getContronResultListener);
                }
            });
        } else {
            requestContron(cloudId, pinCode, accessKeyId, "", listener, getContronResultListener);
        }

    }

    public void requestContron(final String cloudId, final String pinCode, final String accessKeyId,
                               final String publicIPV4,
                               final OnContronListener listener, final OnGetContronResultListener getContronResultListener) {
        CountlyUtil.recordEvent("13310");

        // A control request starts a session, so the stop flag is cleared on this manager and on
        // the volley manager.
        isStopPlay = false;
        getVolleyManager(mContext).setIsStop(isStopPlay);

        ContronParameters contronParameters = new ContronParameters();
        contronParameters.masterId = cloudId;
        contronParameters.pin = pinCode;
        contronParameters.imeType = Constants.CONFIG_IME_TYPE_NATIVE;
        ArrayList<String> streamingTypes = new ArrayList<>();
        streamingTypes.add(HmcpManager.getInstance().getStreamType());
        contronParameters.streamingTypes = streamingTypes;
        contronParameters.clientISP = clientISP;
        contronParameters.clientProvince = clientProvince;
        contronParameters.clientCity = clientCity;
        contronParameters.routingIp = publicIPV4;

        // Changes the access key for this and every later request that passes no key of its own.
        setAccessKeyId(accessKeyId);

        final long startTime = System.currentTimeMillis();
        // Action 221 uses the random key, so no cloud id or secret key is needed yet.
        PostJson contronPostJson = getPostJson(221, contronParameters, false, startTime);
        VolleyManager volleyManager = getVolleyManager(mContext);
        volleyManager.postRequest("12210", contronPostJson, ContronResult.class,
                new OnVolleyListener() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        if (result != null) {
                            ContronResult contronResult = (ContronResult) result;
                            LogUtils.d("HmcpRequestManager", "request Contron result: " + JsonUtil.toJsonString(result));
                            if (contronResult.code == 0) {
                                // 请求控制成功，上报事件
                                CountlyUtil.recordEvent("13311");
                                // A socket URL is required. The control result goes to
                                // getContronResultListener, and the saas listener, which must be
                                // set, is told to wait for a stream.
                                if (contronResult.msgServInfo != null &&
                                        !TextUtils.isEmpty(contronResult.msgServInfo.socketUrl)) {

                                    if (getContronResultListener != null) {
                                        getContronResultListener.getContronResult(contronResult);
                                    }
                                    mSaasListener.waitStreamUrl("getControl Success");
                                    //request config
                                    mAppChannel = contronResult.appChannel;
                                    if (contronResult.config != null) {
                                        // 获取Config成功，上报事件
                                        CountlyUtil.recordEvent("12080",
                                                JsonUtil.toJsonString(new ReportGetConfig(mAppChannel, packageName)));
                                        handleConfigureMetaInfo(contronResult.config, false);
                                    } else {
                                        CountlyUtil.recordEvent("12081", "-1001");
                                    }
                                    // The URL, sign and secret key are stored before the cid
                                    // check, so they stay even when the cid is missing and the
                                    // call ends with prompt 100221005.
                                    mAccessURL = contronResult.msgServInfo.socketUrl;
                                    mSignature = contronResult.sign;

                                    mSecretKey = contronResult.secretKey;

                                    if (TextUtils.isEmpty(contronResult.cid)) {
                                        notifyRetryPromptListener("100221005",
                                                ResourceManager.getString(R.string.privilin_hmcp_cid_error));
                                        CountlyUtil.recordErrorEvent(
                                                "requestContron() contronResult.cid <= 0 " + Log.getStackTraceString(new Throwable()));
                                        return;
                                    }
                                    // 请求控制返回cid作为帧上报的cid
                                    mCloudId = contronResult.cid;
                                    CountlyUtil.mCloudID = mCloudId;
                                    notifySaasListenerResponse(6, "0");

                                    DnsManager.reset(mCloudId);

                                    PingManager.getInstance().setCloudId(mCloudId);
                                    HmDataChannelDeviceSwitch.getInstance().setCloudId(mCloudId);
                                    // 获取控制接口流url成功标识
                                    isAllowConnect2Access = true;
                                    connect2Access(currentOPType, false);

                                } else {
                                    LogUtils.e("HmcpRequestManager", "Failed to request control: error msgServInfo");
                                    CountlyUtil.recordEvent("13312", "-1001");
                                    notifyRetryPromptListener("100221006",
                                            ResourceManager.getString(R.string.privilin_hmcp_parse_error));
                                }
                            } else {
                                // A non-zero code shows no prompt: the listener gets errorMsg, or
                                // msg when errorCode is empty.
                                CountlyUtil.recordEvent("13312", contronResult.code);
                                if (listener != null) {
                                    String errorMsg = TextUtils.isEmpty(result.errorCode) ? result.msg : result.errorMsg;
                                    listener.contronResult(false, errorMsg);
                                }
                            }
                        } else {
                            CountlyUtil.recordEvent("13312", "-1001");
                            notifyPlayerListener(ErrorType.OTHER, "Failed to request control");
                            notifyRetryPromptListener("100221003",
                                    ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // The listener hears "code,error" before the prompt. -1000 maps to
                        // 100221004, -1002 to 100221001, and everything else to 100221002.
                        CountlyUtil.recordEvent("13312",
                                "errorCode = " + code + " errorMessage = " + error);
                        if (null != listener) {
                            listener.contronResult(false, code + "," + error);
                        }
                        setResultNetData("221",
                                "fail", code + ":" + error, startTime);
                        notifyPlayerListener(ErrorType.OTHER, error);
                        if (code == -1000) {
                            notifyRetryPromptListener("100221004",
                                    ResourceManager.getString(R.string.privilin_hmcp_parse_error));
                        } else if (code == -1002) {
                            notifyRetryPromptListener("100221001",
                                    ResourceManager.getString(R.string.privilin_hmcp_net_error));
                        } else if (code == -1003) {
                            notifyRetryPromptListener("100221002",
                                    ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                        } else if (code == -1004) {
                            notifyRetryPromptListener("100221002",
                                    ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                        } else {
                            notifyRetryPromptListener("100221002",
                                    ResourceManager.getString(R.string.privilin_hmcp_net_error));
                        }
                    }
                });

    }

    public void requestStartForceKeepAlive(final String cid, long hangupTimeSeconds, final OnForceKeepAliveListener listener) {
        // Sends action 308 with the cid and hangupTimeSeconds. Success and failure both reach the
        // listener, unlike the 219, 220 and 223 requests.
        CountlyUtil.recordEvent("13318");
        ForceKeepAliveParameters forceKeepAliveParameters = new ForceKeepAliveParameters();
        forceKeepAliveParameters.cid = cid;
        forceKeepAliveParameters.hangupTimeSeconds = hangupTimeSeconds;

        long startTime = System.currentTimeMillis();

        LogUtils.d("HmcpRequestManager", "timeframe--requestStartForceKeepAlive--request-->" + forceKeepAliveParameters);
        PostJson forceKeepAlivePostJson = getPostJson(308,
                forceKeepAliveParameters, false, startTime);
        LogUtils.d("HmcpRequestManager", "timeframe--requestStartForceKeepAlive--request-->" + JsonUtil.toJsonString(forceKeepAlivePostJson));

        VolleyManager volleyManager = getVolleyManager(mContext);
        volleyManager.postRequest("13080", forceKeepAlivePostJson, LivingResult.class,
                new OnVolleyListener() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        if (result != null) {
                            if (result.code == 0) {
                                LogUtils.d("HmcpRequestManager", "requestStartForceKeepAlive onSuccess: " + result);
                                if (null != listener) {
                                    listener.onKeepAlive(true, "");
                                }
                            } else {
                                LogUtils.d("HmcpRequestManager", "requestStartForceKeepAlive onFail: " + result);
                                CountlyUtil.recordEvent("13319", result.errorMsg);
                                if (null != listener) {
                                    listener.onKeepAlive(false, concatErrorCode(result.errorMsg, result.errorCode));
                                }
                            }
                        } else {
                            LogUtils.d("HmcpRequestManager", "requestStartForceKeepAlive onFail: result is null");
                            CountlyUtil.recordEvent("13319", "result is null");
                            if (null != listener) {
                                listener.onKeepAlive(false, concatErrorCode(mContext.getResources().getString(R.string.privilin_hmcp_network_no_data),
                                        "100308003"));
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        LogUtils.e("HmcpRequestManager", "requestStartForceKeepAlive onError: " + code + " " + error);
                        CountlyUtil.recordEvent("13319", code);
                        if (null != listener) {
                            if (code == -1000) {
                                listener.onKeepAlive(false, concatErrorCode(mContext.getResources().getString(R.string.privilin_hmcp_parse_error),
                                        "100308004"));
                            } else if (code == -1002) {
                                listener.onKeepAlive(false, concatErrorCode(mContext.getString(R.string.privilin_hmcp_net_error),
                                        "100308001"));
                            } else {
                                listener.onKeepAlive(false, concatErrorCode(mContext.getResources().getString(R.string.privilin_hmcp_net_timeout),
                                        "100308002"));
                            }
                        }
                    }
                });
    }

    public void requestStopForceKeepAlive(final String cid, final OnForceKeepAliveListener listener) {
        // Sends action 309 with the cid; the listener hears both outcomes.
        CountlyUtil.recordEvent("13325");
        ForceKeepAliveParameters forceKeepAliveParameters = new ForceKeepAliveParameters();
        forceKeepAliveParameters.cid = cid;

        long startTime = System.currentTimeMillis();

        LogUtils.d("HmcpRequestManager", "timeframe--requestStopForceKeepAlive--request-->" + forceKeepAliveParameters);
        PostJson forceKeepAlivePostJson = getPostJson(309, forceKeepAliveParameters, false,
                startTime);
        LogUtils.d("HmcpRequestManager", "timeframe--requestStopForceKeepAlive--request-->" + JsonUtil.toJsonString(forceKeepAlivePostJson));

        VolleyManager volleyManager = getVolleyManager(mContext);
        volleyManager.postRequest("13090", forceKeepAlivePostJson, LivingResult.class,
                new OnVolleyListener() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        if (result != null) {
                            if (result.code == 0) {
                                LogUtils.d("HmcpRequestManager", "requestStopForceKeepAlive onSuccess: " + result);
                                if (null != listener) {
                                    listener.onKeepAlive(true, "");
                                }
                            } else {
                                LogUtils.d("HmcpRequestManager", "requestStopForceKeepAlive onFail: " + result);
                                CountlyUtil.recordEvent("13326", result.errorMsg);
                                if (null != listener) {
                                    listener.onKeepAlive(false, concatErrorCode(result.errorMsg, result.errorCode));
                                }
                            }
                        } else {
                            LogUtils.d("HmcpRequestManager", "requestStopForceKeepAlive onFail: result is null");
                            CountlyUtil.recordEvent("13326", "result is null");
                            if (null != listener) {
                                listener.onKeepAlive(false, concatErrorCode(mContext.getResources().getString(R.string.privilin_hmcp_network_no_data),
                                        "100309003"));
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        LogUtils.e("HmcpRequestManager", "requestStopForceKeepAlive onError: " + code + " " + error);
                        CountlyUtil.recordEvent("13326", code);
                        if (null != listener) {
                            if (code == -1000) {
                                listener.onKeepAlive(false, concatErrorCode(mContext.getResources().getString(R.string.privilin_hmcp_parse_error),
                                        "100309004"));
                            } else if (code == -1002) {
                                listener.onKeepAlive(false, concatErrorCode(mContext.getString(R.string.privilin_hmcp_net_error),
                                        "100309001"));
                            } else {
                                listener.onKeepAlive(false, concatErrorCode(mContext.getResources().getString(R.string.privilin_hmcp_net_timeout),
                                        "100309002"));
                            }
                        }
                    }
                });
    }

    public void getCloudServiceRequestV2() {
        // Picks the routing IP the same way as getSwitchStreamTypeRequest before sending the V2
        // request.
        if (mIsAllowCompatibleIPV6) {
            getPublicIPV4(new OnGetPublicIPV4Listener() {
                @Override
                public void success(String ipv4) {
                    getCloudServiceRequestV2(ipv4);
                }

                @Override
                public void fail(String tip) {
                    getCloudServiceRequestV2("");
                }
            });
        } else {
            getCloudServiceRequestV2("");
        }
    }

    // 获取云服务接口 2.0
    public void getCloudServiceRequestV2(String routingIp) {
        // Event 12120 opens every attempt, even one that returns at the checks below.
        CountlyUtil.recordEvent("12120", JsonUtil.toJsonString(new ReportGetCloudService2(streamType, "")));
        LogUtils.d("HmcpRequestManager","DownFirstFrame--getCloudServiceRequestV2---12120--->");
        // An empty device id is re-read from the preferences before the request is built.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = DataUtils.getSharedInstance(mContext).getPreferences(KEY_PREFERENCE_DID, "0");
        }
        if (!TextUtils.isEmpty(mCloudId) && mMessageServerInfo != null) {
            LogUtils.d("HmcpRequestManager", "getCloudServiceRequestV2----request---->mCloudId = " + mCloudId);
        }
        // cToken and user are required. Missing either prompts 100099100 and records 12122 without
        // sending.
        if (TextUtils.isEmpty(mCToken) || mUserInfo == null) {
            notifyRetryPromptListener("100099100",
                    ResourceManager.getString(R.string.privilin_hmcp_sdk_params_error));

            LogUtils.d("HmcpRequestManager", "getCloudServiceRequestV2----request----> mCToken empty = "
                    + TextUtils.isEmpty(mCToken) + ":mUserInfo == null");
            CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(
                    new ReportGetCloudService2Failed("100221003", "mCToken =empty or mUserInfo=null", 0, "",
                            0, streamType, "")));

            return;
        }
        if (mVolleyManager == null) {
            LogUtils.e("HmcpRequestManager", "getCloudServiceRequestV2-----mVolleyManager==null");
            CountlyUtil.recordErrorEvent("getCloudServiceRequestV2() mVolleyManager == null; isStopPlay = " + isStopPlay
                    + "; " + Log.getStackTraceString(new Throwable()));
            CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(new ReportGetCloudService2Failed(
                    "100221003", "getCloudServiceRequestV2() mVolleyManager == null", 0, "", 0, streamType, "")));
            return;
        }
        // isRequestWithCid runs before mCloudId is replaced by the cached value below, and it
        // blanks CID_VALUE when the cache has expired.
        boolean isHasAvailableCid = isRequestWithCid();
        isStopPlay = false;
        getVolleyManager(mContext).setIsStop(isStopPlay);
        LogUtils.d("HmcpRequestManager", mUserInfo2.userId + "  " + mAppName + "   " + mAccessKeyId + "   " + mAppChannel);
        builder = new StringBuilder();
        // The cache key joins user id, app name, access key and channel, e.g. "u1", "g", "k" and
        // "c" give "u1gkc". mCloudId is then read from the cid store under that key.
        builder.append(mUserInfo2.userId).append(mAppName).append(mAccessKeyId).append(mAppChannel);
        mCloudId = DataUtils.getSharedInstance(mContext).getCidPreferences(builder.toString(), "");
        GetCloudServiceParametersV2 data = new GetCloudServiceParametersV2();
        data.ahead = mIsAhead;
        // An ahead request sends no cloud id. Otherwise a last cid held by CountlyUtil is sent
        // once and then cleared; failing that, the cached cid is sent only while the cache is
        // valid.
        if (!data.ahead) {
            if (!TextUtils.isEmpty(CountlyUtil.mLastCloudID)) {
                data.cloudId = CountlyUtil.mLastCloudID;
                CountlyUtil.mLastCloudID = "";
            } else {
                data.cloudId = isHasAvailableCid ? mCloudId : "";
                LogUtils.d("HmcpRequestManager", "isRequestWithCid --- " + isHasAvailableCid + ", cid: " + data.cloudId);
            }
        }
        // mIsAhead applies to one request only.
        mIsAhead = false;
        data.extraId = mExtraId;
        data.appName = mAppName;
        data.archiveFromBid = mArchiveFromBid;
        data.archiveFromUserId = mArchiveFromUserId;
        data.appChannel = mAppChannel;
        data.userInfo = mUserInfo2;
        data.configInfo = mConfigInfo;
        data.cToken = mCToken;
        data.envType = "Formal";
        data.playingTime = mPlayTime;
        data.priority = mPriority;
        data.resolution = mResolutionID;
        LogUtils.d("HmcpRequestManager", "userInfo" + mUserInfo2.toString());
        LogUtils.d("HmcpRequestManager", "timeframe--getCloudServiceRequestV2--request-->" + mResolutionID + "  " + mBitRate);
        data.payStr = mPayStr;
        data.bitRate = mBitRate;
        data.clientType = 2;
        data.orientation = mOrientation == ScreenOrientation.LANDSCAPE ? 0 : 1;
        data.envType = "Formal";
        data.isArchive = mArchive;
        data.protoData = mProtoData;
        data.noInputTimeout = mNoInputLimitTime;
        data.clientISP = clientISP; //客户端所在运营商
        data.clientProvince = clientProvince; //客户端所在省
        data.clientCity = clientCity; //客户端所在市
        data.syncRefresh = true;
        data.routingIp = routingIp;
        data.viewResolution = getViewResolutionStr(mViewResolutionWidth, mViewResolutionHeight);
        ArrayList<String> settlementCapacity = new ArrayList<>();
        settlementCapacity.add(streamType);
        data.streamingTypes = settlementCapacity;
        data.support2k = true;
        data.anomalousLeft = mAnomalousLeft;
        data.anomalousRight = mAnomalousRight;
        data.imeType = Constants.CONFIG_IME_TYPE;
        data.extraData = mExtraData;
        // Component fields are sent only when the extra data has no app link.
        if (data.extraData == null || TextUtils.isEmpty(data.extraData.getAppLink())) {
            data.componentType = mComponentType;
            data.action = mAction;
            data.componentName = mComponentName;
        }
        LogUtils.i("HmcpRequestManager", "post ExtraData = " + JSON.toJSONString(mExtraData));
        if (Constants.DEMO_TEST_INTERFACE_ID > 0) {
            data.demoTest = true;
            data.demoTestInterfaceId = Constants.DEMO_TEST_INTERFACE_ID;
            if (Constants.DEMO_TEST_INSTANCE_ID > 0) {
                data.demoTestInstanceId = Constants.DEMO_TEST_INSTANCE_ID;
            }
        }
        data.freeFlowTag = Constants.ENABLE_FREE_FLOW_TAG;
        // Bit 0 of sdkAbility is set only when a valid cached cid is actually sent. A cid taken
        // from mLastCloudID while the cache has expired does not set it.
        data.sdkAbility = getSdkAbility(isHasAvailableCid && !TextUtils.isEmpty(data.cloudId));
        data.h264SeiDataReportEnable = mSeiEnable;

        try {
            data.sdkUserDeviceInfo = JSONObject.parseObject(mUserDeviceInfo);
        } catch (Exception e) {

        }
        if (data.sdkUserDeviceInfo == null) {
            data.sdkUserDeviceInfo = new JSONObject();
        }

        if (mTransmissionDataToSaas != null) {
            String mapJson = mTransmissionDataToSaas.getMapJson();
            if (!TextUtils.isEmpty(mapJson)) {
                LogUtils.d("HmcpRequestManager", "transmissionDataToSaas is " + mapJson);
                data.richData = mTransmissionDataToSaas.getMap();
            }
        }

        long time = System.currentTimeMillis();
        //v2
        LogUtils.d("HmcpRequestManager", "timeframe--getCloudServiceRequestV2--request-->" + data.toString());
        // Action 211 uses the random key, so no secret key is needed before the first cloud id.
        PostJson postJson = getPostJson(211,data,false,time);
        SendSceneState.applyCloudInstance(mContext, mPlayerListener);
        LogUtils.d("HmcpRequestManager", "OperationStream=timeframe--getCloudServiceRequestV2--request-->" + JsonUtil.toJsonString(postJson));
        isGetCloudServiceRequestV2Requesting = true;
        HmcpVideoView.resetCloudPlayInfo();
        // Retry error-code state is reset and one retry policy is captured here; every report of
        // this request reads that same policy.
        RetryErrorcodeConfig.reset();
        final RetryPolicy curRetryPolicy = getCuRetryPolicy(GetCloudServiceResult2.class);
        getVolleyManager(mContext).postRequest("12110",
                                                postJson, GetCloudServiceResult2.class,
                                                new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                isGetCloudServiceRequestV2Requesting = false;
                setResultNetData("211", "success", "", time);

                if (baseResult != null) {
                    // The report starts filled with the server's code fields and is recorded only
                    // on failure paths, with its code overwritten where a path has its own.
                    ReportGetCloudService2Failed failed = new ReportGetCloudService2Failed(
                            "100211005",
                            "Internal Error: Message server info is wrong", 200, "",
                            curRetryPolicy.getCurrentTimeout(), streamType, "");
                    failed.retryRequestCount = baseResult.retryRequestCount;
                    failed.errorCode = baseResult.errorCode;
                    failed.errorMsg = baseResult.errorMsg;
                    failed.httpStatusCode = 200;
                    failed.httpMsg = baseResult.msg;
                    GetCloudServiceResult2 result = (GetCloudServiceResult2) baseResult;
                    LogUtils.d("HmcpRequestManager", "timeframe--getCloudServiceRequestV2--response-->" + JsonUtil.toJsonString(result));
                    if (result.code == 0) {
                        // apkType stays 3 for a null or unknown name.
                        int apkType = 3;
                        LogUtils.d("HmcpRequestManager", "timeframe--getCloudServiceRequestV2--apkType-->" + result.apkType);
                        if (result.apkType != null) {
                            failed.apkType = result.apkType;
                            if (result.apkType.equals("PooledWithRestart")) {
                                apkType = 1;
                            } else if (result.apkType.equals("PooledWithoutRestart")) {
                                apkType = 2;
                            } else if (result.apkType.equals("NotPooled")) {
                                apkType = 3;
                            }
                        }

                        LogUtils.d("HmcpRequestManager","DownFirstFrame----apkType--"+apkType);
                        // An empty cid fails with 100211005 before the cid or keys change.
                        if (TextUtils.isEmpty(result.cid)) {
                            notifyRetryPromptListener("100211005",
                                    ResourceManager.getString(R.string.privilin_hmcp_cid_error));
                            failed.errorCode = "100211005";
                            failed.errorMsg = "cid <=0";
                            CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                            return;
                        }

                        // isSame compares against the cid read from the cache before the request,
                        // so code 6 carries "1" when the server kept the cached instance.
                        boolean isSame = TextUtils.equals(mCloudId, result.cid);
                        notifySaasListenerResponse(6, isSame ? "1" : "0");
                        mCloudId = result.cid;
                        CountlyUtil.mCloudID = mCloudId;
                        DnsManager.reset(mCloudId);
                        PingManager.getInstance().setCloudId(mCloudId);
                        HmDataChannelDeviceSwitch.getInstance().setCloudId(mCloudId);
                        LogUtils.d("HmcpRequestManager", "==211 cid=" + mCloudId);
                        // builder still holds the key this request was built with unless
                        // updateGameUID rebuilt it in the meantime; the new cid is cached under
                        // it.
                        DataUtils.getSharedInstance(mContext).putPreferences(CID_KEY, builder.toString());
                        DataUtils.getSharedInstance(mContext).putPreferences(CID_VALUE, mCloudId);
                        mSecretKey = String.valueOf(result.secretKey);
                        MessageServerInfo info = result.msgServInfo;
                        LogUtils.e("HmcpRequestManager", result.toString());
                        // A missing socket URL or saas listener fails with 100211006 after the cid
                        // and secret key were already stored and code 6 sent.
                        if (info == null || TextUtils.isEmpty(info.socketUrl) || mSaasListener == null) {
                            failed.errorCode = "100211006";
                            failed.errorMsg = ResourceManager.getString(R.string.privilin_hmcp_saas_ws_error);
                            CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                            notifyPlayerListener(ErrorType.OTHER,
                                    "Internal Error: Message server info is wrong");
                            notifyRetryPromptListener("100211006",
                                    ResourceManager.getString(R.string.privilin_hmcp_saas_ws_error));
                        } else {
                            // Only a non-pooled type (3) may come without addressInfo; types 1 and
                            // 2 need it.
                            if (result.addressInfo == null && apkType!=3) {
                                CountlyUtil.recordEvent("12122","-1001-[addressInfo is null]");
                                notifyPlayerListener(ErrorType.OTHER, "Internal Error: AddressInfo info is wrong");
                                notifyRetryPromptListener("100211003", ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                            }else {
                                // Success: the message server, sign and connect permission are
                                // stored, the listener hears the cid, resolutionId and 3, and the
                                // cid cache timer starts with the stored interval.
                                mRequestTime = 0;
                                mMessageServerInfo = info;
                                if(mMessageServerInfo != null){
                                    mAccessURL = mMessageServerInfo.socketUrl;
                                }
                                mSignature = result.sign;

                                isAllowConnect2Access = true;

                                CountlyUtil.recordEvent("12121", JsonUtil
                                        .toJsonString(new ReportGetCloudService2(streamType, "" + apkType)));
                                LogUtils.d("HmcpRequestManager", "timeframe--getCloudServiceRequestV2--apkType-->onGetCloudServiceSuccess");
                                LogUtils.d("HmcpRequestManager","DownFirstFrame--getCloudServiceRequestV2---12121--->");
                                mSaasListener.onGetCloudServiceSuccess(mCloudId, true, result.resolutionId,3);
                                long cacheTime = DataUtils.getSharedInstance(mContext)
                                        .getPreferences("cid_cache_interval", Constants.DEFAULT_CID_CACHE_INTERVAL);
                                CountDownUtil.createCidCacheTimer(mContext, cacheTime);
                                HmcpVideoView.setCloudServiceSuccess(true);
                                // apkType 1 prepares playback and then waits for a URL, 2 only
                                // prepares, and 3 only waits. Types 1 and 2 carry the WebRTC
                                // details inside the address info, and connect2Access follows in
                                // every case.
                                LogUtils.d("=OperationStream=getCloudServiceV2Success--", "apkType: " + apkType);
                                 {
                                    //根据接口返回策略操作
                                    if (apkType == 1) {
                                        //重启
                                        result.addressInfo.webRtcInfo = result.webRtcInfo;
                                        mSaasListener.playPreparation(apkType, result.addressInfo);
                                        mSaasListener.waitStreamUrl("getCloudServiceV2 Success apkType : "+apkType);
                                    } else if (apkType == 2) {
                                        //热启动
                                        result.addressInfo.webRtcInfo = result.webRtcInfo;
                                        mSaasListener.playPreparation(apkType, result.addressInfo);
                                    } else if (apkType == 3) {
                                        //云机
                                        mSaasListener.waitStreamUrl("getCloudServiceV2 Success apkType : "+apkType);
                                    }
                                }
                                connect2Access(currentOPType, false);
                            }

                        }
                    } else if (result.code == 20106) {
                        // error to clear did
                        mDeviceId = "";
                        mCloudId = "";
                        // Code 20106 blanks the device id in the field and the preferences, and
                        // the cloud id in the field. The prompt uses the server's code, or
                        // 100104005 when the server sent none.
                        CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                        DataUtils.getSharedInstance(mContext).putPreferences(KEY_PREFERENCE_DID, mDeviceId);
                        notifyPlayerListener(ErrorType.OTHER, "Failed to get cloud service v2");

                        if (TextUtils.isEmpty(result.errorCode)) {
                            notifyRetryPromptListener("100104005",
                                    ResourceManager.getString(R.string.privilin_hmcp_did_error));
                        } else {
                            notifyRetryPromptListener(result.errorCode, result.errorMsg);

                        }
                    } else if (result.code == 10212) {
                        // Code 10212 blanks the cloud id, prompts with the server's code, and
                        // sends the player listener a message with code 101 and the user's id.
                        mCloudId = "";
                        CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                        notifyRetryPromptListener(result.errorCode, result.errorMsg);
                        if (mPlayerListener != null) {
                            MessagePayload payload = new MessagePayload();
                            payload.code = 101;
                            payload.uid = mUserInfo.userId;
                            payload.description = "User token invalid...";
                            mPlayerListener.onMessage(JsonUtil.toJsonString(payload));
                        }
                        //忽略cid
                    }else if(result.code == 20303){
                        // Code 20303 blanks the cloud id in the field and the cache. Error
                        // 200211016 goes to the saas listener as code 3, and any other error to a
                        // prompt.
                        mCloudId = "";
                        DataUtils.getSharedInstance(mContext).putPreferences(CID_VALUE,"");
                        CountlyUtil.recordEvent("12122","common code: "+result.code);
                        if("200211016".equals(result.errorCode)){
                            org.json.JSONObject objJson = getJsonObject(result.errorCode,result.errorMsg,result.stateChangeReason);
                            notifySaasListenerResponse(3, objJson.toString());
                        }else{
                            notifyPlayerListener(ErrorType.OTHER, result.msg);
                            notifyRetryPromptListener(result.errorCode, result.errorMsg);
                        }
                    } else {
                        LogUtils.e("HmcpRequestManager", "timeframe--getCloudServiceRequestV2--errorMsg-->" + result.errorMsg);
                        // Every other code blanks the cloud id and prompts with the server's
                        // error.
                        mCloudId = "";
                        CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                        notifyPlayerListener(ErrorType.OTHER, result.msg);
                        notifyRetryPromptListener(result.errorCode, result.errorMsg);

                    }

                } else {
                    // A null result blanks the cloud id and prompts 100211003.
                    mCloudId = "";
                    ReportGetCloudService2Failed failed = new ReportGetCloudService2Failed(
                            "-1001", "result is null", 200, "", curRetryPolicy.getCurrentTimeout(), streamType, "");
                    failed.retryRequestCount = curRetryPolicy.getCurrentRetryCount();
                    CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(
                            failed));
                    notifyPlayerListener(ErrorType.OTHER, "Failed to get cloud service v2");
                    notifyRetryPromptListener("100211003",
                            ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Transport failures blank the cloud id as well; the next V2 request reads it back
                // from the cid cache.
                isGetCloudServiceRequestV2Requesting = false;
                mCloudId = "";
                ReportGetCloudService2Failed failed = new ReportGetCloudService2Failed("" + errorCode, errorMsg, 0, "", curRetryPolicy.getCurrentTimeout(), streamType, "");
                failed.retryRequestCount = curRetryPolicy.getCurrentRetryCount();
                CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                setResultNetData("211", "fail", errorCode + ":" + errorMsg,
                        time);
                notifyPlayerListener(ErrorType.OTHER, errorMsg);
                // Error codes map to prompts as follows: -1000 is a parse error (100211004),
                // -1002 a network error (100211001), -1003 a timeout (100211001), -1004 a timeout
                // (100211002). Anything else is a network error (100211002).
                if (errorCode == -1000) {
                    notifyRetryPromptListener("100211004",
                            ResourceManager.getString(R.string.privilin_hmcp_parse_error));
                } else if (errorCode == -1002) {
                    notifyRetryPromptListener("100211001",
                            ResourceManager.getString(R.string.privilin_hmcp_net_error));
                }else if(errorCode == -1003){
                    notifyRetryPromptListener("100211001",
                            ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                }else if(errorCode == -1004){
                    notifyRetryPromptListener("100211002",
                            ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                } else {
                    notifyRetryPromptListener("100211002",
                            ResourceManager.getString(R.string.privilin_hmcp_net_error));
                }
            }
        });
    }

    private void setAuthUrl(String transId, int authType, String deviceId, long startTime) {
        // Builds the query handed to the volley manager: t, a and b always; d, u, p, g and c when
        // non-empty; o and f only for action 201. e.g. trans id "tx", action 108, key "k", device
        // id 5 and channel "c", with no uid, package or cid, give "t=tx&a=108&b=k&d=5&g=c".
        StringBuilder data = new StringBuilder();

        data.append("t=" + transId);
        data.append("&a=" + authType);
        data.append("&b=" + mAccessKeyId);

        if (!TextUtils.isEmpty(deviceId)) {
            data.append("&d=" + deviceId);
        }
        if (!TextUtils.isEmpty(CountlyUtil.mUID)) {
            data.append("&u=" + CountlyUtil.mUID);
        }
        if (!TextUtils.isEmpty(packageName)) {
            data.append("&p=" + packageName);
        }

        if (!TextUtils.isEmpty(mAppChannel)) {
            data.append("&g=" + mAppChannel);
        }

        if (!TextUtils.isEmpty(mCloudId)) {
            data.append("&c=" + mCloudId);
        }

        if (authType == 201) {
            data.append("&o=" + opType);
            data.append("&f=" + confirm);
        }

        if (mVolleyManager != null) {
            mVolleyManager.setURL(saasAuthUrl + "?" + data.toString());
        }

        // Then opens the net-test entry for this action with the base URL and the caller's start
        // time.
        setStartNetData("" + authType, saasAuthUrl, startTime);
    }

    public void setStartNetData(String action, String url, long startTime) {
        // Reuses the entry getNetTestData finds, or a new one. Every field is reset to a pending
        // state with the current cid, uid and package.
        String transId = CountlyUtil.mTransid + (CountlyUtil.mSEQ > 0 ? "." + CountlyUtil.mSEQ : "");
        NetTestData netTestData = getNetTestData(action, startTime);
        if (netTestData == null) {
            netTestData = new NetTestData();
        }

        netTestData.action = action;
        netTestData.cid = mCloudId;
        netTestData.uid = CountlyUtil.mUID;
        netTestData.url = url;
        netTestData.startTime = startTime;
        netTestData.transId = transId;
        netTestData.packageName = packageName;

        netTestData.result = "";
        netTestData.responseTime = 0;
        netTestData.time = 0;

        // An entry not found in the list is appended when its index is negative; a found one is
        // written back at its index.
        if (netTestData.index < 0) {
            netTestList.add(netTestData);
        } else {
            netTestList.set(netTestData.index, netTestData);
        }
    }

    public void setResultNetData(final String action, String result, String msg, final long startTime) {
        // Completes the entry for this action and start time with the result, message and
        // duration, e.g. an entry started at 1000 and answered at 1350 gets time 350. A failure
        // also starts a DNS check whose callback writes DNS later.
        NetTestData netTestData = getNetTestData(action, startTime);
        if (netTestData != null) {
            netTestData.responseTime = System.currentTimeMillis();
            netTestData.result = result;
            netTestData.msg = msg;
            netTestData.time = netTestData.responseTime - startTime;
            if ("fail".equals(result)) {
                netTestUtil.isNetWorkAvailableOfDNS(netTestData.url, new Comparable<String>() {
                    @Override
                    public int compareTo(String o) {
                        netTestData.DNS = o;
                        return 0;
                    }
                });
            }
            netTestList.set(netTestData.index, netTestData);
        }
    }

    public RequestPreCheck preCheck(int authType) {
        // Actions 201, 202 and 214 are refused when the secret key or cloud id is empty; any other
        // action gets the object back as created.
        RequestPreCheck requestPreCheck = new RequestPreCheck();
        if (authType == 201 || authType == 202 || authType == 214) {
            boolean secretKeyEmpty = TextUtils.isEmpty(mSecretKey);
            boolean cloudIdEmpty = TextUtils.isEmpty(mCloudId);
            if (secretKeyEmpty || cloudIdEmpty) {
                requestPreCheck.requestAllow = false;
                requestPreCheck.msg = "mSecretKey is empty:" + secretKeyEmpty + "; mCloudId is empty:" + cloudIdEmpty;
                return requestPreCheck;
            }
        }
        return requestPreCheck;
    }

    private NetTestData getNetTestData(String action, long startTime) {
        // Scans in order and stops at the first entry for the action. An entry with the same start
        // time is returned only while its result is empty. One with a different start time is
        // returned unless it failed, so pending and succeeded entries are reused and failed ones
        // are kept. The index is written onto the entry for the caller.
        NetTestData data = null;
        if (netTestList != null && netTestList.size() > 0) {
            for (int i = 0; i < netTestList.size(); i++) {
                NetTestData tempData = netTestList.get(i);
                if (TextUtils.equals(action, tempData.action) && startTime == tempData.startTime) {
                    if (!TextUtils.isEmpty(tempData.result)) {
                        break;
                    }
                    tempData.index = i;
                    data = tempData;
                    break;
                } else if (TextUtils.equals(action, tempData.action) && !"fail".equals(tempData.result)) {
                    tempData.index = i;
                    data = tempData;
                    break;
                }
            }
        }
        return data;
    }

    public ArrayList getNetText() {
        // Returns the live list, not a copy.
        return netTestList;
    }

    public void clearNetText() {
        netTestList.clear();
    }

    public int getReportFrameDelayInterval() {
        // Values 1 to 4 are raised to 5 and stored. The debug flag returns 15 without changing the
        // field. 0 and negatives pass through, so -1 means unset.
        if (reportFrameDelayInterval > 0 && reportFrameDelayInterval < 5) {
            //自定义config配置，上报间隔最小值为5s
            reportFrameDelayInterval = 5;
        }
        if (Constants.isDebugFrameDelay) {
            return 15;
        }
        return reportFrameDelayInterval;
    }

    public boolean isGetCloudServiceRequestV2Requesting() {
        return isGetCloudServiceRequestV2Requesting;
    }

    public void setHmcpSaasRequestListener(OnHmcpSaasRequestListener listener) {
        mSaasListener = listener;
    }

    public void setWebSocketManager(IWebSocket manager) {
        mWebSocketManager = manager;
    }

    private RetryPolicy getCuRetryPolicy(Class clazz) {
        // Builds a new policy on each call: the custom retry config when isNeedRetry says the
        // class needs it, otherwise the plain one.
        return getVolleyManager(mContext).isNeedRetry(clazz, null) ? new HmRetryPolicy(Constants.CUSTOM_RETRY_CONFIG, true) : new HmRetryPolicy(Constants.RETRY_CONFIG, false);
    }


    /**
     * Returns the ability mask as a one-element array.
     */
    private long[] getSdkAbility(boolean isNoNewCid) {
        long noNewCidValue = isNoNewCid ? SDK_ABILITY_NO_NEW_CID : 0;
        // Bit 0 is set only when a cached cid is sent, e.g. 244 without it and 245 with it.
        long ability = noNewCidValue | SDK_ABILITY_RTC
                | SDK_ABILITY_CTOKEN_CHECK
                | SDK_ABILITY_SURFACE_FACEID_MEGRE
                | SDK_ABILITY_H265_FEC_SUPPORT
                | SDK_ABILITY_APK_TYPE_POOL_BINTANG;
        return new long[]{ability};
    }

}
