package com.privilin.hmcp.business;
import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.beans.DeviceIdParameters;
import com.privilin.hmcp.beans.DeviceIdResult;
import com.privilin.hmcp.beans.PostJson;
import com.privilin.hmcp.beans.ReportInitFailed;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.fastjson.JSONObject;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.RetryPolicy;

import org.json.JSONException;

public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

    //request count
    protected int mRequestTime;

    //access key
    protected String mAccessKeyId;

    //channel
    protected String mChannelId;

    //did
    protected String mDeviceId;

    /**
     * obtain DeviceId
     */
    @Override
    public void getDeviceId() {
        CountlyUtil.recordEvent("12063");
        // A missing channel or access key ends the call before any request is sent and before
        // mRequestTime is incremented, so only real attempts are counted.
        if (mChannelId == null || mChannelId.isEmpty()) {
            CountlyUtil.recordEvent("12066", JsonUtil.toJsonString(new ReportInitFailed("100104003", "mChannelId is null or empty", 0, "", 0, CountlyUtil.mAccessKey, CountlyUtil.mChannelId)));
            notifyInitListener("100000001", ResourceManager.getString(R.string.Error_000001), null);
            return;
        }
        if (mAccessKeyId == null || mAccessKeyId.isEmpty()) {
            CountlyUtil.recordEvent("12066", JsonUtil.toJsonString(new ReportInitFailed("100104003", "mChannelId is null or empty", 0, "", 0, CountlyUtil.mAccessKey, CountlyUtil.mChannelId)));
            notifyInitListener("100000001", ResourceManager.getString(R.string.Error_000001), null);
            return;
        }
        // Replaces the global retry setting before the request is built, so the retry policy in
        // effect for this call and for later requests comes from the init-SDK settings.
        Constants.RETRY_CONFIG = Constants.RETRY_CONFIG_INITSDK;
        final long time = System.currentTimeMillis();
        mRequestTime++;
        // The cache opened here is closed in this method only on the missing-countlyUrl path.
        CountlyUtil.openCache();

        final DeviceIdParameters parameters = new DeviceIdParameters();
        parameters.type = 2;
        parameters.envType = "Formal";
        // Request type 104 matches the "104" tag used in setResultNetData. The same start time is
        // used for both.
        final PostJson postJson = getPostJson(104, parameters, true, time);
        LogUtils.e("HmcpRequestManager", "getDeviceId--request-->" + JsonUtil.toJsonString(postJson));

        getVolleyManager(mContext).postRequest("11040", postJson, DeviceIdResult.class, new OnVolleyListener() {
            @Override
            public void onSuccess(BaseResult result) {
                setResultNetData("104", "success", "", time);
                // The policy is read after the response arrives, so its current timeout and retry
                // count describe the finished request.
                RetryPolicy cuRetryPolicy = getCuRetryPolicy(DeviceIdResult.class);
                if (null != result) {
                    DeviceIdResult deviceIdResult = (DeviceIdResult) result;
                    LogUtils.e("HmcpRequestManager", " --- getDeviceId--response-->" + JsonUtil.toJsonString(deviceIdResult));
                    // A code of 0 is not enough on its own. The device id must also be positive
                    // and the Countly URL non-empty before it counts as success.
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
                        // The device id is stored, shared with Countly and saved to preferences
                        // only after both checks pass.
                        mDeviceId = String.valueOf(deviceIdResult.deviceId);
                        //数数
                        CountlyUtil.setCountlyInfo(deviceIdResult.countlyUrl, deviceIdResult.countlyAppKey);
                        CountlyUtil.mServerTimestamp = deviceIdResult.serverTimestamp;
                        CountlyUtil.mDeviceID = mDeviceId;
                        // This event is recorded after the Countly settings from the response have
                        // been applied.
                        CountlyUtil.recordEvent("12078", JsonUtil.toJsonString(reportInitFailed));
                        //存储到本地
                        DataUtils.getSharedInstance(mContext).putPreferences("key_preference_did", mDeviceId);
                        // A null error code with empty data tells the init listener that init
                        // succeeded.
                        notifyInitListener(null, null, "");
                    } else {
                        // The server's errorCode goes to both the init and retry listeners. The
                        // player listener and the init listener get msg, and the retry prompt gets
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
                    // Only the null-result report passes the time elapsed since the request
                    // started.
                    CountlyUtil.recordEvent("12079", JSONObject.toJSONString(reportInitFailed), System.currentTimeMillis() - time);
                    notifyPlayerListener(ErrorType.OTHER, "");
                    notifyInitListener("100104003", ResourceManager.getString(R.string.privilin_hmcp_network_no_data), null);
                    notifyRetryPromptListener("100104003", ResourceManager.getString(R.string.privilin_hmcp_network_no_data));
                }
            }

            @Override
            public void onError(int statusCode, String result) {
                LogUtils.e("HmcpRequestManager", "getDeviceId--response-->" + result);
                RetryPolicy cuRetryPolicy = getCuRetryPolicy(DeviceIdResult.class);
                //数数上报
                ReportInitFailed reportInitFailed = new ReportInitFailed(statusCode + "", result, statusCode, result, cuRetryPolicy.getCurrentTimeout(), mAccessKeyId, mChannelId);
                reportInitFailed.retryRequestCount = cuRetryPolicy.getCurrentRetryCount();
                setResultNetData("104", "fail", statusCode + ":" + result, time);
                notifyPlayerListener(ErrorType.OTHER, result);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    // Maps the error status to an init error code: -1000 gives 100104004 (parse),
                    // -1002 gives 100104001 (network), and -1003 and every other status give
                    // 100104002 (timeout).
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
                        // Only the -1003 case records start and error times, so the elapsed time
                        // can be read from the prompt.
                        jsonObject.put("startTime", time);
                        jsonObject.put("errorTime", System.currentTimeMillis());
                        notifyRetryPromptListener("100104002", jsonObject.toString());
                        notifyInitListener("100104002", jsonObject.toString(), null);
                    } else {
                        jsonObject.put("message", ResourceManager.getString(R.string.privilin_hmcp_net_timeout));
                        // The status is appended to the text with no separator, e.g. result "abc"
                        // with status 500 gives "abc500".
                        jsonObject.put("volleyMessage", result + statusCode);
                        notifyRetryPromptListener("100104002", jsonObject.toString());
                        notifyInitListener("100104002", jsonObject.toString(), null);
                    }
                    // Event 12079 is recorded on both paths, so a failure to build the JSON
                    // message still gets reported.
                    CountlyUtil.recordEvent("12079", JSONObject.toJSONString(reportInitFailed));
                } catch (JSONException e) {
                    LogUtils.e("HmcpRequestManager", e.toString());
                    CountlyUtil.recordEvent("12079", JSONObject.toJSONString(reportInitFailed));
                }
            }
        });
    }
}
