package com.privilin.hmcp.business;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.CheckCloudServiceResult;
import com.privilin.hmcp.beans.GetSwitchStreamTypeParameters;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
import com.privilin.hmcp.beans.MessageServerInfo;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.RequestCheckPlayingGame;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.UserInfo2;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.fastjson.JSON;
import com.privilin.hmcp.listeners.OnGameIsAliveListener;
import com.privilin.hmcp.listeners.OnGetPublicIPV4Listener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.CountDownUtil;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;
import java.util.HashMap;

import org.json.JSONException;

/**
 * saas server http request manager
 */
public class HmcpRequestManager extends BaseManager implements IHmcpRequest {
    public boolean isAllowConnect2Access;
    protected String mAccessKeyId;
    protected String mAccessURL;
    protected String mCloudId;
    private boolean mIsAllowCompatibleIPV6;
    private MessageServerInfo mMessageServerInfo;
    protected OnHmcpSaasRequestListener mSaasListener;
    protected String mSignature;
    private UserInfo2 mUserInfo2;
    protected IVolley mVolleyManager;
    private String streamType;
    private int currentOPType = 0;
    public boolean isStopPlay = false;

    /**
     * Chooses the render type (1 = surface, 2 = texture) from the lists delivered by saas,
     * matching against the local device model and api level.
     */
    private void parseRenderType(HashMap<String, String> map) {
        int videoViewType = HmcpManager.getInstance().getVideoViewType();
        // Below API 21 the type is always forced to texture (2) and every saas list is ignored;
        // the event is recorded even when no change was needed.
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
        // The model is lowercased because every model list is lowercased before matching.
        String model = Build.MODEL.toLowerCase();
        int apiLevel = Build.VERSION.SDK_INT;
        // Built as "model,api", for example "pixel 5,30", so that an entry only matches when both
        // model and API level agree.
        String modelAndApiLevel = model + "," + apiLevel;
        LogUtils.d("HmcpRequestManager", "modelAndApiLevel = " + modelAndApiLevel);
        // Rules are tried in a fixed order and the first match returns: surface list, texture
        // list, texture by model and version, texture by model fragment and version, surface by
        // version, saas default, then the current sdk type. Reordering these blocks changes which
        // render type wins when a device appears in several lists.
        if (map.containsKey("surfaceWhiteList") && map.containsKey("surfaceWhiteList")) {
            // Lists arrive as "[model,api][model,api]". Dropping "[" and splitting on "]" turns
            // "[pixel 5,30][sm-g9,29]" into "pixel 5,30" and "sm-g9,29", which are matched against
            // modelAndApiLevel.
            String surfaceWhiteList = map.get("surfaceWhiteList");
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
                // Cheap test on the whole string, so the list is split only when the model appears
                // somewhere in it.
                if (lowerList.contains(model + ",")) {
                    // Only the first item naming this model is used. Later items for the same
                    // model are never tried.
                    String matchedItem = "";
                    for (String item : lowerList.split("]")) {
                        if (!TextUtils.isEmpty(item) && item.contains(model + ",")) {
                            matchedItem = item;
                            break;
                        }
                    }
                    // If no item matched, matchedItem stays "", the split gives a single part and
                    // the rule is skipped.
                    String[] parts = matchedItem.split(",");
                    if (parts.length > 1) {
                        String saasVersion = parts[1];
                        // Levels are compared as strings, and "< 1" accepts a local level at or
                        // below the saas version. For example, "29".compareTo("30") is negative,
                        // so a device on 29 matches an entry of 30.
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
                        // The model field may hold several space-separated fragments. A match
                        // needs any one fragment to occur inside the local model name.
                        String[] saasModels = parts[0].split(" ");
                        String saasVersion = parts[1];
                        for (String saasModel : saasModels) {
                            if (model.contains(saasModel)) {
                                isVersionDownMatch = String.valueOf(apiLevel).compareTo(saasVersion) < 1;
                                LogUtils.d("HmcpRequestManager",
                                        "parseRenderType textureWhiteListByVagueModelAndVersionDownMatch match "
                                        + item);
                                isLocalModelContainSaasModel = true;
                                // The search stops at the first item with a matching fragment,
                                // even if that item's version check failed, so later items are not
                                // considered.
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
                // This list holds bare API levels such as "[28,29]", which become "28" and "29".
                // Each one must equal the local level exactly.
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
        if (map.containsKey("defaultRenderType") && map.containsKey("defaultRenderType")) {
            String defaultRenderType = map.get("defaultRenderType");
            if (!TextUtils.isEmpty(defaultRenderType)) {
                // The saas default is compared with the current type as text. When it differs, the
                // current type is flipped to the other of 1 and 2 rather than set to the saas
                // value.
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
        // Nothing matched, so the current sdk render type is kept unchanged.
        CountlyUtil.recordEvent("13022", videoViewType);
        LogUtils.d("HmcpRequestManager",
                "parseRenderType: render from sdk defaultRenderType, render = " + videoViewType);
    }

    /**
     * An item counts as a hit when it contains the target anywhere after trimming, not only when
     * it equals it. Null items or an empty target give false.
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
     * Changes the global video view type and tells the saas listener with code 5. countlyId is
     * only logged.
     */
    private void needReinitRender(int renderType, String countlyId) {
        LogUtils.d("HmcpRequestManager", "needReinitRender : fromCountylyId " + countlyId + " set render to " + renderType);
        HmcpManager.getInstance().setVideoViewType(renderType);
        notifySaasListenerResponse(5, "");
    }

    @Override
    public void clearCloudId() {
        // Also clears the copy held for event reporting, so later events carry no cloud id.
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

    public void getReCloudServiceRequestV2() {
        LogUtils.e("HmcpRequestManager", "==getReCloudServiceRequestV2");
        // Drops the current access connection before asking for a new cloud service.
        dis2Access();
        getCloudServiceRequestV2();
    }

    /**
     * A JSONException is only logged, so the returned object may be partly filled.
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

    public void getSwitchStreamTypeRequest(final OnGetSwitchStreamTypeResultListener onGetSwitchStreamTypeResultListener){
        // With IPv6 compatibility on, the public IPv4 is looked up first and sent as routingIp. A
        // failed lookup still sends the request, with an empty ip.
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
        // Without a volley manager the request is dropped: only an error event with a stack trace
        // is recorded, and the listener is never called.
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
        // The start time feeds both setResultNetData and the latency reported in event 13802.
        final long l=System.currentTimeMillis();

        LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--request-->" + parameters.toString());

        PostJson postJson = getPostJson(226, parameters, false, l);
        LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--request-->" + JSON.toJSONString(postJson));
        getVolleyManager(mContext).postRequest("12260", postJson, GetSwitchStreamTypeResult.class, new OnVolleyListener() {

            @Override
            public void onSuccess(BaseResult baseResult) {
                CountlyUtil.recordEvent("13801");
                setResultNetData("226","success","",l);
                if (baseResult != null) {
                    GetSwitchStreamTypeResult result = (GetSwitchStreamTypeResult) baseResult;
                    LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--respone-->" + JSON.toJSONString(result));

                    // A non-zero code notifies the player and retry-prompt listeners, and
                    // onGetSwitchStreamTypeResultListener is not called.
                    if (result.code != 0) {
                        LogUtils.e("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--errorMsg-->" + result.errorMsg);
                        CountlyUtil.recordEvent("13803", "common code: " + result.code);
                        notifyPlayerListener(ErrorType.OTHER, result.msg);
                        notifyRetryPromptListener(result.errorCode, result.errorMsg);
                    } else {
                        // PooledWithRestart maps to 1, PooledWithoutRestart to 2, and any other
                        // value or null to 3. The value is only used in the 13802 event.
                        int mOperateType ;
                        LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--apkType-->" + result.apkType);
                        if (result.apkType!=null) {
                            if (result.apkType.equals("PooledWithRestart")) {
                                mOperateType = 1;
                            } else if (result.apkType.equals("PooledWithoutRestart")) {
                                mOperateType = 2;
                            } else {
                                mOperateType = result.apkType.equals("NotPooled") ? 3 : 3;
                            }
                        }else {
                            mOperateType=3;
                        }
                        // This local hides the field, which is assigned only when the socket url
                        // is non-empty and a saas listener is set.
                        MessageServerInfo mMessageServerInfo = result.msgServInfo;
                        LogUtils.e("HmcpRequestManager",result.toString());
                        if (mMessageServerInfo != null && !TextUtils.isEmpty(mMessageServerInfo.socketUrl)
                                && mSaasListener != null) {
                            HmcpRequestManager.this.mMessageServerInfo = mMessageServerInfo;
                            if (HmcpRequestManager.this.mMessageServerInfo != null) {
                                mAccessURL = HmcpRequestManager.this.mMessageServerInfo.socketUrl;
                            }

                            // The signature, access permission and cloud-service flag are updated
                            // only on this path.
                            mSignature=result.sign;
                            isAllowConnect2Access=true;
                            CountlyUtil.recordEvent("13802",
                                    System.currentTimeMillis() - l + "; "
                                            + "apkType = " + mOperateType + "; "
                                            + "currentOPType = " + currentOPType + "; "
                                            + "streamType = " + result.streamType );
                            LogUtils.d("HmcpRequestManager", "timeframe--getSwitchStreamTypeRequest--apkType-->" + "onGetCloudServiceSuccess"+mSignature);
                            HmcpVideoView.setCloudServiceSuccess(true);
                        } else {
                            CountlyUtil.recordEvent("13803", "-1001");
                            notifyPlayerListener(ErrorType.OTHER, "Internal Error: Message server info is wrong");
                            notifyRetryPromptListener("100211006", ResourceManager.getString(R.string.privilin_hmcp_saas_ws_error));
                        }
                        // Called for every code-0 response, including one whose message server
                        // info was rejected above.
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
                CountlyUtil.recordEvent("13803", "errorCode = " + errorCode + " errorMessage = " + errorMsg);
                setResultNetData("226","fail",errorCode + ":" + errorMsg,l);
                notifyPlayerListener(ErrorType.OTHER, errorMsg);
                // Transport errors map to prompt codes as follows: -1000 parse error, -1002 net
                // error (100211001), -1003 timeout (100211001), -1004 timeout (100211002),
                // anything else net error (100211002).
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

    /**
     * Returns true without checking expiry when the stored interval equals
     * NEVER_CID_CACHE_INTERVAL. Otherwise the cid is valid only while now is before the stored
     * expiry, which defaults to 0 and so counts as expired.
     */
    private boolean isRequestWithCid() {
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
            // An expired cid is wiped from preferences as a side effect of this check.
            DataUtils.getSharedInstance(mContext).putPreferences("HMCP_CID_VALUE", "");
        }
        return isCidValid;
    }

    public void checkPlayingGameRequest(UserInfo info, String accessKeyId, final OnGameIsAliveListener listener) {
        // Runs before mUserInfo2 is read into the request.
        setUserInfo(info);
        RequestCheckPlayingGame game = new RequestCheckPlayingGame();
        game.envType = "Formal";
        game.userInfo = mUserInfo2;
        final long time = System.currentTimeMillis();
        // Signed with the accessKeyId passed in, not the stored mAccessKeyId.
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
                        // An empty channel list is reported to the listener as null, the same as a
                        // missing one.
                        if (checkResult.channelInfoList != null && checkResult.channelInfoList.size() > 0) {
                            listener.success(checkResult.channelInfoList);
                        } else {
                            listener.success(null);
                        }
                    } else {
                        CountlyUtil.recordEvent("12095", "" + result.code);
                        // Failures reach the listener as a single string that combines message and
                        // code.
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
                // Only -1000 and -1002 get their own messages. Every other error code is reported
                // as a timeout (100217002).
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

}
