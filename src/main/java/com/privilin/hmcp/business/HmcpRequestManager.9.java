package com.privilin.hmcp.business;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.ContronParameters;
import com.privilin.hmcp.beans.ContronResult;
import com.privilin.hmcp.beans.ForceKeepAliveParameters;
import com.privilin.hmcp.beans.LivingResult;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.ReportGetConfig;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnForceKeepAliveListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnGetPublicIPV4Listener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.DnsManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import java.util.ArrayList;
import org.webrtc.haima.HmDataChannelDeviceSwitch;

/**
 * Issues the control request and the force keep-alive start and stop requests over the volley
 * manager. A successful control response sets mCloudId, mSignature, mAccessURL and the secret key
 * that later access connections use.
 */
public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

    protected String mCloudId;
    protected String mSignature;
    protected String mAccessURL;

    public static String clientISP;
    public static String clientProvince;
    public static String clientCity;

    private String mSecretKey;
    private String mAppChannel;
    private boolean mIsAllowCompatibleIPV6;
    private String packageName = "";

    protected OnHmcpSaasRequestListener mSaasListener;
    public boolean isStopPlay = false;
    public boolean isAllowConnect2Access;

    private int currentOPType = 0;

    /**
     * With IPv6 the public IPv4 is looked up first and sent as routingIp. A failed lookup still
     * sends the request with an empty routingIp, so the control request is never dropped because
     * of the lookup.
     */
    public void requestContron(String cloudId, String pinCode, final String accessKeyId, boolean isIPV6,
                               final OnContronListener listener,
                               final OnGetContronResultListener getContronResultListener) {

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

    /**
     * Performs the control request (type 221, event "12210"). Success requires code 0, a
     * msgServInfo with a non-empty socketUrl, and a non-empty cid. Only then does it allow and
     * start the access connection.
     */
    public void requestContron(final String cloudId, final String pinCode, final String accessKeyId,
                               final String publicIPV4,
                               final OnContronListener listener, final OnGetContronResultListener getContronResultListener) {
        CountlyUtil.recordEvent("13310");

        // Clears the stop flag here and on the volley manager before posting, so a stop from an
        // earlier session is not carried into this request.
        isStopPlay = false;
        getVolleyManager(mContext).setIsStop(isStopPlay);

        ContronParameters contronParameters = new ContronParameters();
        contronParameters.masterId = cloudId;
        contronParameters.pin = pinCode;
        contronParameters.imeType = Constants.CONFIG_IME_TYPE_NATIVE;
        ArrayList<String> streamingTypes = new ArrayList<>();
        streamingTypes.add(HmcpManager.getInstance().getStreamType());
        contronParameters.streamingTypes = streamingTypes;
        // These client location fields are static and shared by every instance. They stay null
        // until something assigns them.
        contronParameters.clientISP = clientISP;
        contronParameters.clientProvince = clientProvince;
        contronParameters.clientCity = clientCity;
        contronParameters.routingIp = publicIPV4;

        setAccessKeyId(accessKeyId);

        // The same start time goes into the request body and into setResultNetData on failure, so
        // the reported duration covers the whole round trip.
        final long startTime = System.currentTimeMillis();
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
                                if (contronResult.msgServInfo != null &&
                                        !TextUtils.isEmpty(contronResult.msgServInfo.socketUrl)) {

                                    if (getContronResultListener != null) {
                                        getContronResultListener.getContronResult(contronResult);
                                    }
                                    // mSaasListener is used without a null check, so it must be
                                    // set before a successful control response arrives.
                                    mSaasListener.waitStreamUrl("getControl Success");
                                    //request config
                                    mAppChannel = contronResult.appChannel;
                                    // A missing config is only reported with "-1001". The control
                                    // flow continues without handleConfigureMetaInfo.
                                    if (contronResult.config != null) {
                                        // 获取Config成功，上报事件
                                        CountlyUtil.recordEvent("12080",
                                                JsonUtil.toJsonString(new ReportGetConfig(mAppChannel, packageName)));
                                        handleConfigureMetaInfo(contronResult.config, false);
                                    } else {
                                        CountlyUtil.recordEvent("12081", "-1001");
                                    }
                                    mAccessURL = contronResult.msgServInfo.socketUrl;
                                    mSignature = contronResult.sign;

                                    mSecretKey = contronResult.secretKey;

                                    if (TextUtils.isEmpty(contronResult.cid)) {
                                        // An empty cid stops the flow here. The access URL,
                                        // signature and secret key assigned above are already
                                        // updated, but mCloudId, DNS, ping and the data channel
                                        // keep their old cloud id. isAllowConnect2Access is not
                                        // set, and connect2Access is not called.
                                        notifyRetryPromptListener("100221005",
                                                ResourceManager.getString(R.string.privilin_hmcp_cid_error));
                                        CountlyUtil.recordErrorEvent(
                                                "requestContron() contronResult.cid <= 0 " + Log.getStackTraceString(new Throwable()));
                                        return;
                                    }
                                    // 请求控制返回cid作为帧上报的cid
                                    mCloudId = contronResult.cid;
                                    // The new cid goes to statistics, DNS, ping and the data
                                    // channel before connect2Access, so everything started by the
                                    // connection already sees the new id.
                                    CountlyUtil.mCloudID = mCloudId;
                                    notifySaasListenerResponse(6, "0");

                                    DnsManager.reset(mCloudId);

                                    PingManager.getInstance().setCloudId(mCloudId);
                                    HmDataChannelDeviceSwitch.getInstance().setCloudId(mCloudId);
                                    // 获取控制接口流url成功标识
                                    isAllowConnect2Access = true;
                                    connect2Access(currentOPType, false);

                                } else {
                                    // When code is 0 but the socket URL is missing, only a retry
                                    // prompt is raised. OnContronListener is not told.
                                    LogUtils.e("HmcpRequestManager", "Failed to request control: error msgServInfo");
                                    CountlyUtil.recordEvent("13312", "-1001");
                                    notifyRetryPromptListener("100221006",
                                            ResourceManager.getString(R.string.privilin_hmcp_parse_error));
                                }
                            } else {
                                // A non-zero code is passed only to OnContronListener, with no
                                // retry prompt. The text is msg when errorCode is empty, otherwise
                                // errorMsg.
                                CountlyUtil.recordEvent("13312", contronResult.code);
                                if (listener != null) {
                                    String errorMsg = TextUtils.isEmpty(result.errorCode) ? result.msg : result.errorMsg;
                                    listener.contronResult(false, errorMsg);
                                }
                            }
                        } else {
                            // A null result notifies the player listener and the retry prompt, but
                            // not OnContronListener.
                            CountlyUtil.recordEvent("13312", "-1001");
                            notifyPlayerListener(ErrorType.OTHER, "Failed to request control");
                            notifyRetryPromptListener("100221003",
                                    ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        CountlyUtil.recordEvent("13312",
                                "errorCode = " + code + " errorMessage = " + error);
                        if (null != listener) {
                            // The listener text is code and error joined by a comma, e.g. code
                            // -1002 with error "timeout" gives "-1002,timeout".
                            listener.contronResult(false, code + "," + error);
                        }
                        setResultNetData("221",
                                "fail", code + ":" + error, startTime);
                        notifyPlayerListener(ErrorType.OTHER, error);
                        // Maps volley error codes to retry prompts. -1000 is a parse error
                        // (100221004) and -1002 a network error (100221001). -1003 and -1004 are
                        // both a timeout (100221002). Any other code also uses 100221002 but with
                        // the network error text.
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

    /**
     * Asks to keep the session with this cid alive for hangupTimeSeconds (type 308, event
     * "13080"). Every outcome goes only to the optional listener; no retry prompt or player
     * notification is raised.
     */
    public void requestStartForceKeepAlive(final String cid, long hangupTimeSeconds, final OnForceKeepAliveListener listener) {
        CountlyUtil.recordEvent("13318");
        ForceKeepAliveParameters forceKeepAliveParameters = new ForceKeepAliveParameters();
        forceKeepAliveParameters.cid = cid;
        forceKeepAliveParameters.hangupTimeSeconds = hangupTimeSeconds;

        long startTime = System.currentTimeMillis();

        LogUtils.d("HmcpRequestManager", "timeframe--requestStartForceKeepAlive--request-->" + forceKeepAliveParameters);
        PostJson forceKeepAlivePostJson = getPostJson(308,
                forceKeepAliveParameters, false, startTime);
        LogUtils.d("HmcpRequestManager", "timeframe--requestStartForceKeepAlive--request-->" + JsonUtil.toJsonString(forceKeepAlivePostJson));

        // The response is parsed as LivingResult, but success is judged only by code == 0.
        Class<LivingResult> clazz = LivingResult.class;

        VolleyManager volleyManager = getVolleyManager(mContext);
        volleyManager.postRequest("13080", forceKeepAlivePostJson, clazz,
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
                                // A null result reports the no-data text with code 100308003.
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
                            // -1000 gives a parse error (100308004) and -1002 a network error
                            // (100308001). Every other code is reported as a timeout (100308002).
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

    /**
     * Ends the force keep-alive for this cid (type 309, event "13090"). The handling mirrors the
     * start request, with codes in the 100309 range.
     */
    public void requestStopForceKeepAlive(final String cid, final OnForceKeepAliveListener listener) {
        CountlyUtil.recordEvent("13325");
        ForceKeepAliveParameters forceKeepAliveParameters = new ForceKeepAliveParameters();
        forceKeepAliveParameters.cid = cid;

        long startTime = System.currentTimeMillis();

        LogUtils.d("HmcpRequestManager", "timeframe--requestStopForceKeepAlive--request-->" + forceKeepAliveParameters);
        PostJson forceKeepAlivePostJson = getPostJson(309, forceKeepAliveParameters, false,
                startTime);
        LogUtils.d("HmcpRequestManager", "timeframe--requestStopForceKeepAlive--request-->" + JsonUtil.toJsonString(forceKeepAlivePostJson));

        Class<LivingResult> clazz = LivingResult.class;

        VolleyManager volleyManager = getVolleyManager(mContext);
        volleyManager.postRequest("13090", forceKeepAlivePostJson, clazz,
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
                            // -1000 gives a parse error (100309004) and -1002 a network error
                            // (100309001). Every other code is reported as a timeout (100309002).
                            // A null result uses 100309003.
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

    /**
     * The public IPv4 lookup runs only when IPv6 compatibility is allowed. A failed lookup falls
     * back to an empty string, so the request is always sent.
     */
    public void getCloudServiceRequestV2() {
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

}
