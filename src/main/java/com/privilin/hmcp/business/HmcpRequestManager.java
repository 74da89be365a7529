package com.privilin.hmcp.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ClientInfo;
import com.privilin.hmcp.beans.DeviceInfo;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.MessageServerInfo;
import com.privilin.hmcp.beans.NetTestData;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.ReportInitFailed;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.SerializableMap;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.UserInfo2;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnConfigListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetTestUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and sends the cloud-play requests for one session. Construction reads and checks the
 * access key and channel ID, so a missing value makes the constructor throw.
 */
public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

    public interface OnHmcpSaasRequestListener {
        void handleMessage(String message);

        void onGetCloudServiceSuccess(String cloudId, boolean success, String info, int type);

        void onReceiveMetaInfos(int code, HashMap<String, String> metaMap, List<TipsInfo> tipsInfos,
                Map<String, List<ResolutionInfo>> resolutionInfos, List<IntroImageInfo> introImageInfos);

        void onResponse(int code, String message);

        void playPreparation(int code, PlayStreamPayloadData payloadData);

        void showRetryPrompt(String title, String message, String action);

        void waitStreamUrl(String message);
    }

    private static final String TAG = "HmcpRequestManager";

    /**
     * Holds one of the OPTYPE_* values below and starts as OPTYPE_NORMAL.
     */
    private int currentOPType = OPTYPE_NORMAL;

    protected OnHmcpSaasRequestListener mSaasListener;
    protected OnInitCallBackListener mCallBack;
    private static final int REQUEST_MAX_TIME = 3;
    public static final int OPTYPE_NORMAL = 0;
    public static final int OPTYPE_REFRESH = 1;
    public static final int OPTYPE_RESOLUTION = 2;
    public static final int OPTYPE_V2 = 3;

    private static final String KEY_PREFERENCE_DID = "key_preference_did";

    protected static final String ACCESS_KEY_ID = "HMCP_ACCESS_KEY_ID";
    protected static final String CHANNEL_ID = "HMCP_CHANNEL_ID";
    public static final String CID_KEY = "HMCP_CID";
    public static final String CID_VALUE = "HMCP_CID_VALUE";
    public static final String JSON_TAG_ERROR_CODE = "errorCode";
    public static final String JSON_TAG_ERROR_MESSAGE = "errorMsg";
    public static final String JSON_TAG_STATE_CHANGE_REASON = "stateChangeReason";
    public static final int NOT_REPORT = -1;
    public static final int QUEUE_CONFIRM = 1;
    public static final int QUEUE_DEFAULT = 0;
    public static final int REPORT_INTERVAL_MIN = 5;

    public static String clientCity;
    public static String clientISP;
    public static String clientProvince;
    public static int mArchiveMinSeconds;

    HashMap<String, String> mMetaMap = null;

    public boolean isAccessConnecting;
    protected boolean isAccessWebSocketConnected;
    public boolean isAllowConnect2Access;
    public boolean mIsAhead;
    public String mProtoData;
    public String mPayStr;

    private String mPasswordKey;
    private String mRandomKey;
    private ArrayList<NetTestData> netTestList = new ArrayList<>();
    private NetTestUtil netTestUtil = new NetTestUtil();
    private boolean isTransfer = false;

    private StringBuilder builder;
    private int confirm;
    protected String mAccessKeyId;
    protected String mAccessURL;
    private String mAction;
    private String mAppChannel;
    private int mAppId;
    private String mAppName;
    public boolean mArchive;
    public String mArchiveFromBid;
    public String mArchiveFromUserId;
    private int mBitRate;
    protected String mCToken;
    protected String mChannelId;
    private ClientInfo mClientInfo;
    protected String mCloudId;
    private String mComponentName;
    private int mComponentType;
    private String mConfigInfo;
    protected String mDeviceId;
    private DeviceInfo mDeviceInfo;
    private IntentExtraData mExtraData;
    private String mExtraId;
    private FileDownloadUtil mFileDownloadUtil;
    private boolean mIsAllowCompatibleIPV6;
    private MessageServerInfo mMessageServerInfo;
    private int mNoInputLimitTime;
    private ScreenOrientation mOrientation;
    private long mPlayTime;
    private int mPriority;
    protected int mRequestTime;
    protected String mResolutionID;
    private String mSecretKey;
    protected String mSignature;
    private SerializableMap mTransmissionDataToSaas;
    private String mUserDeviceInfo;
    private UserInfo mUserInfo;
    private UserInfo2 mUserInfo2;
    private int mViewResolutionHeight;
    private int mViewResolutionWidth;
    protected IVolley mVolleyManager;
    protected IWebSocket mWebSocketManager;
    private int opType;
    private String saasAuthUrl;
    private String streamType;
    private String packageName = "";
    public boolean isStopPlay = false;
    private int reportFrameDelayInterval = -1;
    private boolean mSeiEnable = false;
    private boolean isChangeStreamType = false;
    public float mAnomalousLeft = 0.0F;
    public float mAnomalousRight = 0.0F;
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

    public void setAccessKeyId(String keyId) {
        // Only the ClientInfo copy is updated; mAccessKeyId keeps its old value. mClientInfo is
        // null until initData has run, so an earlier call only logs the failure.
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
        // initConfigInfo needs mContext, so it can only run after the base constructor has stored
        // it.
        super(context);
        initConfigInfo();
    }

    public HmcpRequestManager(Context context, OnHmcpSaasRequestListener listener, OnInitCallBackListener callBackListener) {
        // Delegates to the one-argument constructor first, so configuration is loaded and checked
        // before the listeners are attached.
        this(context);
        mCallBack = callBackListener;
        setHmcpSaasRequestListener(listener);
    }

    public void initConfigInfo() {
        LogUtils.e(TAG, "---initConfigInfo====:");
        // Keys already cached in CountlyUtil win over the manifest meta-data. The manifest is read
        // only when either cached value is empty, and what it gives is cached for later instances.
        if (TextUtils.isEmpty(CountlyUtil.mAccessKey) || TextUtils.isEmpty(CountlyUtil.mChannelId)) {
            String packageName = mContext.getPackageName();
            PackageManager info = mContext.getPackageManager();
            try {
                ApplicationInfo appInfo = info.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                // If the application has no meta-data, bundle is null and this throws. The catch
                // below swallows that, and both fields stay null.
                mAccessKeyId = bundle.getString(ACCESS_KEY_ID);
                mChannelId = bundle.getString(CHANNEL_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The values are cached even when they are null, so the next instance reads the
            // manifest again.
            CountlyUtil.mAccessKey = mAccessKeyId;
            CountlyUtil.mChannelId = mChannelId;
        } else {
            mAccessKeyId = CountlyUtil.mAccessKey;
            mChannelId = CountlyUtil.mChannelId;
        }

        // The channel ID is checked before the access key. When both are missing, only the channel
        // ID failure is recorded and thrown.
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
        // Runs only after both keys are present, because ClientInfo copies them.
        initData();
    }

    protected VolleyManager getVolleyManager(Context context) {
        // Lazily creates a single instance. The cast assumes mVolleyManager was only ever set to a
        // VolleyManager; any other IVolley would cause a ClassCastException here.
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

        // Defaults to "0" when no device id has been saved. The same value is handed to
        // CountlyUtil below.
        mDeviceId = DataUtils.getSharedInstance(mContext).getPreferences(KEY_PREFERENCE_DID, "0");
        // An empty configured auth URL falls back to the built-in default.
        if (TextUtils.isEmpty(HmcpManager.getInstance().getHmcpSaasAuthUrl())) {
            saasAuthUrl = "https://saas-rel.example/s/rest/api";
        } else {
            saasAuthUrl = HmcpManager.getInstance().getHmcpSaasAuthUrl();
        }
        // The timestamp is cleared after init, so any value set during init does not survive.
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
        // userInfo must not be null. The four fields are copied into a new UserInfo2, so later
        // changes to userInfo do not reach it.
        this.mUserInfo = userInfo;
        mUserInfo2 = new UserInfo2();
        mUserInfo2.userId = userInfo.userId;
        mUserInfo2.userToken = userInfo.userToken;
        mUserInfo2.userLevel = userInfo.userLevel;
        mUserInfo2.userType = userInfo.userType;
    }

    public void setCutOutHeightPercent(float[] cutOutArray) {
        // Only an array of exactly two values (left, right) is used. Any other input keeps the
        // previous values, which start at 0.
        if (cutOutArray != null && cutOutArray.length == 2) {
            mAnomalousLeft = cutOutArray[0];
            mAnomalousRight = cutOutArray[1];
        }
    }

    /**
     * setUserInfo must have been called first, because mUserInfo2 is read below. Missing int keys
     * read as 0, so an absent resolutionId becomes "0".
     */
    @Override
    public void requestData(Bundle bundle) {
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
        try {
            // A value of another type fails the cast and is only logged. The field then keeps
            // whatever it held before.
            if (bundle.containsKey("transmissionDataToSaas")) {
                mTransmissionDataToSaas = (SerializableMap) bundle.getSerializable("transmissionDataToSaas");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "get transmissionDataToSaas from bundle has Exception", e);
        }
        streamType = bundle.getString("streamType");
        setCutOutHeightPercent(bundle.getFloatArray("cutOutHeightPercent"));
        // Reporting an empty user id or token does not end the call; getConfigure still runs
        // afterwards.
        if (TextUtils.isEmpty(mUserInfo2.userId) || TextUtils.isEmpty(mUserInfo2.userToken)) {
            if (mPlayerListener != null) {
                mPlayerListener.onPlayerError("100000002", ResourceManager.getString(R.string.Error_000002));
            }
            CountlyUtil.recordEvent("12233",
                    JsonUtil.toJsonString(new ReportBaseFailed("100000002", "userInfo2.userId or userToken is empty", 0,
                            "", 0)));
        }
        // The cloud service request is only made once configuration has loaded successfully.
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
     * Each ability is a single bit, so several can be OR-ed into one long mask and tested with
     * AND. For example, RTC | CTOKEN_CHECK = 0x14.
     */
    public static final long SDK_ABILITY_NO_NEW_CID = 0x0000000000000001L;

    public static final long SDK_ABILITY_RTC = 0x0000000000000004L;
    public static final long SDK_ABILITY_CTOKEN_CHECK = 0x0000000000000010L;
    public static final long SDK_ABILITY_SURFACE_FACEID_MEGRE = 0x0000000000000020L;
    public static final long SDK_ABILITY_H265_FEC_SUPPORT = 0x0000000000000040L;
    public static final long SDK_ABILITY_APK_TYPE_POOL_BINTANG = 0x0000000000000080L;

    }
