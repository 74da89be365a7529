/*
 * Holds the SDK's process-wide state and forwards the host app's calls to one HmcpRequest object.
 * init checks the credentials, sets up Countly reporting and storage paths, then builds the
 * request object with a wrapper listener that sets INIT_SUCCESS and passes the outcome on to the
 * caller's listener. Until init has run, the forwarding methods (speed test, IDC query, archives,
 * playing-game check, resolutions) do nothing and never call their listener. The request object
 * hands tips, resolutions and intro images back through onReceiveMetaInfos, which the getters then
 * serve. It also runs trace-route and ping diagnostics through the LDNetDiagnoService library.
 */
package com.privilin.hmcp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.privilin.hmcp.beans.AndroidInfo;
import com.privilin.hmcp.beans.CheckCloudServiceResult;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.NetTestData;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.RecommendInfo;
import com.privilin.hmcp.beans.ReportInitFailed;
import com.privilin.hmcp.beans.ReportTranceRoute;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.UserInfo2;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.language.AbsLanguageManager;
import com.privilin.hmcp.listeners.OnGameIsAliveListener;
import com.privilin.hmcp.listeners.OnGetPublicIPV4Listener;
import com.privilin.hmcp.listeners.OnGetResolutionsCallBackListener;
import com.privilin.hmcp.listeners.OnIdcQueryCallBackListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnNetPingListener;
import com.privilin.hmcp.listeners.OnSaveGameCallBackListener;
import com.privilin.hmcp.listeners.OnSpeedTestCallBackListener;
import com.privilin.hmcp.listeners.OnTraceRouteListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.CryptoUtils;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;
import com.netease.LDNetDiagnoService.LDNetPing;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the request listener interface so init can pass this singleton to HmcpRequest; of its
 * callbacks only onReceiveMetaInfos does anything.
 */
public class HmcpManager implements HmcpRequestManager.OnHmcpSaasRequestListener {
    /**
     * Render modes accepted by setVideoViewType; that method rejects any value outside the range
     * 1..2.
     */
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;
    /**
     * Static, so it outlives release(); setServiceUrl reads it to decide whether new service URLs
     * may replace the stored ones.
     */
    public static boolean INIT_SUCCESS = false;
    /**
     * Set when a speed test starts and cleared by its completion callback or by stopSpeedTesting.
     */
    public static boolean IsSpeedTesting = false;//是否正在测速
    /**
     * Bundle and manifest meta-data keys; checkInitParams reads ACCESS_KEY_ID and CHANNEL_ID from
     * the manifest when the init bundle did not supply both.
     */
    public static String ACCESS_KEY_ID = "HMCP_ACCESS_KEY_ID";
    public static String BUNDLE_ACCESS_URL = "ACCESS_URL";
    public static String BUNDLE_COUNTLY_URL = "COUNTLY_URL";
    public static String BUNDLE_COUNTLY_KEY = "COUNTLY_KEY";
    public static String BUNDLE_HMCP_SAAS_AUTH_URL = "HMCP_SAAS_AUTH_URL";
    public static String BUNDLE_CERTIFICATE = "BUNDLE_CERTIFICATE";
    public static String CHANNEL_ID = "HMCP_CHANNEL_ID";
    public static String GAME_BID = "GAME_BID";
    public static int count = 0;
    private final AbsLanguageManager mLanguageManager = new AbsLanguageManager() {
    };
    public boolean isJson;
    public List<String> surfaceTypeList;
    private String Tag = "HmcpManager";
    /**
     * The four fields below are filled together by onReceiveMetaInfos and read through the
     * ID-checked getters.
     */
    private HashMap<String, String> mTips;
    private List<TipsInfo> mTipsInfos;
    private List<IntroImageInfo> mIntroImageInfos;
    private Map<String, List<ResolutionInfo>> mResolutionMap;
    private List<ResolutionInfo> mResolutionList;
    private FileDownloadUtil mAdvertFileDownload;
    /**
     * After init it holds exactly one listener, the one from the latest init call, because init
     * clears the list before adding.
     */
    private List<OnInitCallBackListener> callBackListeners = new ArrayList<>();
    private boolean isInitializing = false;//初始化标志位
    /**
     * Created lazily by getInstance and set back to null by release(), so the next getInstance
     * builds a fresh manager.
     */
    private static HmcpManager mHmcpManager;
    private String streamType;
    /**
     * Defaults to TextureView; only setVideoViewType changes it, and only to 1 or 2.
     */
    private AtomicInteger renderType = new AtomicInteger(HmcpManager.RENDER_TEXTURE_VIEW);

    private HmcpManager() {
    }

    public static boolean isSpeedTesting() {
        return IsSpeedTesting;
    }

    /**
     * 停止下载广告页
     */
    public void stopAdvertDownload() {
        // Clears the downloader's isAllowDownloadFlag and drops the reference, so a later call
        // does nothing until setAdvertFileDownload supplies a new one; init calls this each time.
        if (mAdvertFileDownload != null) {
            mAdvertFileDownload.isAllowDownloadFlag = false;
            mAdvertFileDownload = null;
        }
    }

    public void setAdvertFileDownload(FileDownloadUtil advertFileDownload) {
        mAdvertFileDownload = advertFileDownload;
    }

    public HashMap<String, String> getTips(int requestID) {
        // This getter and the three that follow act only when the caller passes the same request
        // ID that onReceiveMetaInfos checks; any other ID gives null or is ignored.
        if (requestID != -16711936) {
            return null;
        }
        return mTips;
    }

    public List<TipsInfo> getTipsInfos(int requestID) {
        if (requestID != -16711936) {
            return null;
        }
        return mTipsInfos;
    }

    public List<IntroImageInfo> getIntroImageInfos(int requestID) {
        if (requestID != -16711936) {
            return null;
        }
        return mIntroImageInfos;
    }

    public void setResolutionDatas(int requestID, List<ResolutionInfo> resolutions) {
        if (requestID != -16711936) {
            return;
        }
        mResolutionList = resolutions;
    }

    /**
     * Looks up the list for the current streamType in the map from onReceiveMetaInfos; it gives
     * null before that map arrives, or when no list exists for the type, and reports a Countly
     * event in those cases.
     */
    public List<ResolutionInfo> getResolutionDatas() {
        // A missing stream type is only reported; the lookup still goes ahead with the null or
        // empty key.
        if (TextUtils.isEmpty(streamType)) {
            CountlyUtil.recordEvent("getResolutionDatas-->streamType is null");
        }
        if (mResolutionMap != null) {
            List<ResolutionInfo> infos = mResolutionMap.get(streamType);
            if (infos == null) {
                CountlyUtil.recordEvent("getResolutionDatas-->" + streamType + " Resolution Info List is null");
            }
            return infos;
        }
        return null;
    }

    /**
     * Fetches the recommendation icon off the main thread and hands the bitmap to the
     * RecommendInfo it was built with.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        RecommendInfo info;

        public DownloadImageTask(RecommendInfo rInfo) {
            this.info = rInfo;
        }

        /**
         * A failed connection or decode is only logged, and the method returns null.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            LogUtils.d("DownloadImageTask", url);
            Bitmap icon = null;
            try (InputStream in = new URL(url).openStream()) {
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                LogUtils.e("download icon Error: ", e.getMessage());
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a failed download still sets the bitmap, to null.
            info.setBitmap(result);

        }
    }

    private RecommendInfo mRecommendInfo;

    /**
     * Stores the info even when it is null; the icon download starts only when the info and its
     * iconUrl are both present.
     */
    public void setRecommandInfo(RecommendInfo rInfo) {
        mRecommendInfo = rInfo;
        if (mRecommendInfo != null && !TextUtils.isEmpty(mRecommendInfo.iconUrl)) {
            new DownloadImageTask(mRecommendInfo).execute(mRecommendInfo.iconUrl);
        } else {
            LogUtils.d("setRecommandInfo ", "mRecommendInfo is null");
        }

    }

    public RecommendInfo getRecommendInfo() {
        return mRecommendInfo;
    }

    public static HmcpManager getInstance() {
        if (mHmcpManager == null) {
            mHmcpManager = new HmcpManager();
        }
        return mHmcpManager;
    }

    /**
     * Null before init and after releaseRequestManager or release; every forwarding method checks
     * it first.
     */
    private HmcpRequest mHmcpRequestManager;
    private HmcpVideoView mVideoView;
    /**
     * These five are static, set by setServiceUrl and read through the getters below; release()
     * does not reset them.
     */
    private static String HMCP_SAAS_AUTH_URL = "";
    private static String ACCESS_URL = "";
    private static String COUNTLY_URL = "";
    private static String COUNTLY_KEY = "";
    private static Certificate CERTIFICATE;

    public void init(Bundle bundle, Context context, OnInitCallBackListener callBackListener) {
        init(bundle, context, callBackListener, false);
    }

    /**
     * The bundle values go into CountlyUtil before the two-argument init runs, so checkInitParams
     * can use them instead of manifest meta-data; a null bundle leaves them unchanged.
     */
    public void init(Bundle bundle, Context context, OnInitCallBackListener callBackListener, boolean isJson) {
        this.isJson = isJson;
        if (bundle != null) {
            // A missing key becomes "" rather than null, and an empty value makes checkInitParams
            // fall back to the manifest.
            CountlyUtil.mChannelId = bundle.getString(HmcpManager.CHANNEL_ID, "");
            CountlyUtil.mAccessKey = bundle.getString(HmcpManager.ACCESS_KEY_ID, "");
            CountlyUtil.mRegisterAccessKey = CountlyUtil.mAccessKey;
            String language = bundle.getString("language_config", "");
            mLanguageManager.updateLanguage(language, "SDK init", mLanguageManager);
        }
        init(context, callBackListener);
    }

    /**
     * 初始化入口
     */
    public void init(final Context context, OnInitCallBackListener callBackListener) {
        // The event is reported before validation, so even a failed init gets reported.
        CountlyUtil.recordEvent("12058");
        // On bad input checkInitParams has already called the listener's fail, so returning here
        // ends the call with no further work.
        if (!checkInitParams(context, callBackListener)) {
            return;
        }
        ResourceManager.getInstance().init(context, "");
        CountlyUtil.setContext(context);
        // Null when /proc cannot be read; see getProcessName.
        CountlyUtil.processName = getProcessName();//处理多进程
        // Listeners from an earlier init are dropped and get no outcome from this attempt.
        callBackListeners.clear();
        callBackListeners.add(callBackListener);
        isInitializing = true;
        DataUtils dataUtils = DataUtils.getSharedInstance(context);
        // Any stored config_info_key value is reported and then overwritten with "", so it is
        // never used again.
        String configInfo = dataUtils.getPreferences("config_info_key", "");
        if (!TextUtils.isEmpty(configInfo)) {
            int len = configInfo.length();
            // Reports at most the first 120 characters plus the full length; for a 300-character
            // value that is characters 0..119 and "len:300".
            CountlyUtil.recordEvent("12200", "old configInfo :" + configInfo.substring(0, len > 120 ? 120 : len) + " ,len:" + len);
            DataUtils.getSharedInstance(context).putPreferences("config_info_key", "");//清空数据
        }
        //自动停掉下载广告的线程
        stopAdvertDownload();

        // The paths are set only on the first init of the process, while ADVERT_PATH is still
        // empty; later calls keep them.
        if (TextUtils.isEmpty(Constants.ADVERT_PATH)) {
            Constants.ADVERT_PATH = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/";
            Constants.DATA_PATH = context.getDir("libs", Context.MODE_PRIVATE).getPath();
            LogUtils.e(Tag, Constants.DATA_PATH);
        }
        AndroidInfo deviceInfo = new AndroidInfo(context);

        // A new transaction ID on every init: the MD5 of the Android ID joined with the current
        // time in milliseconds, with the sequence counter reset to 0.
        CountlyUtil.mTransid = CryptoUtils.md5(deviceInfo.androidId + System.currentTimeMillis());
        CountlyUtil.mSEQ = 0;

        // The wrapper listener sets the state flags before passing the outcome on to the stored
        // listeners, so INIT_SUCCESS already reflects the result when they run.
        mHmcpRequestManager = new HmcpRequest(context, mHmcpManager, new OnInitCallBackListener() {
            @Override
            public void success() {
                isInitializing = false;
                INIT_SUCCESS = true;
                // The second argument is the static singleton, which init's callers reach through
                // getInstance.
                HmcpRequest.getInstance(context);
                for (OnInitCallBackListener call : callBackListeners) {
                    LogUtils.d(Tag, "callBackListeners success");
                    call.success();
                }
            }

            @Override
            public void fail(String error) {
                isInitializing = false;
                INIT_SUCCESS = false;
                for (OnInitCallBackListener call : callBackListeners) {
                    LogUtils.d(Tag, "callBackListeners fail" + error);
                    call.fail(error);
                }
            }
        });
        // Called on the new request object right after it is built; no other step in this method
        // calls into it.
        mHmcpRequestManager.getDeviceId();

        // Counts launches in shared preferences; a missing value counts as 0, so the first init
        // stores 1.
        int launchTimes = DataUtils.getSharedInstance(context).getPreferences("launchTimes", 0);
        DataUtils.getSharedInstance(context).putPreferences("launchTimes", launchTimes + 1);//启动次数统计
    }

    /**
     * Passes "" as the game bid and leaves the rest to the overload below.
     */
    public void testSpeed(boolean needPublicIP, final int duration, final String clientISP, String clientProvince, String clientCity, final OnSpeedTestCallBackListener callback) {
        testSpeed(needPublicIP, duration, clientISP, clientProvince, clientCity, "", callback);
    }

    /**
     * Every route ends in the private testSpeed with a public IPv4 string, which is "" when none
     * is fetched.
     */
    public void testSpeed(boolean needPublicIP, final int duration, final String clientISP, String clientProvince, String clientCity, String gameBid, final OnSpeedTestCallBackListener callback) {
        if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6 && needPublicIP) {
            mHmcpRequestManager.getPublicIPV4(new OnGetPublicIPV4Listener() {
                @Override
                public void success(String publicIPV4) {
                    testSpeed(duration, clientISP, clientProvince, clientCity, publicIPV4, gameBid, callback);
                }

                @Override
                public void fail(String error) {
                    testSpeed(duration, clientISP, clientProvince, clientCity, "", gameBid, callback);
                }
            });
        } else {
            testSpeed(duration, clientISP, clientProvince, clientCity, "", gameBid, callback);
        }
    }

    public float[] getCutOutsHeightPercent(Activity activity) {
        return ConfigUtil.getCutOutsHeightPercent(activity);
    }

    /**
     * Same shape as testSpeed: "" as the default game bid, then the private idcQuery.
     */
    public void idcQuery(boolean needPublicIP, final String clientISP, final String clientProvince, String clientCity, final OnIdcQueryCallBackListener callback) {
        idcQuery(needPublicIP, clientISP, clientProvince, clientCity, "", callback);
    }

    public void idcQuery(boolean needPublicIP, final String clientISP, final String clientProvince, String clientCity, String gameBid, final OnIdcQueryCallBackListener callback) {
        if (!TextUtils.isEmpty("") && Constants.CONFIG_IS_COMPATIBLE_IPV6 && needPublicIP) {
            mHmcpRequestManager.getPublicIPV4(new OnGetPublicIPV4Listener() {
                @Override
                public void success(String publicIPV4) {
                    idcQuery(clientISP, clientProvince, clientCity, publicIPV4, gameBid, callback);
                }

                @Override
                public void fail(String error) {
                    idcQuery(clientISP, clientProvince, clientCity, "", gameBid, callback);
                }
            });
        } else {
            idcQuery(clientISP, clientProvince, clientCity, "", gameBid, callback);
        }
    }

    /**
     * IsSpeedTesting stays true until onComplete arrives or stopSpeedTesting is called. Without a
     * request manager nothing runs, and the callback is never invoked.
     */
    private void testSpeed(int duration, String clientISP, String clientProvince, String clientCity, String publicIPV4, String gameBid, final OnSpeedTestCallBackListener callback) {
        if (mHmcpRequestManager != null) {
            IsSpeedTesting = true;
            // The wrapper clears the flag before passing the result on, so the caller's callback
            // already sees isSpeedTesting() return false.
            mHmcpRequestManager.getSpecialInfo(duration, clientISP, clientProvince, clientCity, publicIPV4, gameBid, new OnSpeedTestCallBackListener() {
                @Override
                public void onComplete(boolean result, int speed, int minSpeed) {
                    IsSpeedTesting = false;
                    if (callback != null) {
                        callback.onComplete(result, speed, minSpeed);
                    }
                }
            });
        }
    }

    /**
     * Not called within this class; it passes "" as the game bid.
     */
    private void idcQuery(String clientISP, String clientProvince, String clientCity, String publicIPV4, final OnIdcQueryCallBackListener callback) {
        idcQuery(clientISP, clientProvince, clientCity, publicIPV4, "", callback);
    }

    /**
     * Does nothing when init has not run, and then neither listener method is called; a null
     * caller listener is allowed and the result is dropped.
     */
    private void idcQuery(String clientISP, String clientProvince, String clientCity, String publicIPV4, String gameBid, final OnIdcQueryCallBackListener callback) {
        if (mHmcpRequestManager != null) {
            mHmcpRequestManager.getSpecialInfo(clientISP, clientProvince, clientCity, publicIPV4, gameBid, new OnIdcQueryCallBackListener() {
                @Override
                public void success(String idc, String idcName) {
                    if (callback != null) {
                        callback.success(idc, idcName);
                    }
                }

                @Override
                public void fail(String error) {
                    if (callback != null) {
                        callback.fail(error);
                    }
                }
            });
        }
    }

    /**
     * Skips any public IPv4 lookup and passes "" as both the IP and the game bid.
     */
    public void testSpeed(final int duration, String clientISP, String clientProvince, String clientCity, final OnSpeedTestCallBackListener callback) {
        testSpeed(duration, clientISP, clientProvince, clientCity, "", "", callback);
    }

    /**
     * Reports the stop event first and clears the flag even when no request object exists, so
     * isSpeedTesting() returns false afterwards in every case.
     */
    public void stopSpeedTesting() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "stop");
            json.put("stopByApp", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CountlyUtil.recordEvent("13704", json.toString());
        IsSpeedTesting = false;
        if (mHmcpRequestManager != null) {
            mHmcpRequestManager.stopSpeedTesting();
        }
    }


    /**
     * The request object calls this; results with any other request ID are ignored, and all four
     * fields are replaced together, including with nulls.
     */
    @Override
    public void onReceiveMetaInfos(int reqID, HashMap<String, String> tipInfo, List<TipsInfo> tipInfo2, Map<String, List<ResolutionInfo>> resInfos, List<IntroImageInfo> introImgInfos) {
        if (reqID != -16711936) {
            return;
        }
        mTips = tipInfo;
        mTipsInfos = tipInfo2;
        mResolutionMap = resInfos;
        mIntroImageInfos = introImgInfos;
    }

    /**
     * Reads /proc/<pid>/cmdline for the current process. On failure, including an empty file where
     * readLine gives null, it returns null and still closes the reader.
     */
    private String getProcessName() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/" + "cmdline"));
            String processName = reader.readLine();
            // cmdline ends its arguments with NUL characters; trim() strips characters up to
            // U+0020, NUL included, so the trailing terminator is removed.
            processName = processName.trim();
            return processName;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取cloudid
     *
     * @return CloudId
     */
    public String getCloudId() {
        // Gives "" rather than null when Countly has no cloud ID yet.
        return TextUtils.isEmpty(CountlyUtil.mCloudID) ? "" : CountlyUtil.mCloudID;
    }

    /**
     * This overload and the same-named ones below pass "" as the game bid.
     */
    public void getGameArchiveStatus(String appPackage, UserInfo info, final OnSaveGameCallBackListener listener) {
        getGameArchiveStatus(appPackage, info, "", listener);
    }

    public void getGameArchiveStatus(String appPackage, UserInfo info, String gameBid, final OnSaveGameCallBackListener listener) {
        // Like the other forwarding methods, this does nothing before init, and each callback is
        // forwarded only when the listener is non-null.
        if (mHmcpRequestManager != null) {
            mHmcpRequestManager.getGameArchiveStatus(appPackage, info, gameBid, new OnSaveGameCallBackListener() {
                @Override
                public void success(boolean hasArchive) {
                    if (listener != null) {
                        listener.success(hasArchive);
                    }
                }

                @Override
                public void fail(String error) {
                    if (listener != null) {
                        listener.fail(error);
                    }
                }
            });
        }
    }

    /**
     * 游戏存档
     */
    public void gameArchived(String appPackage, UserInfo info, final OnSaveGameCallBackListener listener) {
        gameArchived(appPackage, info, "", listener);
    }

    public void gameArchived(String appPackage, UserInfo info, String gameBid, final OnSaveGameCallBackListener listener) {
        if (mHmcpRequestManager != null) {
            mHmcpRequestManager.gameArchived(appPackage, info, gameBid, new OnSaveGameCallBackListener() {
                @Override
                public void success(boolean flag) {
                    if (listener != null) {
                        listener.success(flag);
                    }
                }

                @Override
                public void fail(String error) {
                    if (listener != null) {
                        listener.fail(error);
                    }
                }
            });
        }
    }

    public void setReleaseCid(String appPackage, String releaseCid, String cToken, String appChannel, UserInfo2 info, final OnSaveGameCallBackListener listener) {
        setReleaseCid(appPackage, releaseCid, cToken, appChannel, info, "", listener);
    }

    public void setReleaseCid(String appPackage, String releaseCid, String cToken, String appChannel, UserInfo2 info, String gameBid, final OnSaveGameCallBackListener listener) {
        if (mHmcpRequestManager != null) {
            mHmcpRequestManager.setReleaseCid(appPackage, releaseCid, cToken, appChannel, info, gameBid, new OnSaveGameCallBackListener() {
                @Override
                public void success(boolean flag) {
                    if (listener != null) {
                        listener.success(flag);
                    }
                }

                @Override
                public void fail(String error) {
                    if (listener != null) {
                        listener.fail(error);
                    }
                }
            });
        }
    }

    public void checkPlayingGame(UserInfo info, final OnGameIsAliveListener listener) {
        checkPlayingGame(info, "", listener);
    }

    /**
     * 检测是否还有正在运行的游戏
     */
    public void checkPlayingGame(UserInfo info, String gameBid, final OnGameIsAliveListener listener) {
        if (mHmcpRequestManager != null) {
            mHmcpRequestManager.checkPlayingGameRequest(info, gameBid, new OnGameIsAliveListener() {
                @Override
                public void success(List<CheckCloudServiceResult.ChannelInfo> channels) {
                    if (listener != null) {
                        listener.success(channels);
                    }
                }

                @Override
                public void fail(String error) {
                    if (listener != null) {
                        listener.fail(error);
                    }
                }
            });
        }
    }


    /**
     * The listener is called without a null check, so callers must pass one; before init nothing
     * happens.
     */
    public void getResolutionInfos(String appPackage, String appChannel, String gameBid, final OnGetResolutionsCallBackListener listener) {
        if (mHmcpRequestManager != null) {
            mHmcpRequestManager.getResolutionInfos(appPackage, appChannel, gameBid, new OnGetResolutionsCallBackListener() {
                @Override
                public void success(List resolutions) {
                    listener.success(resolutions);
                }

                @Override
                public void fail(String error) {
                    listener.fail(error);
                }
            });
        }
    }

    public void getResolutionInfos(String appPackage, String appChannel, final OnGetResolutionsCallBackListener listener) {
        getResolutionInfos(appPackage, appChannel, "", listener);
    }


    /**
     * 使用自定义VideoView播放，之前先设置VideoViewType
     *
     * @param type HmcpManager.RENDER_SURFACE_VIEW/HmcpManager.RENDER_TEXTURE_VIEW 分别是SurfaceView和TextureView的方式
     */
    public void setVideoViewType(int type) {
        LogUtils.d(Tag, "setVideoViewType renderType = " + type);
        // Values outside 1..2 are ignored and the previous mode stays.
        if (type >= RENDER_SURFACE_VIEW && type <= RENDER_TEXTURE_VIEW) {
            renderType.set(type);
        }
    }

    /**
     * @return 获取Video播放视图的类型
     * @deprecated 获取Video播放视图的类型，新方法可以不传context
     */
    @Deprecated
    public int getVideoViewType(Context context) {
        // The context argument is not used; it gives the same value as the overload without it.
        return renderType.get();
    }


    public int getVideoViewType() {
        return renderType.get();
    }


    /**
     * 不建议的方法，传入了List<String>设置不走TextureView播放的机型
     * 取代方法：setVideoViewType(int type)--设置类型
     *
     * @param list 不走TextureView播放的机型
     */
    @Deprecated
    public void setSurfaceViewList(List list) {
        LogUtils.d(Tag, "setSurfaceViewList is  Deprecated ,remove this method by next version,please use setVideoViewType(int type)");
        // A null list, or a list without Build.MODEL, selects TextureView, so every call
        // overwrites an earlier setVideoViewType choice.
        if (list != null && list.contains(Build.MODEL)) {
            setVideoViewType(RENDER_SURFACE_VIEW);
        } else {
            setVideoViewType(RENDER_TEXTURE_VIEW);
        }
    }

    /**
     * Returns true when the manager is not initialized, which is exactly when a non-null bundle's
     * values get stored.
     */
    public boolean setServiceUrl(Bundle bundle) {
        String hmcpUrl = bundle != null ? bundle.getString(BUNDLE_HMCP_SAAS_AUTH_URL, "") : "";
        // Example: after a successful init with "u1", a bundle giving "u2" clears INIT_SUCCESS and
        // stores the new values, while "u1" or an empty value keeps everything and returns false.
        if (!TextUtils.isEmpty(hmcpUrl) && !hmcpUrl.equals(HMCP_SAAS_AUTH_URL)) { //如果新参数有值了，并且和之前的值不相等，那么需要重置初始化状态
            INIT_SUCCESS = false;
        }
        if (!INIT_SUCCESS && bundle != null) {
            HMCP_SAAS_AUTH_URL = hmcpUrl;
            ACCESS_URL = bundle.getString(BUNDLE_ACCESS_URL, "");
            COUNTLY_URL = bundle.getString(BUNDLE_COUNTLY_URL, "");
            COUNTLY_KEY = bundle.getString(HmcpManager.BUNDLE_COUNTLY_KEY, "");
            // The certificate is replaced only when the bundle holds a Certificate; otherwise the
            // earlier one stays and the URLs are still overwritten.
            Serializable serializable = bundle.getSerializable(BUNDLE_CERTIFICATE);
            if (serializable instanceof Certificate) {
                CERTIFICATE = (Certificate) serializable;
                LogUtils.d(Tag, "initSSLSocketFactory HmcpManager Certificate success");
            }
        }

        return !INIT_SUCCESS;

    }

    public String getAccessUrl() {
        return ACCESS_URL;
    }

    public String getCountlyUrl() {
        return COUNTLY_URL;
    }

    public String getCountlyKey() {
        return COUNTLY_KEY;
    }

    public String getHmcpSaasAuthUrl() {
        return HMCP_SAAS_AUTH_URL;
    }

    public Certificate getCertificate() {
        return CERTIFICATE;
    }

    /**
     * The next setServiceUrl call sets a new certificate only if init has not succeeded or has
     * been reset.
     */
    public void clearCertificate() {
        CERTIFICATE = null;
    }

    /**
     * 停止游戏可以获取返回的output
     *
     * @return json串
     */
    @Deprecated
    public String getNetText(HmcpVideoView hmcpVideoView) {
        // Merges the request object's entries with the view's, converts them to JSON with
        // fastjson, and clears both lists it got back; it gives null before init or when both
        // sources give null.
        if (mHmcpRequestManager != null) {
            ArrayList<NetTestData> datas = mHmcpRequestManager.getNetText();
            ArrayList<NetTestData> viewDatas = null;
            if (hmcpVideoView != null) {
                viewDatas = hmcpVideoView.getNetText();
            }
            // Whichever side is null is replaced with an empty list, so the addAll and clear calls
            // below never see null.
            if (datas == null && viewDatas == null) {
                return null;
            } else if (datas == null) {
                datas = new ArrayList();
            } else if (viewDatas == null) {
                viewDatas = new ArrayList();
            }
            datas.addAll(viewDatas);
            viewDatas.clear();
            String json = JSON.toJSONString(datas);
            for (NetTestData data : datas) {
                LogUtils.i("Manager", data.toString());
            }
            datas.clear();
            return json;
        }
        return null;
    }

    private LDNetDiagnoService netDiagnoService;

    /**
     * A call while an earlier trace is still running is ignored, so traceTimes and the listener of
     * that call are dropped.
     */
    public void doTraceRoute(Context context, final String instanceURL, int traceTimes, final OnTraceRouteListener listener) {
        if (netDiagnoService != null && netDiagnoService.isRunning()) {
            return;
        }
        String url = instanceURL;
        // 去掉协议头、端口和路径，只保留主机部分
        if( url.contains("//")){
            int start = url.indexOf("//");
            url = url.substring(start+2);
        }
        if (url.contains(":")) {
            int end = url.lastIndexOf(":");
            url = url.substring(0, end);
        } else if (url.contains("/")) {
            int end = url.indexOf("/");
            url = url.substring(0, end);
        }

        // The closure below needs a final reference; the trimmed host is both the trace target and
        // the first part of the reported text.
        final String finalInstanceUrl = url;

        netDiagnoService = new LDNetDiagnoService(
                context,
                "hmsdk",
                "1.0",
                "privilin",
                "deviceID(option)",
                finalInstanceUrl,
                "carriname",
                "ISOCountyCode",
                "MobilCountryCode",
                "MobileNetCode", new LDNetDiagnoListener() {

            @Override
            public void OnNetDiagnoFinished(String log, List traceRouteList) {
                if (listener != null) {
                    listener.netFinished(traceRouteList);
                }
                String newlog = StringUtils.replaceSpecialStr(log);
                String realTraceText = finalInstanceUrl + ":" + newlog;
                // The report holds the URL-encoded host and the host followed by the cleaned log;
                // the raw log goes to no one.
                CountlyUtil.recordEvent("10051", JsonUtil.toJsonString(new ReportTranceRoute(URLEncoder.encode(finalInstanceUrl), realTraceText)));
            }

            @Override
            public void OnNetDiagnoUpdated(String log) {
            }
        });
        // Settings are applied before execute(), so they govern the run that starts here.
        netDiagnoService.setIfUseJNICTrace(true);
        netDiagnoService.setTraceTimes(traceTimes);
        netDiagnoService.execute();

    }

    /**
     * Clearing the reference lets the next doTraceRoute start a new trace.
     */
    public void stopTraceRoute() {
        if (netDiagnoService != null) {
            netDiagnoService.stopNetDialogsis();
            netDiagnoService = null;
        }

    }

    private LDNetPing ping;

    /**
     * A request made while the current ping is running is ignored; otherwise a new LDNetPing
     * replaces the stored one.
     */
    public void doNetPing(final String command,int pingCount,int pingTimeOut,final OnNetPingListener listener){
        if(ping != null && ping.isRun()){
            return;
        }

        ping = new LDNetPing(new LDNetPing.LDNetPingListener() {
            @Override
            public void OnNetPingFinished(String result) {
                if(listener != null){
                    listener.netFinished(result);
                }
                // The result is reported even when no listener was given.
                CountlyUtil.recordEvent("14021", result);
            }
        }, pingCount, pingTimeOut, command);
        ping.execute();
    }

    /**
     * Clearing the reference lets the next doNetPing start at once.
     */
    public void stopNetPing() {
        if (ping != null) {
            ping.cancel(true);
            ping = null;
        }
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    /**
     * Exact, case-sensitive match; a null stream type gives false.
     */
    public boolean isRtcStream() {
        return "WEBRTC".equals(streamType);
    }

    /**
     * 释放HmcpRequest
     */
    public void releaseRequestManager() {
        // Clears the request object's net-test data before dropping it; after this, forwarding
        // methods do nothing until init runs again.
        if (mHmcpRequestManager != null) {
            mHmcpRequestManager.clearNetText();
            mHmcpRequestManager = null;
        }
    }

    /**
     * Returns false after calling the listener's fail and reporting an event for a null context, a
     * missing access key or a missing channel ID, checked in that order.
     */
    private boolean checkInitParams(Context context, OnInitCallBackListener callBackListener) {
        if (context == null) {
            LogUtils.e(Tag, "context cannot be null!");
            if (callBackListener != null) {
                callBackListener.fail("context cannot be null!");
            }
            CountlyUtil.recordEvent("12066", JsonUtil.toJsonString(new ReportInitFailed("100104003", "context is null", 0, "", 0, CountlyUtil.mAccessKey, CountlyUtil.mChannelId)));
            return false;
        }

        String accessKeyId = "";
        String channelId = "";

        // The bundle values are used only when both are present; if either is missing, both are
        // read from the manifest.
        if (!TextUtils.isEmpty(CountlyUtil.mAccessKey) && !TextUtils.isEmpty(CountlyUtil.mChannelId)) {
            accessKeyId = CountlyUtil.mAccessKey;
            channelId = CountlyUtil.mChannelId;
        } else {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                Bundle bundle = appInfo.metaData;
                // A manifest without meta-data makes this throw; the catch leaves both values as
                // "", so the check below fails on the access key.
                accessKeyId = bundle.getString(HmcpManager.ACCESS_KEY_ID);
                channelId = bundle.getString(HmcpManager.CHANNEL_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing access key is reported first, so when both are missing the listener only hears
        // about the key.
        if (accessKeyId == null || accessKeyId.isEmpty()) {
            CountlyUtil.recordEvent("12066", JsonUtil.toJsonString(new ReportInitFailed("100104003", "Must specify Access Key ID", 0, "", 0, "", channelId)));
            isInitializing = false;
            INIT_SUCCESS = false;
            if (callBackListener != null) {
                callBackListener.fail("mAccessKeyId cannot be null!");
            }
            LogUtils.e(Tag, "mAccessKeyId cannot be null!");
            return false;
        } else if (channelId == null || channelId.isEmpty()) {
            CountlyUtil.recordEvent("12066", JsonUtil.toJsonString(new ReportInitFailed("100104003", "Must specify Channel Key ID", 0, "", 0, "", "")));
            isInitializing = false;
            INIT_SUCCESS = false;
            if (callBackListener != null) {
                callBackListener.fail("mChannelId cannot be null!");
            }
            LogUtils.e(Tag, "mChannelId cannot be null!");
            return false;
        }

        return true;
    }

    /**
     * Static teardown that clears the stored listeners and the request object, then drops the
     * singleton; INIT_SUCCESS and the stored URLs and certificate stay as they are.
     */
    public static void release() {
        if (mHmcpManager != null) {
            mHmcpManager.callBackListeners.clear();
            mHmcpManager.mHmcpRequestManager = null;
            mHmcpManager = null;
        }
    }

    public String getSDKVersion() {
        return "master-5.1.84.3-b90867cb";
    }

    /**
     * This callback and the ones below do nothing, so those notifications from the request object
     * end here.
     */
    @Override
    public void onGetCloudServiceSuccess(String status, boolean result, String error, int errorCode) {

    }

    @Override
    public void waitStreamUrl(String cloudServiceID) {

    }

    @Override
    public void showRetryPrompt(String title, String message, String errorCode) {

    }

    @Override
    public void playPreparation(int errorCode, PlayStreamPayloadData playStreamPayloadData) {

    }

    @Override
    public void onResponse(int errorCode, String message) {

    }


    /**
     * 接受消息
     */
    @Override
    public void handleMessage(String message) {

    }

}
