package com.privilin.hmcp.business;
import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.ReportGetConfig;
import com.privilin.hmcp.beans.ReportGetConfigInfoFailed;
import com.privilin.hmcp.beans.RequestConfigure;
import com.privilin.hmcp.beans.RequestSpecialInfo;
import com.privilin.hmcp.beans.ResponseSpecialInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.fastjson.JSON;
import com.privilin.hmcp.fastjson.JSONObject;
import com.privilin.hmcp.listeners.OnConfigListener;
import com.privilin.hmcp.listeners.OnIdcQueryCallBackListener;
import com.privilin.hmcp.listeners.OnSpeedTestCallBackListener;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SpeedGather;
import com.privilin.hmcp.volley.RetryPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 描述：用于处理请求业务
 */

public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

    protected String mChannelId;
    protected String mAccessKeyId;
    private String mAppChannel;
    private FileDownloadUtil mFileDownloadUtil;
    private String streamType;
    public static String clientCity;
    public static String clientISP;
    public static String clientProvince;

    private String packageName = "";
    HashMap<String, String> mMetaMap = null;
    public boolean isStopPlay = false;

    /**
     * 获取配置信息
     *
     * @param packageName 包名
     * @param listener    获取配置回调
     */
    @Override
    public void getConfigure(final String packageName, final OnConfigListener listener) {
        LogUtils.e("HmcpRequestManager", "getConfigure" + packageName);
        // The stop flag is cleared and passed to the volley manager before any request is built,
        // so a stop from an earlier session does not carry over to this config request.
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
        configure.sdkAbility = getSdkAbility(false);

        // An empty package name sends no streaming types. The same emptiness is passed to
        // handleConfigureMetaInfo on success as its boolean argument.
        if (!TextUtils.isEmpty(packageName)) {
            ArrayList<String> streamTypes = new ArrayList<>();
            streamTypes.add(streamType);
            configure.streamingTypes = streamTypes;
        }

        LogUtils.d("HmcpRequestManager", "timeframe--getConfigure---request--->" + configure);
        long time = System.currentTimeMillis();
        PostJson post = getPostJson(108, configure, false, time);
        LogUtils.d("HmcpRequestManager", "timeframe--getConfigure---request--->" + JSON.toJSONString(post));
        // 使用config配置
        Constants.RETRY_CONFIG = Constants.RETRY_CONFIG_INITSDK;
        // Captured so both callbacks report timing against the moment the request was built.
        final long finalTime = time;
        OnVolleyListener volleyListener = new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("108", "success", "", finalTime);
                // This is fetched before the null check because only the null-result branch below
                // uses it. The error branch fetches its own.
                RetryPolicy cuRetryPolicy = getCuRetryPolicy(ConfigureResult.class);
                if (null != result) {
                    ConfigureResult configureResult = (ConfigureResult) result;
                    // The same report object was already recorded at the start. Here it gains the
                    // retry count and is recorded again under the success event.
                    reportGetConfigInfo.retryRequestCount = result.retryRequestCount;
                    LogUtils.d("HmcpRequestManager", packageName + "timeframe--:getConfigure---response--->" + JsonUtil.toJsonString(configureResult));
                    if (configureResult.code == 0) {
                        CountlyUtil.recordEvent("12080", JsonUtil.toJsonString(reportGetConfigInfo));
                        LogUtils.d("HmcpRequestManager", "DownFirstFrame--getConfigure---12080--->");

                        // 解析下发的配置信息
                        handleConfigureMetaInfo(configureResult, TextUtils.isEmpty(packageName));
                        // The listener hears success only after the meta info has been handled, so
                        // config values are in place by then.
                        listener.onSuccess();
                    } else {
                        LogUtils.e("HmcpRequestManager", "timeframe--getConfigure--errorMsg-->" + configureResult.errorMsg);
                        RetryPolicy retryPolicy = getCuRetryPolicy(ConfigureResult.class);
                        // 组装上报错误
                        ReportGetConfigInfoFailed failedInfo = new ReportGetConfigInfoFailed("" + configureResult.errorCode, configureResult.errorMsg, configureResult.code, configureResult.msg, retryPolicy.getCurrentTimeout(), mChannelId, packageName);
                        failedInfo.retryRequestCount = retryPolicy.getCurrentRetryCount();

                        CountlyUtil.recordEvent("12081", JSONObject.toJSONString(failedInfo));

                        notifyPlayerListener(ErrorType.OTHER, configureResult.msg);

                        // Order on failure: the caller's listener, then the config-error listener,
                        // then the retry prompt.
                        listener.onFail(configureResult.msg);
                        notifyGetConfigureErrorListener(packageName);
                        // 检查配置提示错误
                        notifyRetryPromptListener(configureResult.errorCode, configureResult.errorMsg);
                    }
                } else {
                    String errMsg = ResourceManager.getString(R.string.privilin_hmcp_network_no_data);
                    // 组装上报错误
                    ReportGetConfigInfoFailed failedInfo = new ReportGetConfigInfoFailed("-1001", errMsg, -1001, errMsg, cuRetryPolicy.getCurrentTimeout(), mChannelId, packageName);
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
                setResultNetData("108", "fail", errorCode + ":" + msg, finalTime);
                notifyPlayerListener(ErrorType.OTHER, msg);
                // Detailed JSON prompts are built only when the package name is empty. With a
                // package name, every error gives the generic network-error prompt.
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
                            eventParam.put("startTime", finalTime);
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

                RetryPolicy retryPolicy = getCuRetryPolicy(ConfigureResult.class);
                // 组装上报错误，包含老的errorCode
                ReportGetConfigInfoFailed failedInfo = new ReportGetConfigInfoFailed("" + errorCode, msg, errorCode, msg, retryPolicy.getCurrentTimeout(), mChannelId, packageName);
                failedInfo.retryRequestCount = retryPolicy.getCurrentRetryCount();

                CountlyUtil.recordEvent("12081", JSONObject.toJSONString(failedInfo));

                // The listener is called after the prompt and the report, regardless of which
                // branch ran above.
                listener.onFail(msg);
                notifyGetConfigureErrorListener(packageName);
            }
        };
        VolleyManager volleyManager = getVolleyManager(mContext);
        volleyManager.postRequest("11080", post, ConfigureResult.class, volleyListener);
    }

    public FileDownloadUtil speedTest(String url, int duration, FileDownloadUtil.OnSpeedTestCompletionListener l) {
        LogUtils.d("HmcpRequestManager", "speed test->start to speed test");
        SpeedGather.URLInfo info = new SpeedGather.URLInfo();
        info.url = url;

        try {
            // A positive duration from the caller wins, and the meta map is then ignored entirely.
            // With zero or a negative duration, the bw_check_* values from mMetaMap are used, and
            // any key that is missing or empty leaves the URLInfo default unchanged.
            if (duration > 0) {
                info.playTime = duration;
            } else {
                if (mMetaMap != null) {
                    String bw_check_duration = mMetaMap.get("bw_check_duration");
                    String bw_check_skipNumber = mMetaMap.get("bw_check_skipNumber");
                    String bw_check_peakRateCoefficient = mMetaMap.get("bw_check_peakRateCoefficient");
                    String bw_check_standardDeviationCoefficient = mMetaMap.get("bw_check_standardDeviationCoefficient");

                    if (!TextUtils.isEmpty(bw_check_duration)) {
                        // Values are parsed as float and then truncated, so "10.7" becomes 10.
                        // Negative or zero values are passed through as they are.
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
        // Any run still held in mFileDownloadUtil is stopped and logged before a new one starts.
        // This method never assigns mFileDownloadUtil itself. Only a caller that stores the
        // returned instance, as getSpecialInfo does, makes it reachable by stopSpeedTesting and by
        // the next call here.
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
        fileDownloadUtil.speedTest(mContext, l);

        return fileDownloadUtil;
    }

    /**
     * This does nothing when no speed test was ever stored. It does not clear the field, so
     * calling it twice stops the same instance twice.
     */
    public void stopSpeedTesting() {
        if(null==mFileDownloadUtil){
            return;
        }
        LogUtils.d("HmcpRequestManager", "speed test->stop speed test called");
        mFileDownloadUtil.stopSpeedTest();
    }

    /**
     * The region and routing arguments are passed as given and are not read from the static client
     * fields of this class.
     */
    public void getSpecialInfo(int duration, String clientISP, String clientProvince, String clientCity, String routingIp, String accessKeyId, final OnSpeedTestCallBackListener listener) {
        RequestSpecialInfo requestSpecialInfo = new RequestSpecialInfo();
        requestSpecialInfo.type = 1;
        requestSpecialInfo.clientISP = clientISP;
        requestSpecialInfo.clientProvince = clientProvince;
        requestSpecialInfo.clientCity = clientCity;
        requestSpecialInfo.routingIp = routingIp;

        // Demo test fields are sent only when an interface id is set. The instance id is
        // considered only inside that case.
        if (Constants.DEMO_TEST_INTERFACE_ID > 0) {
            requestSpecialInfo.demoTestInterfaceId = Constants.DEMO_TEST_INTERFACE_ID;
            requestSpecialInfo.demoTest = true;
            if (Constants.DEMO_TEST_INSTANCE_ID > 0) {
                requestSpecialInfo.demoTestInstanceId = Constants.DEMO_TEST_INSTANCE_ID;
            }
        }
        long time = System.currentTimeMillis();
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

                            // A minimum speed that is not a number is treated as 0, as in the
                            // completion callback below.
                            String speed_String = info.minimumSpeed;
                            int speed = 0;
                            if (!TextUtils.isEmpty(speed_String)) {
                                try {
                                    speed = Integer.parseInt(speed_String);
                                } catch (NumberFormatException nx) {
                                    // 非数字时按0处理
                                }
                            }
                            // With no url no speed test runs, but the result is still reported as
                            // passed, with speed 0 and the server minimum parsed for information.
                            listener.onComplete(true, 0, speed);
                        } else {
                            String speed_String = info.minimumSpeed;
                            //EVENT
                            map.clear();
                            map.put("url", info.url);
                            map.put("minimum_speed", TextUtils.isEmpty(speed_String) ? "" : speed_String);
                            CountlyUtil.recordEvent("13702", JsonUtil.getJsonObj(map).toString());

                            //EVENT
                            map.clear();
                            map.put("status", "start");
                            map.put("duration", duration);
                            CountlyUtil.recordEvent("13704", JsonUtil.getJsonObj(map).toString());

                            mFileDownloadUtil = speedTest(info.url, duration, new FileDownloadUtil.OnSpeedTestCompletionListener() {
                                @Override
                                public void onCompletion(float speed, SpeedGather gather) {
                                    int minSpeed = 0;
                                    if (!TextUtils.isEmpty(speed_String)) {
                                        try {
                                            minSpeed = Integer.parseInt(speed_String);
                                        } catch (NumberFormatException nx) {
                                            // 非数字时按0处理
                                        }
                                    }
                                    boolean isOk = false;
                                    // The measured float is compared before it is truncated for
                                    // the listener. With a minimum of "20", a speed of 19.9 fails
                                    // and is reported as 19. If the minimum is missing or
                                    // non-numeric it becomes 0, so any speed of 0 or more passes.
                                    if (speed >= minSpeed) {
                                        isOk = true;
                                    }
                                    //EVENT
                                    map.clear();
                                    map.put("url", info.url);
                                    map.put("minimum_speed", TextUtils.isEmpty(speed_String) ? "" : speed_String);
                                    map.put("duration", duration);

                                    // The listener is notified before the finish or error event is
                                    // recorded.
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

                        // A non-zero result code also reports passed with both speeds 0, the same
                        // as a missing result and a network error.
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
                long timeoutMS = -1;
                if (errorCode == -1000) {
                    errMsg = ResourceManager.getString(R.string.privilin_hmcp_parse_error);
                    code = "100110004";
                } else if (errorCode == -1002) {
                    errMsg = ResourceManager.getString(R.string.privilin_hmcp_net_error);
                    code = "100108001";
                } else {
                    errMsg = ResourceManager.getString(R.string.privilin_hmcp_net_timeout);
                    // Elapsed time is measured only for codes other than -1000 and -1002. For
                    // those two it stays -1 in the event.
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

                // Every request failure ends here with passed and zero speeds, so the listener is
                // always called exactly once per request.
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
                        // Both url and ip must be present. The url is checked first, so a response
                        // missing both reports only "url is null".
                        if (TextUtils.isEmpty(info.url)) {
                            listener.fail("url is null");
                        } else if (TextUtils.isEmpty(info.ip)) {
                            listener.fail("ip is null");
                        } else {
                            listener.success(info.url, info.ip);
                        }
                    } else {
                        String errMsg = ResourceManager.getString(R.string.privilin_hmcp_network_no_data);
                        // A non-zero code and a missing result both fail with the same message and
                        // code.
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
                // The code mapping matches the speed-test variant: -1000 is a parse error, -1002 a
                // network error, and anything else a timeout.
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

}
