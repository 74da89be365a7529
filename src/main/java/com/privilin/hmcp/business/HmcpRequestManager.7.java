package com.privilin.hmcp.business;

import android.text.TextUtils;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ActionInfo;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.ClientInfo;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.beans.DeviceInfo;
import com.privilin.hmcp.beans.IParameter;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.ReportStopCloudService;
import com.privilin.hmcp.beans.ReportStopCloudServiceFailed;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.RequestReleaseCid;
import com.privilin.hmcp.beans.RequestReleaseCidResult;
import com.privilin.hmcp.beans.RequestSaveGame;
import com.privilin.hmcp.beans.RequestSaveGameResult;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.StopServiceParameters;
import com.privilin.hmcp.beans.StopServiceResult;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.UserInfo2;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.fastjson.JSON;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnSaveGameCallBackListener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.RetryPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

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

        void playPreparation(int retryCount, PlayStreamPayloadData info);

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

    protected int mRequestTime;
    protected String mDeviceId;
    private ClientInfo mClientInfo;
    private DeviceInfo mDeviceInfo;
    protected OnInitCallBackListener mCallBack;
    protected OnHmcpSaasRequestListener mSaasListener;
    private String mPasswordKey, mSecretKey, mRandomKey;
    private UserInfo2 mUserInfo2;

    public boolean isStopPlay = false;
    private boolean isGetCloudServiceRequestV2Requesting = false;

    protected String mCloudId;
    public boolean isAllowConnect2Access;


    protected IVolley mVolleyManager;
    private String mAppChannel;


    /**
     * 保存游戏时间
     */
    public static int mArchiveMinSeconds;


    @Override
    public void stopCloudService() {
        LogUtils.d("HmcpRequestManager", "==stopCloudService");
        CountlyUtil.recordEvent("12091");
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
        requestBean.archiveMinSeconds = Math.max(HmcpRequestManager.mArchiveMinSeconds, 0);
        HmcpRequestManager.mArchiveMinSeconds = 0;
        long time = System.currentTimeMillis();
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
        isGetCloudServiceRequestV2Requesting = false;
        mCloudId = null;
        CountlyUtil.mCloudID = "";
        DataUtils.getSharedInstance(mContext).putPreferences("HMCP_CID_VALUE", "");
        if (json == null) {
            quitVolleyManager();
            return;
        }
        getVolleyManager(mContext).postRequest("12020", json, StopServiceResult.class, new OnVolleyListener() {

            @Override
            public void onSuccess(final BaseResult result) {
                setResultNetData("202", "success", "", time);
                RetryPolicy policy = getCuRetryPolicy(StopServiceResult.class);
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
        if (mVolleyManager != null) {
            LogUtils.i("HmcpRequestManager", "====quitVolleyManager==");
            mVolleyManager.clear();
        }
    }

    private String getViewResolutionStr(int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) return "";
        if (viewWidth > viewHeight) {
            return viewWidth + "x" + viewHeight;
        }
        return viewHeight + "x" + viewWidth;
    }

    private PostJson getPostJson(int actionID, IParameter parameter, boolean filterDeviceId, long time, String accessKeyId) {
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
        return getPostJson(actionID, parameter, filterDeviceId, time,"");
    }


    private synchronized PostJson getPostJson(int actionID, IParameter parameter, long time,String accessKeyId) {
        PostJson postJson = new PostJson();
        ActionInfo actionInfo = new ActionInfo();
        actionInfo.protocolVersion = "3.0.10";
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
            actionInfo.randomKey = mRandomKey;
            mPasswordKey = "and0123456789012" + mRandomKey;
            mPasswordKey = mPasswordKey.toLowerCase();
        } else if (actionID == 214 ||
                actionID == 201 ||
                actionID == 202
                ) {
            // Actions keyed by the cloud id and secret key
            actionInfo.randomKey = mCloudId;
            boolean isEmptySecret = TextUtils.isEmpty(mSecretKey);
            boolean isEmptyCloudId = TextUtils.isEmpty(mCloudId);
            if (isEmptySecret || isEmptyCloudId) {
                String error = "actionId:"+actionID+",mSecretKey is empty:"+isEmptySecret+",mCloudId is empty:"+isEmptyCloudId;
                CountlyUtil.recordErrorEvent(error);
                return null;
            }
            mPasswordKey = mSecretKey.toLowerCase();
        }
        if (TextUtils.isEmpty(mPasswordKey)) return null;
        LogUtils.d("HmcpRequestManager", "password key length: " + mPasswordKey.length());
        LogUtils.d("HmcpRequestManager", mDeviceInfo.toString());
        postJson.action = actionInfo;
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
        postJson.device = CryptoUtils.aesEncrypt(JsonUtil.toJsonString(mDeviceInfo), mPasswordKey);
        postJson.data = CryptoUtils.aesEncrypt(JsonUtil.toJsonString(parameter), mPasswordKey);
        postJson.passwordKey = mPasswordKey;
        postJson.language = Language.getCurrentLanguage().getConfig();
        LogUtils.d("HmcpRequestManager", "getPostJson:: request saas language = " + postJson.language);
        setAuthUrl(actionInfo.clientTransId, actionID, actionInfo.deviceId, time);
        return postJson;
    }

    private void notifyPlayerListener(ErrorType errorType, String errorMsg) {
        // Errors are not forwarded to the player listener.
    }

    protected void notifySaasListenerResponse(int result, String msg) {
        if (mSaasListener != null) {
            mSaasListener.onResponse(result, msg);
        }else {
            CountlyUtil.recordErrorEvent("notifySaasListenerResponse got mSaasListener == null; type = "+result+"; errorInfo = "+msg+"; isStopPlay = "+isStopPlay);
        }
    }


    private void notifyRetryPromptListener(String errorCode, String errorMessage) {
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
        if (TextUtils.isEmpty(errorCode)) return;
        // fall back to the locally cached configure result
        String resultCache = (String) DataUtils.getSharedInstance(mContext).getPreferences("config_info_key", "");
        if (TextUtils.isEmpty(resultCache)) return;
        LogUtils.d("HmcpRequestManager", "notifyGetConfigureErrorListener ---" + resultCache);
        ConfigureResult result = JSON.parseObject(resultCache, ConfigureResult.class);
        handleConfigureMetaInfo(result, false);
    }

    public void gameArchived(String internetCommonId, UserInfo userInfo, String accessKeyId, final OnSaveGameCallBackListener listener) {
        setUserInfo(userInfo);
        RequestSaveGame requestSaveGame = new RequestSaveGame();
        requestSaveGame.appChannel = mAppChannel;
        requestSaveGame.envType = "Formal";
        requestSaveGame.pkgName = internetCommonId;
        requestSaveGame.userInfo = mUserInfo2;
        final String url = "11130";
        final long time = System.currentTimeMillis();

        if (mUserInfo2 != null) {
            LogUtils.e("HmcpRequestManager", "timeframe--gameArchived--request-->" + mUserInfo2.userId);
        } else {
            LogUtils.e("HmcpRequestManager", "timeframe--gameArchived--request-->mUserInfo2==null");
        }
        PostJson postJson = getPostJson(113, requestSaveGame, false, time,accessKeyId);
        LogUtils.e("HmcpRequestManager", "timeframe--gameArchived--request-->" + JSON.toJSONString(postJson == null ? null : postJson.action));
        getVolleyManager(mContext).postRequest(url, postJson, RequestSaveGameResult.class, new OnVolleyListener() {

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

}
