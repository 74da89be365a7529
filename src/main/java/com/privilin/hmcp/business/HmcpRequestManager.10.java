package com.privilin.hmcp.business;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.GetCloudServiceParametersV2;
import com.privilin.hmcp.beans.GetCloudServiceResult2;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.MessageServerInfo;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.ReportGetCloudService2;
import com.privilin.hmcp.beans.ReportGetCloudService2Failed;
import com.privilin.hmcp.beans.RetryErrorcodeConfig;
import com.privilin.hmcp.beans.SerializableMap;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.UserInfo2;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.fastjson.JSON;
import com.privilin.hmcp.fastjson.JSONObject;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.DnsManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.volley.RetryPolicy;
import com.privilin.hmcp.widgets.HmcpVideoView;
import java.util.ArrayList;
import org.webrtc.haima.HmDataChannelDeviceSwitch;

/**
 * 请求云服务器信息（名字、sign、宽高等配置）业务逻辑
 * 
 */
public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

    private String streamType;

    protected int mRequestTime;

    private SerializableMap mTransmissionDataToSaas;

    private String mAction;
    private String mComponentName;
    private int mComponentType;

    private IntentExtraData mExtraData;

    /**
     * Consumed by the next cloud-service request, which resets it to false.
     */
    public boolean mIsAhead;

    protected String mDeviceId;

    protected String mAccessKeyId;
    protected String mAccessURL;
    protected String mSignature;
    protected String mCToken;

    protected OnHmcpSaasRequestListener mSaasListener;

    protected IVolley mVolleyManager;

    protected String mCloudId;

    private int currentOPType = 0;

    public boolean isStopPlay = false;

    private String mSecretKey;

    private UserInfo mUserInfo;
    private UserInfo2 mUserInfo2;

    private int mNoInputLimitTime;
    private String mAppName;
    private String mExtraId;
    private MessageServerInfo mMessageServerInfo;
    protected String mResolutionID;
    private String mAppChannel;
    private ScreenOrientation mOrientation;
    private int mBitRate;
    public String mPayStr;
    private String mConfigInfo;
    private long mPlayTime;
    private int mPriority;
    private String mUserDeviceInfo;
    private boolean mSeiEnable = false;

    public boolean mArchive;
    public String mProtoData;
    public String mArchiveFromUserId;
    public String mArchiveFromBid;

    public static String clientISP;
    public static String clientProvince;
    public static String clientCity;

    public float mAnomalousLeft = 0;
    public float mAnomalousRight = 0;

    private int mViewResolutionWidth;
    private int mViewResolutionHeight;

    /**
     * Holds the cid cache key between the request and its success callback.
     */
    private StringBuilder builder;

    public boolean isAllowConnect2Access;

    /**
     * True only while a 2.0 cloud-service request is in flight.
     */
    private boolean isGetCloudServiceRequestV2Requesting = false;

    // 获取云服务接口 2.0
    public void getCloudServiceRequestV2(String routingIp) {
        CountlyUtil.recordEvent("12120", JsonUtil.toJsonString(new ReportGetCloudService2(streamType, "")));
        LogUtils.d("HmcpRequestManager","DownFirstFrame--getCloudServiceRequestV2---12120--->");
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = DataUtils.getSharedInstance(mContext).getPreferences("key_preference_did", "0");
        }
        if (!TextUtils.isEmpty(mCloudId) && mMessageServerInfo != null) {
            LogUtils.d("HmcpRequestManager", "getCloudServiceRequestV2----request---->mCloudId = " + mCloudId);
        }
        // Without a cToken or user info no request is sent. The failure is reported and a
        // parameter-error prompt is shown.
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
        // With no volley manager the call returns after recording the stack trace. No retry prompt
        // is shown.
        if (mVolleyManager == null) {
            LogUtils.e("HmcpRequestManager", "getCloudServiceRequestV2-----mVolleyManager==null");
            CountlyUtil.recordErrorEvent("getCloudServiceRequestV2() mVolleyManager == null; isStopPlay = " + isStopPlay
                    + "; " + Log.getStackTraceString(new Throwable()));
            CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(new ReportGetCloudService2Failed(
                    "100221003", "getCloudServiceRequestV2() mVolleyManager == null", 0, "", 0, streamType, "")));
            return;
        }
        // This must run before the next steps overwrite isStopPlay and mCloudId. Its result
        // decides both whether the cached cid is sent and the sdkAbility flag.
        boolean isHasAvailableCid = isRequestWithCid();
        isStopPlay = false;
        getVolleyManager(mContext).setIsStop(isStopPlay);
        LogUtils.d("HmcpRequestManager", mUserInfo2.userId + "  " + mAppName + "   " + mAccessKeyId + "   " + mAppChannel);
        builder = new StringBuilder();
        builder.append(mUserInfo2.userId).append(mAppName).append(mAccessKeyId).append(mAppChannel);
        // The cached cid is looked up under the concatenation of userId, appName, accessKeyId and
        // appChannel. The same key stays in the builder field, because the success callback stores
        // builder.toString() as HMCP_CID. Rebuilding the builder while a request is in flight
        // would pair the returned cid with a different key.
        mCloudId = DataUtils.getSharedInstance(mContext).getCidPreferences(builder.toString(), "");
        GetCloudServiceParametersV2 data = new GetCloudServiceParametersV2();
        data.ahead = mIsAhead;
        // Ahead requests never carry a cloudId. Otherwise mLastCloudID wins over the cached cid
        // and is used only once, since it is cleared right after being copied.
        if (!data.ahead) {
            if (!TextUtils.isEmpty(CountlyUtil.mLastCloudID)) {
                data.cloudId = CountlyUtil.mLastCloudID;
                CountlyUtil.mLastCloudID = "";
            } else {
                data.cloudId = isHasAvailableCid ? mCloudId : "";
                LogUtils.d("HmcpRequestManager", "isRequestWithCid --- " + isHasAvailableCid + ", cid: " + data.cloudId);
            }
        }
        // The ahead flag applies to a single request. The next call sends a non-ahead request
        // unless the flag is set again.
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
        // Any orientation other than LANDSCAPE, including null, is sent as 1.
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
        // The component type, action and name are only sent when there is no app link in the extra
        // data.
        if (data.extraData == null || TextUtils.isEmpty(data.extraData.getAppLink())) {
            data.componentType = mComponentType;
            data.action = mAction;
            data.componentName = mComponentName;
        }
        LogUtils.i("HmcpRequestManager", "post ExtraData = " + JSON.toJSONString(mExtraData));
        // Demo-test fields are sent only for a positive interface id. The instance id is
        // additionally sent only when it is also positive.
        if (Constants.DEMO_TEST_INTERFACE_ID > 0) {
            data.demoTest = true;
            data.demoTestInterfaceId = Constants.DEMO_TEST_INTERFACE_ID;
            if (Constants.DEMO_TEST_INSTANCE_ID > 0) {
                data.demoTestInstanceId = Constants.DEMO_TEST_INSTANCE_ID;
            }
        }
        data.freeFlowTag = Constants.ENABLE_FREE_FLOW_TAG;
        // The flag is true only when a cached cid was usable and one is actually sent. When
        // mLastCloudID supplied the cid but no cached cid was available, it stays false.
        data.sdkAbility = getSdkAbility(isHasAvailableCid && !TextUtils.isEmpty(data.cloudId));
        data.h264SeiDataReportEnable = mSeiEnable;

        // Whether mUserDeviceInfo is unparsable or parses to null, sdkUserDeviceInfo ends up as an
        // empty object, so the request always carries the field.
        try {
            data.sdkUserDeviceInfo = JSONObject.parseObject(mUserDeviceInfo);
        } catch (Exception e) {

        }
        if (data.sdkUserDeviceInfo == null) {
            data.sdkUserDeviceInfo = new JSONObject();
        }

        // richData is attached only when the map serialises to a non-empty JSON string.
        if (mTransmissionDataToSaas != null) {
            String mapJson = mTransmissionDataToSaas.getMapJson();
            if (!TextUtils.isEmpty(mapJson)) {
                LogUtils.d("HmcpRequestManager", "transmissionDataToSaas is " + mapJson);
                data.richData = mTransmissionDataToSaas.getMap();
            }
        }

        // Captured once and shared by both callbacks, so setResultNetData reports against the
        // moment the request was built, not against any retry.
        long time = System.currentTimeMillis();
        //v2
        LogUtils.d("HmcpRequestManager", "timeframe--getCloudServiceRequestV2--request-->" + data.toString());
        PostJson postJson = getPostJson(211,data,false,time);
        SendSceneState.applyCloudInstance(mContext, mPlayerListener);
        LogUtils.d("HmcpRequestManager", "OperationStream=timeframe--getCloudServiceRequestV2--request-->" + JsonUtil.toJsonString(postJson));
        // Set just before posting and cleared at the start of both onSuccess and onError.
        isGetCloudServiceRequestV2Requesting = true;
        // Play info and the retry-code config are reset before posting, so the callbacks never see
        // values left over from an earlier attempt.
        HmcpVideoView.resetCloudPlayInfo();
        RetryErrorcodeConfig.reset();
        // Kept so failure reports can include the timeout and retry count that were in effect for
        // this request.
        final RetryPolicy curRetryPolicy = getCuRetryPolicy(GetCloudServiceResult2.class);
        getVolleyManager(mContext).postRequest("12110",
                                                postJson, GetCloudServiceResult2.class,
                                                new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult obj) {
                isGetCloudServiceRequestV2Requesting = false;
                setResultNetData("211", "success", "", time);

                if (obj != null) {
                    // Prefilled failure report. Its errorCode and errorMsg are then overwritten
                    // with the server's values and only changed again where a branch sets its own
                    // code before recording.
                    ReportGetCloudService2Failed failed = new ReportGetCloudService2Failed(
                            "100211005",
                            "Internal Error: Message server info is wrong", 200, "",
                            curRetryPolicy.getCurrentTimeout(), streamType, "");
                    failed.retryRequestCount = obj.retryRequestCount;
                    failed.errorCode = obj.errorCode;
                    failed.errorMsg = obj.errorMsg;
                    failed.httpStatusCode = 200;
                    failed.httpMsg = obj.msg;
                    GetCloudServiceResult2 result = (GetCloudServiceResult2) obj;
                    LogUtils.d("HmcpRequestManager", "timeframe--getCloudServiceRequestV2--response-->" + JsonUtil.toJsonString(result));
                    if (result.code == 0) {
                        // Defaults to 3. A null or unrecognised apkType string takes the type 3
                        // path, which is the only type that tolerates a missing addressInfo.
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
                        // An empty cid aborts without touching mCloudId or the stored preferences.
                        if (TextUtils.isEmpty(result.cid)) {
                            notifyRetryPromptListener("100211005",
                                    ResourceManager.getString(R.string.privilin_hmcp_cid_error));
                            failed.errorCode = "100211005";
                            failed.errorMsg = "cid <=0";
                            CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                            return;
                        }

                        // Compare before mCloudId is overwritten two lines below. Otherwise the
                        // listener would always be told "1" (same cid).
                        boolean isSame = TextUtils.equals(mCloudId, result.cid);
                        notifySaasListenerResponse(6, isSame ? "1" : "0");
                        mCloudId = result.cid;
                        CountlyUtil.mCloudID = mCloudId;
                        DnsManager.reset(mCloudId);
                        PingManager.getInstance().setCloudId(mCloudId);
                        HmDataChannelDeviceSwitch.getInstance().setCloudId(mCloudId);
                        LogUtils.d("HmcpRequestManager", "==211 cid=" + mCloudId);
                        // Key and value are stored as a pair, so a later lookup can match the cid
                        // to the user, app, key and channel it was issued for.
                        DataUtils.getSharedInstance(mContext).putPreferences("HMCP_CID", builder.toString());
                        DataUtils.getSharedInstance(mContext).putPreferences("HMCP_CID_VALUE", mCloudId);
                        // A missing secretKey becomes the string "null" here, not null.
                        mSecretKey = String.valueOf(result.secretKey);
                        MessageServerInfo info = result.msgServInfo;
                        LogUtils.e("HmcpRequestManager", result.toString());
                        // A null mSaasListener counts as a failure here too, because the success
                        // branch calls into it unconditionally.
                        if (info == null || TextUtils.isEmpty(info.socketUrl) || mSaasListener == null) {
                            failed.errorCode = "100211006";
                            failed.errorMsg = ResourceManager.getString(R.string.privilin_hmcp_saas_ws_error);
                            CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                            notifyPlayerListener(ErrorType.OTHER,
                                    "Internal Error: Message server info is wrong");
                            notifyRetryPromptListener("100211006",
                                    ResourceManager.getString(R.string.privilin_hmcp_saas_ws_error));
                        } else {
                            // Types 1 and 2 dereference result.addressInfo further down, so a null
                            // addressInfo is only accepted for type 3.
                            if (result.addressInfo == null && apkType!=3) {
                                CountlyUtil.recordEvent("12122","-1001-[addressInfo is null]");
                                notifyPlayerListener(ErrorType.OTHER, "Internal Error: AddressInfo info is wrong");
                                notifyRetryPromptListener("100211003", ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                            }else {
                                // The request counter restarts only after a fully valid response.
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
                                // The cache timer length comes from preferences and falls back to
                                // Constants.DEFAULT_CID_CACHE_INTERVAL when none is stored.
                                long cacheTime = DataUtils.getSharedInstance(mContext)
                                        .getPreferences("cid_cache_interval", Constants.DEFAULT_CID_CACHE_INTERVAL);
                                CountDownUtil.createCidCacheTimer(mContext, cacheTime);
                                HmcpVideoView.setCloudServiceSuccess(true);
                                LogUtils.d("=OperationStream=getCloudServiceV2Success--", "apkType: " + apkType);
                                 {
                                    //根据接口返回策略操作
                                    if (apkType == 1) {
                                        //重启
                                        result.addressInfo.webRtcInfo = result.webRtcInfo;
                                        // Type 1 prepares playback and then waits for the stream
                                        // URL. Type 2 only prepares. Type 3 only waits. In types 1
                                        // and 2 webRtcInfo is copied into addressInfo first, so
                                        // the listener gets both together.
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
                                // Runs after the listener calls above, with the operation type
                                // currently held in currentOPType.
                                connect2Access(currentOPType, false);
                            }

                        }
                    } else if (result.code == 20106) {
                        // error to clear did
                        mDeviceId = "";
                        mCloudId = "";
                        CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                        DataUtils.getSharedInstance(mContext).putPreferences("key_preference_did", mDeviceId);
                        notifyPlayerListener(ErrorType.OTHER, "Failed to get cloud service v2");

                        // When the server sends no errorCode, a fixed device-id error code and
                        // message are shown instead.
                        if (TextUtils.isEmpty(result.errorCode)) {
                            notifyRetryPromptListener("100104005",
                                    ResourceManager.getString(R.string.privilin_hmcp_did_error));
                        } else {
                            notifyRetryPromptListener(result.errorCode, result.errorMsg);

                        }
                    } else if (result.code == 10212) {
                        mCloudId = "";
                        CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                        notifyRetryPromptListener(result.errorCode, result.errorMsg);
                        if (mPlayerListener != null) {
                            MessagePayload payload = new MessagePayload();
                            // Message code 101 is forwarded to the player listener along with the
                            // user's id.
                            payload.code = 101;
                            payload.uid = mUserInfo.userId;
                            payload.description = "User token invalid...";
                            mPlayerListener.onMessage(JsonUtil.toJsonString(payload));
                        }
                        //忽略cid
                    }else if(result.code == 20303){
                        mCloudId = "";
                        // Unlike the other failure branches, this one also clears the persisted
                        // cid value, so the next request cannot send it.
                        DataUtils.getSharedInstance(mContext).putPreferences("HMCP_CID_VALUE","");
                        CountlyUtil.recordEvent("12122","common code: "+result.code);
                        // Error code 200211016 goes to the SaaS listener as response type 3 and
                        // produces no retry prompt. Every other error code under 20303 goes to the
                        // player and retry listeners.
                        if("200211016".equals(result.errorCode)){
                            org.json.JSONObject objJson = getJsonObject(result.errorCode,result.errorMsg,result.stateChangeReason);
                            notifySaasListenerResponse(3, objJson.toString());
                        }else{
                            notifyPlayerListener(ErrorType.OTHER, result.msg);
                            notifyRetryPromptListener(result.errorCode, result.errorMsg);
                        }
                    } else {
                        LogUtils.e("HmcpRequestManager", "timeframe--getCloudServiceRequestV2--errorMsg-->" + result.errorMsg);
                        mCloudId = "";
                        CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                        notifyPlayerListener(ErrorType.OTHER, result.msg);
                        notifyRetryPromptListener(result.errorCode, result.errorMsg);

                    }

                } else {
                    // A null result is reported with code -1001 and the current retry count and is
                    // treated as "no data".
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
            public void onError(int request, String errorMsg) {
                isGetCloudServiceRequestV2Requesting = false;
                mCloudId = "";
                ReportGetCloudService2Failed failed = new ReportGetCloudService2Failed("" + request, errorMsg, 0, "", curRetryPolicy.getCurrentTimeout(), streamType, "");
                failed.retryRequestCount = curRetryPolicy.getCurrentRetryCount();
                CountlyUtil.recordEvent("12122", JsonUtil.toJsonString(failed));
                setResultNetData("211", "fail", request + ":" + errorMsg,
                        time);
                notifyPlayerListener(ErrorType.OTHER, errorMsg);
                // Request codes map to prompts as follows: -1000 is a parse error (100211004),
                // -1002 a network error (100211001), -1003 a timeout (100211001), -1004 a timeout
                // (100211002). Anything else is a network error (100211002).
                if (request == -1000) {
                    notifyRetryPromptListener("100211004",
                            ResourceManager.getString(R.string.privilin_hmcp_parse_error));
                } else if (request == -1002) {
                    notifyRetryPromptListener("100211001",
                            ResourceManager.getString(R.string.privilin_hmcp_net_error));
                }else if(request == -1003){
                    notifyRetryPromptListener("100211001",
                            ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                }else if(request == -1004){
                    notifyRetryPromptListener("100211002",
                            ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                } else {
                    notifyRetryPromptListener("100211002",
                            ResourceManager.getString(R.string.privilin_hmcp_net_error));
                }
            }
        });
    }

}
