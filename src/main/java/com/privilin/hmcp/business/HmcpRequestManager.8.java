package com.privilin.hmcp.business;
import android.os.Bundle;
import android.text.TextUtils;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.beans.LivingParameters;
import com.privilin.hmcp.beans.LivingResult;
import com.privilin.hmcp.beans.PinCodeParameters;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.ReportBaseFailed;
import com.privilin.hmcp.beans.ReportIPV4;
import com.privilin.hmcp.beans.RequestConfigure;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.RequestSaveGame;
import com.privilin.hmcp.beans.RequestSaveGameResult;
import com.privilin.hmcp.beans.RequestUpdataUID;
import com.privilin.hmcp.beans.RequestUpdataUIDResult;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.UserInfo2;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.fastjson.JSON;
import com.privilin.hmcp.fastjson.JSONObject;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetPublicIPV4Listener;
import com.privilin.hmcp.listeners.OnGetResolutionsCallBackListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnSaveGameCallBackListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.DefaultRetryPolicy;
import com.privilin.hmcp.volley.RequestQueue;
import com.privilin.hmcp.volley.Response;
import com.privilin.hmcp.volley.RetryPolicy;
import com.privilin.hmcp.volley.VolleyError;
import com.privilin.hmcp.volley.toolbox.StringRequest;
import com.privilin.hmcp.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Issues the SDK's HTTP calls. Each call builds a PostJson from an action number and posts it
 * under a tag of the form "1" + action + "0" (112 goes with "11120", 214 with "12140"). Keep the
 * two in step when adding a call.
 */
public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

    //返回协议栈数据
    public String mProtoData;

    //channel id
    private String mAppChannel;
    //包名
    private String mAppName;
    //sdk秘钥id
    protected String mAccessKeyId;
    //sign加密值
    protected String mSignature;
    //连接token
    protected String mCToken;
    //云端ID
    protected String mCloudId;
    //游戏时长
    private long mPlayTime;
    private UserInfo2 mUserInfo2;

    protected IWebSocket mWebSocketManager;

    public boolean isAccessConnecting;

    private StringBuilder builder;

    private String streamType;

    private String packageName = "";

    /**
     * 获取某款游戏存档状态
     */
    public void getGameArchiveStatus(String pkgName, UserInfo userInfo, String currentServerId, OnSaveGameCallBackListener onSaveGameCallBackListener) {
        setUserInfo(userInfo);
        RequestSaveGame requestSaveGame = new RequestSaveGame();
        requestSaveGame.appChannel = mAppChannel;
        requestSaveGame.envType = "Formal";
        requestSaveGame.pkgName = pkgName;
        requestSaveGame.userInfo = mUserInfo2;
        // The same timestamp goes to getPostJson and to setResultNetData in both callbacks.
        final long time = System.currentTimeMillis();
        if (mUserInfo2 != null) {
            LogUtils.e("HmcpRequestManager", "timeframe--getSaveGameStatus--request-->" + mUserInfo2.userId);
        } else {
            LogUtils.e("HmcpRequestManager", "timeframe--getSaveGameStatus--request-->mUserInfo2==null");
        }
        // Unlike updateGameUID, this call passes currentServerId to getPostJson.
        PostJson post = getPostJson(112, requestSaveGame, false, time, currentServerId);
        LogUtils.e("HmcpRequestManager", "timeframe--getSaveGameStatus--request-->" + JSON.toJSONString(post));
        getVolleyManager(mContext).postRequest("11120", post, RequestSaveGameResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                // Recorded before the body is checked, so a null body still counts as a network
                // success.
                setResultNetData("112", "success", "", time);
                if (result != null) {
                    RequestSaveGameResult requestSaveGameResult = (RequestSaveGameResult) result;
                    LogUtils.e("HmcpRequestManager", "timeframe--getSaveGameStatus--response-->" + result);
                    if (requestSaveGameResult.code != 0) {
                        onSaveGameCallBackListener.fail(concatErrorCode(requestSaveGameResult.errorMsg, requestSaveGameResult.errorCode));
                    }
                    onSaveGameCallBackListener.success(requestSaveGameResult.ifCanPlay);
                } else {
                    // An empty body reports success(false) first, then a fail with code 100112003.
                    onSaveGameCallBackListener.success(false);
                    onSaveGameCallBackListener.fail(concatErrorCode(ResourceManager.getString(R.string.privilin_hmcp_network_no_data), "100112003"));
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                setResultNetData("112", "fail", error + ":" + errorMsg, time);

                // Error codes are "100" + action + suffix. The suffix is 001 for a network error
                // (-1002), 002 for a timeout or any other code, 003 for an empty body and 004 for
                // a parse error (-1000). Here that gives 100112001..100112004.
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
        // If the pre-check refuses, the listener gets its message, the error is recorded and no
        // request is sent.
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
        // Only the user id comes from the bundle. The token is kept from the current user, so
        // mUserInfo2 must already be set.
        userInfo.userToken = mUserInfo2.userToken;
        final String tempCToken = bundle.getString("cToken");
        final String tmpProtoData = bundle.getString("protoData");
        final RequestUpdataUID requestUpdataUID = new RequestUpdataUID();

        final long time = System.currentTimeMillis();
        requestUpdataUID.playingTime = bundle.getLong("playTime");
        requestUpdataUID.userInfo = userInfo;
        // Left unset when there is no cloud id, rather than sending an empty value.
        if (!TextUtils.isEmpty(mCloudId)) {
            requestUpdataUID.cloudId = mCloudId;
        }
        requestUpdataUID.tip = bundle.getString("message");
        // The request carries the current proto data. The bundle's value is stored only after the
        // server accepts the change.
        requestUpdataUID.protoData = mProtoData;
        requestUpdataUID.sdkType = 2;
        // The new cToken is sent right away, but mCToken changes only on success.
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
                        // On code 0 the session state is replaced as a whole: sign, proto data,
                        // cToken, play time and user. Any other result leaves every field as it
                        // was.
                        mSignature = result.sign;
                        mProtoData = tmpProtoData;
                        mCToken = bundle.getString("cToken");
                        mPlayTime = requestUpdataUID.playingTime;
                        mUserInfo2 = userInfo;
                        //生成新的cid
                        builder = new StringBuilder();
                        // The CID is the plain concatenation with no separator. userId "u1", app
                        // name "pkg", key id "k" and channel "ch" give "u1pkgkch". It is rebuilt
                        // because the user id has changed.
                        builder.append(mUserInfo2.userId).append(mAppName).append(mAccessKeyId).append(mAppChannel);
                        DataUtils.getSharedInstance(mContext).putPreferences("HMCP_CID", builder.toString());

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
        // Negative values are ignored and the previous play time is kept.
        if (mPlayTime >= 0) {
            this.mPlayTime = mPlayTime;
        }
    }

    public void dis2Access() {
        // The flag is cleared even when there is no socket to disconnect.
        isAccessConnecting = false;
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Access();
        }
    }

    /**
     * 获取分辨率列表
     */
    public void getResolutionInfos(String packageName, String appChannel, String currentServerId, final OnGetResolutionsCallBackListener onGetResolutionsCallBackListener) {
        // Remembered on the instance, not only sent in this request.
        this.packageName = packageName;
        RequestConfigure requestConfigure = new RequestConfigure();
        requestConfigure.accessKeyId = mAccessKeyId;
        requestConfigure.packageName = packageName;
        requestConfigure.appChannel = appChannel;
        requestConfigure.envType = "Formal";
        ArrayList<String> streamingTypes = new ArrayList<>();
        // A one-entry list holding the current streamType, which also picks the list read from the
        // response.
        streamingTypes.add(streamType);
        requestConfigure.streamingTypes = streamingTypes;

        final long time = System.currentTimeMillis();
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
                            // "WEBRTC" reads the WebRTC list; any other stream type reads the
                            // default list.
                            if ("WEBRTC".equals(streamType)) {
                                infos = result.webrtcResolutionInfo;
                            } else {
                                infos = result.resolutionInfo;
                            }

                            // A missing list is replaced with an empty one, so the listener never
                            // gets null on code 0. The gap is reported with the current timeout
                            // and retry count of this response type's policy.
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
            public void onError(int erroCode, String errorMsg) {
                setResultNetData("108", "fail", erroCode + ":" + errorMsg, time);
                // Unlike the other calls, the raw error code is passed through instead of being
                // mapped to a 100108xxx code.
                onGetResolutionsCallBackListener.fail(concatErrorCode(errorMsg, "" + erroCode));
            }
        });
    }


    /**
     * 获取用户公网ip
     */

    public void getPublicIPV4(final OnGetPublicIPV4Listener listener) {
        LogUtils.d("HmcpRequestManager", "timeframe--getPublicIPV4--request-->");

        final ReportIPV4 reportIPV4Info = new ReportIPV4(URLEncoder.encode(""), "");
        CountlyUtil.recordEvent("12130", JSONObject.toJSONString(reportIPV4Info));
        // Each call creates its own request queue instead of using the shared VolleyManager.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        StringRequest stringRequest = new StringRequest(0, "",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("HmcpRequestManager", "getPublicIPV4--response-->Success" + response);
                        // Only the "ipv4" field of the JSON response is used. An empty or missing
                        // value is treated as a failure.
                        String ipv4Address = JSONObject.parseObject(response).getString("ipv4");
                        if (!TextUtils.isEmpty(ipv4Address)) {
                            // The report holds the URL-encoded address, but the listener gets it
                            // unencoded.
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

                        // Stays -1 when no HTTP response arrived, such as on a timeout. It is
                        // reported both as the code string and as the status.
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
        // A 2000 ms timeout with 0 retries and a 1.0 multiplier makes a single attempt. The 2000
        // matches the timeout written into the failure reports.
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
        // Recorded before the request is built, so it counts attempts whatever the outcome.
        CountlyUtil.recordEvent("13301");

        LivingParameters parameters = new LivingParameters();
        parameters.livingId = livingId;
        parameters.cid = cid;
        parameters.pushStreamUrl = pushStreamUrl;

        // The timestamp is created inline and no setResultNetData record is kept for this call.
        final PostJson post = getPostJson(219, parameters, false, System.currentTimeMillis());
        getVolleyManager(mContext).postRequest("12190", post, LivingResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {
                    // On code 0 the result is only logged. The listener is called only for
                    // failures, always with false.
                    if (result.code == 0) {
                        LogUtils.d("HmcpRequestManager", "requestStartLiving onSuccess: " + result.toString());
                    } else {
                        // The failure event carries the numeric code, both for server codes and
                        // for transport errors.
                        CountlyUtil.recordEvent("13303", result.code);

                        // The listener is optional for all outcomes here.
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
        CountlyUtil.recordEvent("13304");

        LivingParameters parameters = new LivingParameters();
        parameters.cid = cid;
        parameters.livingId = livingId;

        // Same flow as requestStartLiving, with action 223, tag "12230" and event 13306 for
        // failures.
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

    /**
     * Requests a pin code for the cid. On code 0 the result is only logged and the listener is not
     * called. Failures call pinCodeResult(false, null, null, message).
     */
    public void requestPinCode(String cid, final OnContronListener listener) {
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
                        // This failure event records the server's message. The transport-error
                        // branch below records the numeric code.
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
}
