package com.privilin.hmcp.business;
import android.text.TextUtils;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.GetCloudServiceParameters;
import com.privilin.hmcp.beans.GetCloudServiceResult;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.ReportGetCloudService;
import com.privilin.hmcp.beans.ReportGetCloudServiceFailed;
import com.privilin.hmcp.beans.ReportSaas;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.fastjson.JSONObject;
import com.privilin.hmcp.listeners.OnGetPublicIPV4Listener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.NetworkUtil;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.volley.RetryPolicy;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.widgets.HmcpVideoView;

import java.net.URLEncoder;

public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

    private final static String TAG = "HmcpRequestManager";

    /**
     * These are static, so the location fields are shared by every instance and sent with each
     * cloud service request.
     */
    public static String clientCity;
    public static String clientISP;
    public static String clientProvince;

    public boolean isAccessConnecting;

    protected boolean isAccessWebSocketConnected;

    public boolean isAllowConnect2Access;

    protected String mAccessURL;

    protected String mSignature;
    // Save channel
    private String mAppChannel;
    // saas callback
    protected OnHmcpSaasRequestListener mSaasListener;

    protected String mCloudId;

    protected String mDeviceId;

    private int mAppId;

    private String mAppName;

    public boolean mArchive;

    private int mBitRate;

    public String mPayStr;

    private long mPlayTime;

    private int mPriority;

    protected String mResolutionID;

    private int mViewResolutionHeight;
    private int mViewResolutionWidth;

    private ScreenOrientation mOrientation;

    private UserInfo mUserInfo;

    private boolean mIsAllowCompatibleIPV6;
    private int opType;
    private int confirm;

    /**
     * Set the number of Request operations
     */
    protected int mRequestTime;

    /**
     * Websocket connection to the access server
     */
    protected IWebSocket mWebSocketManager;
    protected String mAccessKeyId;

    /**
     * Once this is set, disconnect and text message callbacks from the access socket return early,
     * without updating state or reaching the listener.
     */
    public boolean isStopPlay = false;

    /**
     * Video stream error code, pass up
     */
    public String concatErrorCode(String tip, String code) {
        // An empty code returns the tip unchanged, with no cloudId suffix and no JSON wrapping.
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
        // For example, tip "Failed", code "1001" and cloudId "c1" give "Failed[1001-c1]"; without
        // a cloudId the result is "Failed[1001]".
        return tip + "[" + (!TextUtils.isEmpty(mCloudId) ? (code + "-" + mCloudId) : code)
                + "]";
    }

    /**
     * Connect to the access server over websocket
     */
    @Override
    public void connect2Access(final int opType, final boolean isNeedReconnect) {

        // Blocks a second connect while one is in flight. The flag is cleared only in onConnect,
        // or in onDisconnect when playback is not stopped.
        if (isAccessConnecting) {
            LogUtils.e(TAG, "connect2Access-----is connecting");
            return;
        }

        // A refused connect also resets the request counter, so a later allowed attempt starts
        // from zero.
        if (!isAllowConnect2Access) {
            mRequestTime = 0;
            LogUtils.e(TAG, "connect2Access-----not allow");
            return;
        }

        isAccessConnecting = true;

        StringBuilder sb = new StringBuilder();
        // Values are appended without URL encoding, and mUserInfo must be set before this is
        // called.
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
        // The full URL, signature included, is URL-encoded only for the analytics event below. The
        // connection itself uses the URL as built.
        final String accessUrl = mAccessURL + "/websocket?" + sb.toString() + "&cli=s_master-5.1.84.3-b90867cb";
        CountlyUtil.recordEvent("12088", JsonUtil.toJsonString(new ReportSaas(URLEncoder.encode(accessUrl), opType + "")));
        setStartNetData("access", accessUrl, time);

        LogUtils.e(TAG, "timeframe--connect2Access-----connect2Access----->start = " + isAccessWebSocketConnected);
        LogUtils.e(WebSocketConnection.TAG, "start connect2Access, accessUrl=" + accessUrl + ",当前连接状态:" + isAccessWebSocketConnected);

        mWebSocketManager.connect2Access(accessUrl, new WebSocketManager.SimpleAccessConnectionHandler() {
            @Override
            public void onConnect(boolean isReconnect) {
                LogUtils.e(WebSocketConnection.TAG, "connect2Access onConnect：" + accessUrl + ",目前连接状态:" + isAccessWebSocketConnected + ",是否重连:" + isReconnect);
                LogUtils.e(TAG, "timeframe--connect2Access----->onConnect Success = " + isAccessWebSocketConnected + ", " + isReconnect);
                setResultNetData("access", "success", "", time);
                // Both flags are updated together so that a later connect2Access call is accepted
                // again.
                isAccessWebSocketConnected = true;
                isAccessConnecting = false;
                // A reconnect from the socket layer keeps the same session, so the listener is not
                // told again. Only the first connect reports code 1.
                if (isReconnect) {
                    LogUtils.e(TAG, "timeframe--connect2Access----->onConnect Success = reconnect, nothing to do");
                } else {
                    CountlyUtil.recordEvent("12089", (System.currentTimeMillis() - time) + "; opType = "+ opType + "; isNeedReconnect = " + isNeedReconnect);
                    notifySaasListenerResponse(1, null);
                }
            }

            @Override
            public void onDisconnect(int code, String reason, boolean isReconnect) {
                LogUtils.e(WebSocketConnection.TAG, "connect2Access onDisconnect：" + accessUrl + ",目前连接状态:" + isAccessWebSocketConnected + ",errorCode:" + code + ",reason:" + reason);
                // This is recorded before the stop check, so disconnects are counted even after
                // playback stops.
                CountlyUtil.recordEvent("12090", JsonUtil.toJsonString(new ReportBaseFailed(code + "", reason, 0, "", 0)));
                if(isStopPlay) return;
                setResultNetData("access", "fail", code + ":" + reason, time);
                LogUtils.e(TAG, "connect2Access----->onDisconnect");
                isAccessWebSocketConnected = false;
                isAccessConnecting = false;
                // Only a disconnect flagged as a reconnect tears down the access link and reports
                // -1 to the listener. Any other disconnect just clears the flags.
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
                LogUtils.e(WebSocketConnection.TAG, "connect2Access-----onTextMessage----->" + message);
                // A message that arrives after stop, or with no listener, is reported with its
                // payload in Base64. It is still handed on when a listener exists and playback is
                // not stopped.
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
        LogUtils.d(TAG, "switchResolution===resolutionID == >" + resolutionID + ": mBitRate = " + bitRate);
        // The new values are kept in fields, so later requests, including network restores, send
        // them too. Confirm 0 with opType 2 marks this as a definition switch.
        mResolutionID = resolutionID;
        mBitRate = bitRate;
        getCloudService(0, 2);
    }


    /**
     Obtain services provided by cloud service managers

     @param confirm - 0 - No, 1 - Yes
     @param opType - 0- normal mode; 1- restore network connection; 2- switch definition
     */
    @Override
    public void getCloudService(final int confirm, final int opType) {

        // Only normal mode and network restore resolve the public IPv4 address first
        if(opType == 0 || opType == 1 ){
            // A failed IPv4 lookup does not stop the request; it still goes out with an empty
            // routingIp.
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
        LogUtils.d(TAG, "==getCloudService () confirm : " + confirm + " opType : " + opType);
        CountlyUtil.recordEvent("12083", JsonUtil.toJsonString(new ReportGetCloudService(confirm, opType)));
        // An empty cloudId ends the call with only an analytics event, and no listener is
        // notified. This is also the state after error 200211016 below clears the id.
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

        // These are stored only after both checks pass, so the fields hold the last request
        // actually sent.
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

        // Any value other than LANDSCAPE, including null, is sent as 1.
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
        PostJson postJson = getPostJson(201, paramenters, false, time);

        SendSceneState.applyCloudInstance(mContext, mPlayerListener);
        LogUtils.e(TAG, "timeframe--getCloudService--request-->" + JsonUtil.toJsonString(postJson));

        // Reset before sending, so the success flag set in onSuccess belongs to this request only.
        HmcpVideoView.resetCloudPlayInfo();

        // A switch uses a wait policy and every other request a discard policy. The event type is
        // 12010 for normal mode, 12011 for a network restore and 12012 for a switch.
        RequestPolicy requestPolicy = new RequestDiscardPolicy();
        String eventType = "";
        switch (opType) {
            case 1:
                eventType = "12011";
                break;
            case 2:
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
                            // On success the retry count comes from the result. The failure paths
                            // take it from the retry policy instead.
                            reportGetCloudServiceFailed.retryRequestCount = result.retryRequestCount;
                            CountlyUtil.recordEvent("12074", JsonUtil.toJsonString(reportGetCloudServiceFailed));
                            if (mSaasListener != null) {

                                LogUtils.i(TAG, "timeframe--mSaasListener===opType ==>>" + opType);

                                mSaasListener.onGetCloudServiceSuccess(mCloudId, false, getCloudServiceResult.resultId, opType);

                                // With confirm 1 the listener only learns of success, and no
                                // stream is prepared here.
                                if (confirm != 1) {
                                    // Stream URLs take priority when video, audio and input are
                                    // all present. Failing that, WebRTC info with a coTurn URL,
                                    // signal URL and room id is attached to addressInfo. Otherwise
                                    // the listener is told to wait for a stream URL.
                                    if (getCloudServiceResult.addressInfo != null && !TextUtils.isEmpty(getCloudServiceResult.addressInfo.videoUrl) && !TextUtils.isEmpty(getCloudServiceResult.addressInfo.audioUrl)
                                            && !TextUtils.isEmpty(getCloudServiceResult.addressInfo.inputUrl)) {
                                        mSaasListener.playPreparation(2, getCloudServiceResult.addressInfo);
                                    } else if (getCloudServiceResult.wWebRtcInfo != null && !TextUtils.isEmpty(getCloudServiceResult.wWebRtcInfo.coTurnUrl)
                                            && !TextUtils.isEmpty(getCloudServiceResult.wWebRtcInfo.signalUrl)
                                            && !TextUtils.isEmpty(getCloudServiceResult.wWebRtcInfo.roomId)) {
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
                            // This error clears the cloudId both in memory and in preferences.
                            // Later getCloudService calls then return early until a new id is set.
                            if ("200211016".equals(getCloudServiceResult.errorCode)) {
                                mCloudId = "";
                                DataUtils.getSharedInstance(mContext).putPreferences("HMCP_CID_VALUE", mCloudId);
                                CountlyUtil.recordEvent("12075", "common code: " + getCloudServiceResult.code);

                                org.json.JSONObject jsonObject = getJsonObject(getCloudServiceResult.errorCode, getCloudServiceResult.errorMsg, getCloudServiceResult.stateChangeReason);
                                notifySaasListenerResponse(3, jsonObject.toString());
                                break;
                            }
                            // Other errors of this code fall through to the generic handling
                        default:
                            // Every failure here ends with the access socket disconnected. A
                            // definition switch also reports 201 to the listener.
                            reportGetCloudServiceFailed.errorCode = getCloudServiceResult.errorCode;
                            reportGetCloudServiceFailed.errorMsg = getCloudServiceResult.errorMsg;
                            reportGetCloudServiceFailed.retryRequestCount = policy.getCurrentRetryCount();
                            CountlyUtil.recordEvent("12075", JsonUtil.toJsonString(reportGetCloudServiceFailed));
                            notifyPlayerListener(ErrorType.OTHER, getCloudServiceResult.msg);
                            notifyRetryPromptListener(getCloudServiceResult.errorCode, getCloudServiceResult.errorMsg);
                            LogUtils.e(TAG, "timeframe--getCloudService-->error");
                            mWebSocketManager.disconnect();
                            if(opType == 2) {
                                notifySaasListenerResponse(201, null);
                            }
                    }
                } else {
                    // A null result is reported with the local code -1001.
                    reportGetCloudServiceFailed.errorCode = "-1001";
                    reportGetCloudServiceFailed.errorMsg = "result is null";
                    reportGetCloudServiceFailed.retryRequestCount = policy.getCurrentRetryCount();
                    CountlyUtil.recordEvent("12075", JsonUtil.toJsonString(reportGetCloudServiceFailed));
                    LogUtils.e(TAG, "timeframe--getCloudService--result--> null");
                    notifyPlayerListener(ErrorType.OTHER, "Failed to get cloud service");
                    if(opType == 2) {
                        notifySaasListenerResponse(201, null);
                    }
                    notifyRetryPromptListener("100201003", ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                    mWebSocketManager.disconnect();
                }
            }

            @Override
            public void onError(int errorType, String message) {
                RetryPolicy policy = getCuRetryPolicy(GetCloudServiceResult.class);
                ReportGetCloudServiceFailed reportGetCloudServiceFailed = new ReportGetCloudServiceFailed("" + errorType, message,
                        errorType, message,
                        policy.getCurrentTimeout(),
                        confirm, opType);
                reportGetCloudServiceFailed.retryRequestCount = policy.getCurrentRetryCount();
                CountlyUtil.recordEvent("12075", JsonUtil.toJsonString(reportGetCloudServiceFailed));
                setResultNetData("201", "fail", errorType + ":" + message, time);
                LogUtils.d(TAG, "getCloudService-->onError");
                // A failed switch returns before applyCloudInstanceFail and before disconnecting
                // the socket, so the running session is left as it was.
                if (opType == 2) {
                    LogUtils.e(TAG, "getCloudService-->onError, switchResolution : failed");
                    CountlyUtil.recordEvent("12092", "errorCode = " + errorType + " errorMessage = " + message);
                    notifySaasListenerResponse(201, null);
                    notifyRetryPromptListener("100201002", mContext.getResources().getString(R.string.privilin_hmcp_net_timeout));
                    return;
                } else {
                    SendSceneState.applyCloudInstanceFail(mContext, mPlayerListener);
                    notifyPlayerListener(ErrorType.OTHER, message);

                    // Codes -1002 and -1003 map to 100201001. Code -1004 keeps the net error text
                    // but uses 100201002, the same code as a timeout.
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

        // The request is sent under eventType with the chosen policy, and the listener above
        // handles both outcomes.
        manager.postRequest(eventType, requestPolicy, postJson, GetCloudServiceResult.class, onVolleyListener);

    }

}
