package com.privilin.hmcp.business;
import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.NetTestData;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.NetTestUtil;
import com.privilin.hmcp.volley.RetryPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HmcpRequestManager extends BaseManager implements IHmcpRequest {
    //临时存储网络测试结果数组
    private ArrayList<NetTestData> netTestList = new ArrayList<>();
    private NetTestUtil netTestUtil = new NetTestUtil();

    protected String mCloudId;
    protected String mAccessKeyId;

    private String mSecretKey;
    private String mAppChannel;
    protected OnHmcpSaasRequestListener mSaasListener;

    protected IVolley mVolleyManager;

    protected IWebSocket mWebSocketManager;

    private String saasAuthUrl;

    private String packageName = "";


    private int opType;
    private int confirm;

    private boolean isGetCloudServiceRequestV2Requesting = false;

    private void setAuthUrl(String wsUrl, int authType, String traffId, long startTime) {
        StringBuilder data = new StringBuilder();

        data.append("t=" + wsUrl);
        data.append("&a=" + authType);
        data.append("&b=" + mAccessKeyId);

        if (!TextUtils.isEmpty(traffId)) {
            data.append("&d=" + traffId);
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

        // The o and f parameters are sent only for auth type 201.
        if (authType == 201) {
            data.append("&o=" + opType);
            data.append("&f=" + confirm);
        }

        if (mVolleyManager != null) {
            // Only the URL with query goes to the request manager; the net data records the bare
            // saasAuthUrl.
            mVolleyManager.setURL(saasAuthUrl + "?" + data.toString());
        }

        setStartNetData("" + authType, saasAuthUrl, startTime);
    }

    public void setStartNetData(String action, String url, long startTime) {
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

        // Cleared so a reused entry reads as pending again.
        netTestData.result = "";
        netTestData.responseTime = 0;
        netTestData.time = 0;

        // A negative index marks an entry not yet in the list, so it is appended; a matched entry
        // is replaced at its position.
        if (netTestData.index < 0) {
            netTestList.add(netTestData);
        } else {
            netTestList.set(netTestData.index, netTestData);
        }
    }

    public void setResultNetData(final String action, String result, String msg, final long startTime) {
        NetTestData netTestData = getNetTestData(action, startTime);
        // With no matching entry the result is dropped.
        if (netTestData != null) {
            netTestData.responseTime = System.currentTimeMillis();
            netTestData.result = result;
            netTestData.msg = msg;
            // Elapsed milliseconds, e.g. start 1000 and response 1350 give 350.
            netTestData.time = netTestData.responseTime - startTime;
            // On failure a DNS check runs on the URL, and its callback fills DNS on this same
            // entry.
            if ("fail".equals(result)) {
                final NetTestData finalNetTestData = netTestData;
                netTestUtil.isNetWorkAvailableOfDNS(netTestData.url, new Comparable<String>() {
                    @Override
                    public int compareTo(String o) {
                        finalNetTestData.DNS = o;
                        return 0;
                    }
                });
            }
            netTestList.set(netTestData.index, netTestData);
        }
    }

    public RequestPreCheck preCheck(int authType) {
        String disable;
        RequestPreCheck requestPreCheck = new RequestPreCheck();
        // Only these auth types need both the secret key and the cloud id; any other type gets the
        // check object back unchanged.
        if (authType == 201 || authType == 202 || authType == 214) {
            boolean secretKeyEmpty = TextUtils.isEmpty(mSecretKey);
            boolean cloudIdEmtpy = TextUtils.isEmpty(mCloudId);
            if (secretKeyEmpty || cloudIdEmtpy) {
                requestPreCheck.requestAllow = false;
                disable = "mSecretKey is empty:" + secretKeyEmpty + "; mCloudId is empty:" + cloudIdEmtpy;
                requestPreCheck.msg = disable;
                return requestPreCheck;
            }
        }
        return requestPreCheck;
    }

    /**
     * Returns the pending entry for this action, or null. An exact action and startTime match is
     * reused only while its result is empty; if it already has a result, the search stops with
     * null. Otherwise the first entry with the same action whose result is not "fail" is reused.
     * The index of a match is stored on it for the caller.
     */
    private NetTestData getNetTestData(String action, long startTime) {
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

    /**
     * Hands out the live list, so clearNetText also empties what callers hold.
     */
    public ArrayList getNetText() {
        return netTestList;
    }

    public void clearNetText() {
        netTestList.clear();
    }

    private int reportFrameDelayInterval = -1;

    public int getReportFrameDelayInterval() {
        // Values from 1 to 4 are raised to 5 and kept; -1 and 0 pass through as they are.
        if (reportFrameDelayInterval > 0 && reportFrameDelayInterval < 5) {
            //自定义config配置，上报间隔最小值为5s
            reportFrameDelayInterval = 5;
        }
        // The debug flag always wins with 15.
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

    public interface OnHmcpSaasRequestListener {
        void onGetCloudServiceSuccess(String response, boolean usedError, String wdm, int mct);

        void playPreparation(int code, PlayStreamPayloadData playStreamPayloadData);

        void handleMessage(String message);

        void showRetryPrompt(String uid, String msg, String contactType);

        void waitStreamUrl(String msg);

        void onReceiveMetaInfos(int wdm, HashMap<String, String> genericParams, List<TipsInfo> tipsInfoList, Map<String, List<ResolutionInfo>> resolutionList, List<IntroImageInfo> strokeImageList);

        void onResponse(int wdm, String message);
    }

    private RetryPolicy getCuRetryPolicy(Class clazz) {
        // The custom retry config is used only when the volley manager says this class needs
        // retrying.
        return getVolleyManager(mContext).isNeedRetry(clazz, null) ? new HmRetryPolicy(Constants.CUSTOM_RETRY_CONFIG, true) : new HmRetryPolicy(Constants.RETRY_CONFIG, false);
    }


    private long[] getSdkAbility(boolean isP2P) {
        long p2pValue = isP2P ? 1 : 0;
        // Bit 0 is set only for P2P, e.g. 244 without P2P and 245 with it.
        long a = p2pValue | 4L
                | 16L
                | 32L
                | 64L
                | 128L;
        return new long[]{a};
    }

}
