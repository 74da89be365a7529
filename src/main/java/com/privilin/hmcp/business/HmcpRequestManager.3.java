package com.privilin.hmcp.business;
import android.graphics.Color;
import android.text.TextUtils;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.beans.CommonMeta;
import com.privilin.hmcp.beans.ConfigureResult;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.IntroVideoInfo;
import com.privilin.hmcp.beans.ReportGetConfigInfoFailed;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.RetryErrorcodeConfig;
import com.privilin.hmcp.beans.SwitchInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.WebSocketConfig;
import com.privilin.hmcp.business.sensor.HmSensorConfig;
import com.privilin.hmcp.cloud.CloudFileManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.fastjson.JSONArray;
import com.privilin.hmcp.fastjson.JSONObject;
import com.privilin.hmcp.utils.ConnectivityCheck;
import com.privilin.hmcp.utils.DataUtils;
import com.privilin.hmcp.utils.DnsManager;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ping.PingManager;
import com.privilin.hmcp.utils.ping.PingPara;
import com.privilin.hmcp.volley.RetryPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.webrtc.haima.HmRtcGlobalConfig;

/**
 * Turns the server's configure result into process-wide settings: static fields on Constants and
 * other singletons, and the sensor, DNS, ping, connectivity, cloud file and WebSocket managers.
 * Keys absent from one result may reset a value or keep the previous one, depending on the key.
 */
public class HmcpRequestManager extends BaseManager implements IHmcpRequest {

    protected IWebSocket mWebSocketManager;

    protected OnHmcpSaasRequestListener mSaasListener;

    /**
     * Stays null until a result arrives with both setDataInfo and interactiveTalkInfo non-null;
     * later results without both keep the previous map.
     */
    HashMap<String, String> mMetaMap = null;

    private String packageName = "";

    /**
     * Holds -1 whenever report_delay_interval_times is absent or empty in the latest non-saving
     * call.
     */
    private int reportFrameDelayInterval = -1;
    private boolean isTransfer = false;

    /**
     * Set to "-1" after a result in which neither resolution list holds this id.
     */
    protected String mResolutionID;

    private String streamType;
    private String mAppChannel;

    /**
     * Applies the configuration meta info received from the server to the SDK settings
     * and notifies the listeners.
     */
    private void handleConfigureMetaInfo(ConfigureResult configureResult, boolean isConfigSave) {

        LogUtils.d("HmcpRequestManager", "handleConfigureMetaInfo--start");
        // A null result records event 12233 with the current request timeout and returns at once.
        // No settings change and no listener is notified.
        if (null == configureResult) {
            LogUtils.d("HmcpRequestManager", "handleConfigureMetaInfo--result is null.");
            final RetryPolicy retryPolicy = getCuRetryPolicy(ConfigureResult.class);
            
            String subEventName = JsonUtil.toJsonString(new ReportGetConfigInfoFailed("100108003","handleConfigureMetaInfo--result is null.",
                    200,"", retryPolicy.getCurrentTimeout(), mAppChannel,packageName));
            CountlyUtil.recordEvent("12233", subEventName);
            return;
        }

        List<CommonMeta> settingInfo = configureResult.setDataInfo;
        List<CommonMeta> talkInfo = configureResult.interactiveTalkInfo;
        List<SwitchInfo> switchInfo = configureResult.switchInfo;
        List<TipsInfo> tipsInfo = configureResult.tipsInfo;
        List<ResolutionInfo> rtmpResolutionInfo = configureResult.resolutionInfo;
        List<IntroVideoInfo> introVideoInfo = configureResult.introAnimationInfo;
        List<IntroImageInfo> introImageInfo = configureResult.introImageInfo;

        //判断WEBRTC是否支持
        boolean isWertsSupport = false;
        List<ResolutionInfo> webrtcResolutionInfo1 = new ArrayList<>();
        Map<String, List<ResolutionInfo>> resolutionInfo = new HashMap<>();
        // Both stream types always get a non-null list in resolutionInfo, so listeners never see a
        // missing key. Event 12235 is recorded only when the missing list belongs to the active
        // streamType.
        if (configureResult.webrtcResolutionInfo != null) {
            webrtcResolutionInfo1.clear();
            webrtcResolutionInfo1 = configureResult.webrtcResolutionInfo;
        } else {
            if ("WEBRTC".equals(streamType)) {
                CountlyUtil.recordEvent("12235");
            }
            webrtcResolutionInfo1 = new ArrayList<>();
        }
        resolutionInfo.put("WEBRTC", webrtcResolutionInfo1);
        if (configureResult.resolutionInfo != null) {
            rtmpResolutionInfo = configureResult.resolutionInfo;
        } else {
            if ("RTMP".equals(streamType) ) {
                CountlyUtil.recordEvent("12235");
            }
            rtmpResolutionInfo = new ArrayList<>();
        }
        resolutionInfo.put("RTMP", rtmpResolutionInfo);
        // addAll appends into configureResult.setDataInfo itself, so the JSON persisted below
        // holds the merged list. Keys are written in order: settings, then talk entries, then
        // switches. On a duplicate key, the later entry wins, so a switch named like a setting
        // overrides it.
        if (settingInfo != null && talkInfo != null) {
            settingInfo.addAll(talkInfo);
            mMetaMap = new HashMap<>();
            for (CommonMeta setting : settingInfo) {
                mMetaMap.put(setting.k, setting.v);
                if (TextUtils.equals(setting.k, "loading_bg_color_value")) {
                    String loadingColorValue = setting.v;
                    LogUtils.i("HmcpRequestManager", "loading_bg_color_value = " + loadingColorValue);
                    try {
                        // The value is stored without '#'. For example, "1A1A1A" becomes
                        // "#1A1A1A". Any parse failure falls back to black, not to the previous
                        // colour.
                        Constants.LOADING_BG = Color.parseColor("#" + loadingColorValue);
                    } catch (Exception e) {
                        Constants.LOADING_BG = Color.BLACK;
                    }
                }
            }
            for (SwitchInfo setting : switchInfo) {
                mMetaMap.put(setting.name, setting.enable);
            }
        }
        if (mMetaMap.containsKey("retryErrorcodeInfo")) {
            String retryErrorcodeConfig = mMetaMap.get("retryErrorcodeInfo");
            if (!TextUtils.isEmpty(retryErrorcodeConfig)){
                try {
                    LogUtils.d("HmcpRequestManager", "retryErrorcodeInfo: " + retryErrorcodeConfig);
                    // Expects a JSON array of RetryErrorcodeBean. On a parse error, the previously
                    // loaded list is kept.
                    RetryErrorcodeConfig.requestRetryConfigList = new ArrayList<>(JSONArray.parseArray(retryErrorcodeConfig, RetryErrorcodeConfig.RetryErrorcodeBean.class));
                }catch (Exception e){
                    LogUtils.e("HmcpRequestManager", "retryErrorcodeInfoerror:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("sensor_countly_switch")) {
            // A non-numeric value applies 0, not the previous switch value.
            int sensor_countly_switch = 0;
            try {
                sensor_countly_switch = Integer.parseInt(mMetaMap.get("sensor_countly_switch"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager", "sensor_countly_switch config parse occurs exception!");
            }
            HmSensorConfig.getInstance().setSensorCountlySwitch(sensor_countly_switch);
        }
        if (mMetaMap.containsKey("sensor_data_countly_interval_ms")) {
            // A non-numeric value applies 10000 ms. Likewise, the sampling interval below falls
            // back to 20000 us.
            int sensor_data_countly_interval_ms = 10000;
            try {
                sensor_data_countly_interval_ms = Integer.parseInt(mMetaMap.get("sensor_data_countly_interval_ms"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager", "sensor_data_countly_interval_ms config parse occurs exception!");
            }
            HmSensorConfig.getInstance().setCountlyDataIntervalMs(sensor_data_countly_interval_ms);
        }
        if (mMetaMap.containsKey("sensor_sampling_min_interval_us")) {
            int sensor_sampling_min_interval_us = 20000;
            try {
                sensor_sampling_min_interval_us = Integer.parseInt(mMetaMap.get("sensor_sampling_min_interval_us"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager", "sensor_sampling_min_interval_us config parse occurs exception!");
            }
            HmSensorConfig.getInstance().setSensorSamplingMinUs(sensor_sampling_min_interval_us);
        }
        // These three retry strings are cleared to "" when absent, so one session's retry setup
        // never carries into the next.
        if (mMetaMap.containsKey("retryConfig")) {
            Constants.RETRY_CONFIG = mMetaMap.get("retryConfig");
        } else {
            Constants.RETRY_CONFIG = "";
        }
        if (mMetaMap.containsKey("customRetryConfig")) {
            Constants.CUSTOM_RETRY_CONFIG = mMetaMap.get("customRetryConfig");
        } else {
            Constants.CUSTOM_RETRY_CONFIG = "";
        }
        if (mMetaMap.containsKey("customErrorRetryConfig")) {
            Constants.CUSTOM_ERROR_RETRY_CONFIG = mMetaMap.get("customErrorRetryConfig");
        } else {
            Constants.CUSTOM_ERROR_RETRY_CONFIG = "";
        }

        LogUtils.d("HmcpRequestManager","==网络重试配置 RETRY_CONFIG="+ Constants.RETRY_CONFIG +"; CUSTOM_RETRY_CONFIG="+ Constants.CUSTOM_RETRY_CONFIG
                + "; CUSTOM_ERROR_RETRY_CONFIG="+ Constants.CUSTOM_ERROR_RETRY_CONFIG);

        // Absent or unparsable values leave the previous static value in place. This holds for the
        // stoken and WebSocket retry limits below too.
        if (mMetaMap.containsKey("first_frame_timeout_ms")) {
            try {
                Constants.FIRST_FRAME_TIMEOUT = Integer.parseInt(mMetaMap.get("first_frame_timeout_ms"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","first_frame_timeout_ms error:"+e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("refresh_stoken_times")) {
            try {
                Constants.REFRESH_STOKEN_MAX_TIMES = Integer.parseInt(mMetaMap.get("refresh_stoken_times"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","refresh_stoken_times error:"+e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("sdk_stoken_valid_time")) {
            try {
                Constants.REFRESH_STOKEN_VALID_TIME = Integer.parseInt(mMetaMap.get("sdk_stoken_valid_time"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","sdk_stoken_valid_time error:" + e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("websocket_retry_max_times")) {
            try {
                Constants.WS_RETRY_MAX_TIMES = Integer.parseInt(mMetaMap.get("websocket_retry_max_times"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","websocket_retry_max_times error:"+e.getLocalizedMessage());
            }
        }
        // Unlike the limits above, ime_type falls back to 0 both when absent and when unparsable.
        if (mMetaMap.containsKey("ime_type")) {
            try {
                Constants.CONFIG_IME_TYPE = Integer.parseInt(mMetaMap.get("ime_type"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","ime_typeerror:"+e.getLocalizedMessage());
                Constants.CONFIG_IME_TYPE = 0;
            }
        } else {
            Constants.CONFIG_IME_TYPE = 0;
        }

        // An absent key means true. When present, only "true" in any case gives true; every other
        // string gives false.
        if (mMetaMap.containsKey("forceH264")) {
            try {
                Constants.CONFIG_FORCE_H264 = Boolean.parseBoolean(mMetaMap.get("forceH264"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","ime_typeerror:"+e.getLocalizedMessage());
                Constants.CONFIG_FORCE_H264 = true;
            }
        } else {
            Constants.CONFIG_FORCE_H264 = true;
        }

        if (mMetaMap.containsKey("webrtc_frame_wait_time")) {
            String frameWaitTime = mMetaMap.get("webrtc_frame_wait_time");
            if (!TextUtils.isEmpty(frameWaitTime)) {
                try {
                    // Parsing through Double accepts decimal strings and truncates them. For
                    // example, "12.9" gives 12. The same holds for the other Double-parsed values
                    // below.
                    Constants.wertcConnectTimeout = Double.valueOf(frameWaitTime).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager","webrtc_frame_wait_time error:"+e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("webrtc_socket_timeout")) {
            String webrtcSocketTimeout = mMetaMap.get("webrtc_socket_timeout");
            if (!TextUtils.isEmpty(webrtcSocketTimeout)) {
                try {
                    Constants.webrtcSignalTimeout = Double.valueOf(webrtcSocketTimeout).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager","webrtc_socket_timeout error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("webrtc_reconnection_delayMax")) {
            String webrtcReconnectionDelayMax = mMetaMap.get("webrtc_reconnection_delayMax");
            if (!TextUtils.isEmpty(webrtcReconnectionDelayMax)) {
                try {
                    Constants.webrtcSignalReconnectionDelayMax = Double.valueOf(webrtcReconnectionDelayMax).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager","webrtc_reconnection_delayMax error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("webrtc_reconnection_attempts")) {
            String webrtcRrconnectionAttempts = mMetaMap.get("webrtc_reconnection_attempts");
            if (!TextUtils.isEmpty(webrtcRrconnectionAttempts)) {
                try {
                    Constants.webrtcSignalReconnectionAttempts = Double.valueOf(webrtcRrconnectionAttempts).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager","webrtc_reconnection_attempts error:" + e.getLocalizedMessage());
                }
            }
        }

        if (mMetaMap.containsKey("use_surface_texture_flag")) {
            String textture_flog = mMetaMap.get("use_surface_texture_flag");
            // The literal string "null" counts as absent. Every non-numeric path ends at 0.
            if (!TextUtils.isEmpty(textture_flog) && !"null".equals(textture_flog)) {
                try {
                    Constants.USE_SURFACE_TEXTURE_FLAG = Integer.valueOf(textture_flog);
                } catch (NumberFormatException e) {
                    Constants.USE_SURFACE_TEXTURE_FLAG = 0;
                }
            } else {
                Constants.USE_SURFACE_TEXTURE_FLAG = 0;
            }
        } else {
            Constants.USE_SURFACE_TEXTURE_FLAG = 0;
        }

        if (mMetaMap.containsKey("rtc_connect_failure_to_rtmp_switch")) {
            // Only "true", in any case, turns the switch on. An absent key turns it off, as with
            // the two switches below.
            Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = "true".equalsIgnoreCase(mMetaMap.get("rtc_connect_failure_to_rtmp_switch"));
        }else {
            Constants.CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = false;
        }

        if (mMetaMap.containsKey("rtc_connect_retry_count")) {
            try {
                Constants.CONFIG_RTC_RETRY_COUNT = Integer.parseInt(mMetaMap.get("rtc_connect_retry_count"));
            } catch (NumberFormatException e) {
                LogUtils.e("HmcpRequestManager","rtc_connect_retry_count error:"+e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("websocket_connect_timeout_switch")) {
            Constants.CONFIG_WEBSOCKET_CONNECT_TIMEOUT_SWITCH = "true".equalsIgnoreCase(mMetaMap.get("websocket_connect_timeout_switch"));
        }else {
            Constants.CONFIG_WEBSOCKET_CONNECT_TIMEOUT_SWITCH = false;
        }

        if (mMetaMap.containsKey("countly_debug_switch")) {
            Constants.CONFIG_COUNTLY_DEBUG_SWITCH = "true".equalsIgnoreCase(mMetaMap.get("countly_debug_switch"));
        }else {
            Constants.CONFIG_COUNTLY_DEBUG_SWITCH = false;
        }

        // Receives the whole merged map, after the keys above have been applied.
        HmRtcGlobalConfig.parseRtcConfig(mMetaMap);

        //DNS参数配置
        long dns_get_timeout = DnsManager.DEFAULT_DNS_GET_TIME_OUT;
        long dns_check_interval = DnsManager.DEFAULT_DNS_CHECK_INTERVAL;
        long dns_reset_ipv6_flag_time = DnsManager.DEFAULT_DNS_RESET_IPV6_FLAG_TIME;
        long dns_gray_enable_percent = DnsManager.DEFAULT_DNS_GRAY_ENABLE_PERCENT;
        if (mMetaMap.containsKey("dns_get_timeout")) {
            String dnsGetTimeout = mMetaMap.get("dns_get_timeout");
            if (!TextUtils.isEmpty(dnsGetTimeout)) {
                try {
                    dns_get_timeout = Double.valueOf(dnsGetTimeout).longValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_get_timeout error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("dns_check_interval")) {
            String dnsCheckInterval = mMetaMap.get("dns_check_interval");
            if (!TextUtils.isEmpty(dnsCheckInterval)) {
                try {
                    dns_check_interval = Double.valueOf(dnsCheckInterval).longValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_check_interval error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("dns_reset_ipv6_flag_time")) {
            String dnsResetIpv6FlagTime = mMetaMap.get("dns_reset_ipv6_flag_time");
            if (!TextUtils.isEmpty(dnsResetIpv6FlagTime)) {
                try {
                    dns_reset_ipv6_flag_time = Double.valueOf(dnsResetIpv6FlagTime).longValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_reset_ipv6_flag_time error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("dns_gray_enable_percent")) {
            String dnsGrayEnablePercent = mMetaMap.get("dns_gray_enable_percent");
            if (!TextUtils.isEmpty(dnsGrayEnablePercent)) {
                try {
                    dns_gray_enable_percent = Double.valueOf(dnsGrayEnablePercent).longValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_gray_enable_percent error:" + e.getLocalizedMessage());
                }
            }
        }

        // Any value other than "true", in any case, means false, the same as an absent key.
        boolean ipv4_then_ipv6 = false;
        if (mMetaMap.containsKey("dns_ipv4_priority")) {
            ipv4_then_ipv6 = Boolean.parseBoolean(mMetaMap.get("dns_ipv4_priority"));
        }
        DnsManager.config(dns_get_timeout, dns_check_interval, dns_reset_ipv6_flag_time,dns_gray_enable_percent, ipv4_then_ipv6);

        // A fresh PingPara is built on every call, so fields whose keys are absent keep the
        // PingPara defaults, not earlier server values.
        PingPara pingPara = new PingPara();
        if (mMetaMap.containsKey("ping_gray_enable_percent")) {
            String pingGrayEnablePercent = mMetaMap.get("ping_gray_enable_percent");
            if (!TextUtils.isEmpty(pingGrayEnablePercent)) {
                try {
                    pingPara.pingGrayPercent = Double.valueOf(pingGrayEnablePercent).longValue();
                    LogUtils.d("HmcpRequestManager", "ping_gray_enable_percent: " + pingGrayEnablePercent);
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_gray_enable_percent error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("ping_interval")) {
            String pingInterval = mMetaMap.get("ping_interval");
            if (!TextUtils.isEmpty(pingInterval)) {
                try {
                    pingPara.pingInterval = Double.valueOf(pingInterval).longValue();
                    LogUtils.d("HmcpRequestManager", "ping_interval: " + pingInterval);
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_gray_enable_percent error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("ping_count")) {
            String pingCount = mMetaMap.get("ping_count");
            if (!TextUtils.isEmpty(pingCount)) {
                try {
                    pingPara.pingCount = Double.valueOf(pingCount).longValue();
                    LogUtils.d("HmcpRequestManager", "ping_count: " + pingCount);
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "dns_gray_enable_percent error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("ping_host")) {
            String pingHost = mMetaMap.get("ping_host");
            if (!TextUtils.isEmpty(pingHost)) {
                // The host is trimmed before use. The log line shows the untrimmed value.
                pingPara.pingHost = pingHost.trim();
                LogUtils.d("HmcpRequestManager", "ping_host: " + pingHost);
            }
        }
        PingManager.getInstance().setPingPara(pingPara);

        //联通检测参数配置
        String connCheckHost = "connectivity-check.example";
        int connCheckPost = 443;
        int connCheckPercent = 0;
        // The host is taken as given, with no empty check, unlike the port and percent below.
        if (mMetaMap.containsKey("conn_check_host")) {
            String connectHost = mMetaMap.get("conn_check_host");
            connCheckHost = connectHost;
        }
        if (mMetaMap.containsKey("conn_check_port")) {
            String connectPort = mMetaMap.get("conn_check_port");
            if (!TextUtils.isEmpty(connectPort)) {
                try {
                    connCheckPost = Double.valueOf(connectPort).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "conn_check_port error:" + e.getLocalizedMessage());
                }
            }
        }
        if (mMetaMap.containsKey("conn_check_gray_enable_percent")) {
            String connectPercent = mMetaMap.get("conn_check_gray_enable_percent");
            if (!TextUtils.isEmpty(connectPercent)) {
                try {
                    // A percentage such as "12.5" is truncated to 12. An unparsable value sets 0.
                    connCheckPercent = Double.valueOf(connectPercent).intValue();
                } catch (NumberFormatException e) {
                    LogUtils.e("HmcpRequestManager", "conn_check_gray_enable_percent error:" + e.getLocalizedMessage());
                    connCheckPercent = 0;
                }
            }
        }

        ConnectivityCheck.config(connCheckHost, connCheckPost, connCheckPercent);

        if (mMetaMap.containsKey("is_compatible_ipv6")) {
            Constants.CONFIG_IS_COMPATIBLE_IPV6 = "true".equalsIgnoreCase(mMetaMap.get("is_compatible_ipv6"));
        }else {
            Constants.CONFIG_IS_COMPATIBLE_IPV6 = false;
        }

        if (mMetaMap.containsKey("check_QR_code_data")) {
            // The meaning is inverted: "1" turns QR code data fetching off, and any other value,
            // or an absent key, leaves it on.
            Constants.GET_QR_CODE_DATA = !"1".equals(mMetaMap.get("check_QR_code_data"));
        } else {
            Constants.GET_QR_CODE_DATA = true;
        }

        if (mMetaMap.containsKey("check_error_switch")) {
            // Only the exact string "1" enables error code checks.
            CountlyUtil.isCheckErrorCode = "1".equals(mMetaMap.get("check_error_switch"));
        } else {
            CountlyUtil.isCheckErrorCode = false;
        }

        if (mMetaMap.containsKey("keymap_stick_radius_x")) {
            float stickRx = Float.parseFloat(mMetaMap.get("keymap_stick_radius_x"));
            // Only values strictly between 0 and 1 are applied. Otherwise, the previous radius
            // stays.
            if (stickRx > 0 && stickRx < 1.0f) {
                Constants.KEYBOARD_RX = stickRx;
            }
        }

        if (mMetaMap.containsKey("keymap_stick_radius_y")) {
            float stickRy = Float.parseFloat(mMetaMap.get("keymap_stick_radius_y"));
            if (stickRy > 0 && stickRy < 1.0f) {
                Constants.KEYBOARD_RY = stickRy;
            }
        }

        if (mMetaMap.containsKey("streamer_url_timeout")) {
            try {
                // The value is clamped to the range 30..300. For example, 10 becomes 30, 500
                // becomes 300, and 120 stays 120. A non-numeric value keeps the previous setting.
                Constants.VIDEO_URL_TIMER_INTVAL = Math.min(Math.max(Integer.parseInt(mMetaMap.get("streamer_url_timeout")), 30), 300);
            } catch (Exception e) {
                LogUtils.e("HmcpRequestManager","streamer_url_timeouterror:"+e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("trackball_time")) {
            try {
                // The value is clamped to the range 20..500. For example, 5 becomes 20 and 800
                // becomes 500.
                Constants.TRACK_BALL_TASK_TIMER = Math.min(Math.max(Integer.parseInt(mMetaMap.get("trackball_time")), 20), 500);
            } catch (Exception e) {
                LogUtils.e("HmcpRequestManager","trackball_timeerror:"+e.getLocalizedMessage());
            }
        }

        if (mMetaMap.containsKey("auto_screen_brightness")) {
            Constants.SCREEN_BRIGHTNESS = Float.parseFloat(mMetaMap.get("auto_screen_brightness"));
        }

        //渲染模式配置
        parseRenderType(mMetaMap);

        // When the key is absent, isTransfer keeps its value from an earlier call.
        if (mMetaMap.containsKey("transfer")) {
            isTransfer = Boolean.parseBoolean(mMetaMap.get("transfer"));
            LogUtils.e("HmcpRequestManager","Transfer isTransfer =  "+isTransfer);
        }

        // This is taken from the result object directly, not from the meta map.
        Constants.MINIMUM_BITRATE = configureResult.minimumBitRate;
        LogUtils.d("HmcpRequestManager", "handleConfigureMetaInfo--minimumBitRate = "+configureResult.minimumBitRate);

        int resolutionSize = 0;

        HmcpManager.getInstance().setRecommandInfo(configureResult.recommendInfo);

        // The cloud file config is rebuilt on every call. Empty or unparsable values are skipped,
        // and the CloudFileConfig default stays.
        CloudFileConfig cloudFileConfig = new CloudFileConfig();
        if (mMetaMap.containsKey("file_cache_size")) {
            String fileCacheSize = mMetaMap.get("file_cache_size");
            if (!TextUtils.isEmpty(fileCacheSize)) {
                try {
                    cloudFileConfig.setFileCacheSize(Integer.parseInt(fileCacheSize));
                } catch (NumberFormatException e) {
                }
            }
        }
        if (mMetaMap.containsKey("file_segment_count")) {
            String fileSegmentCount = mMetaMap.get("file_segment_count");
            if (!TextUtils.isEmpty(fileSegmentCount)) {
                try {
                    cloudFileConfig.setFileSegmentCount(Integer.parseInt(fileSegmentCount));
                } catch (NumberFormatException e) {
                }
            }
        }
        if (mMetaMap.containsKey("file_segment_coefficient")) {
            String fileSegmentCoefficient = mMetaMap.get("file_segment_coefficient");
            if (!TextUtils.isEmpty(fileSegmentCoefficient)) {
                try {
                    cloudFileConfig.setFileSegmentCoefficient(Integer.parseInt(fileSegmentCoefficient));
                } catch (NumberFormatException e) {
                }
            }
        }
        if (mMetaMap.containsKey("stoken_valid_time")) {
            String stokenValidTime = mMetaMap.get("stoken_valid_time");
            if (!TextUtils.isEmpty(stokenValidTime)) {
                try {
                    cloudFileConfig.setStokenValidTime(Integer.parseInt(stokenValidTime));
                } catch (NumberFormatException e) {
                }
            }
        }
        if (mMetaMap.containsKey("cloud_rom_ack_timeout")) {
            String ackTime = mMetaMap.get("cloud_rom_ack_timeout");
            if (!TextUtils.isEmpty(ackTime)) {
                try {
                    // The ACK timeout is parsed as a long, unlike the other cloud file values,
                    // which are ints.
                    cloudFileConfig.setAckTimeout(Long.parseLong(ackTime));
                } catch (NumberFormatException e) {
                }
            }
        }
        CloudFileManager.getInstance().setConfig(cloudFileConfig);

        // The saving path persists the result and prepares the intro video only. It does not push
        // meta info to HmcpManager or reconfigure the WebSocket. The SaaS listener below is still
        // called.
        if (isConfigSave) {
            String configInfo = JSONObject.toJSONString(configureResult);
            DataUtils.getSharedInstance(mContext).putPreferences("config_info_key", configInfo);
            if (introVideoInfo != null && introVideoInfo.size() > 0) {
                FileDownloadUtil fileDownloadUtil = new FileDownloadUtil();
                fileDownloadUtil.isAllowDownloadFlag = true;
                // Only the first intro video is downloaded. Its file name is the version followed
                // by the name: version "3" with name "intro.mp4" gives "3intro.mp4".
                fileDownloadUtil.advertDownloadFile(mContext, introVideoInfo.get(0).getUrl(), introVideoInfo.get(0).getVersion() + introVideoInfo.get(0).getName());
                HmcpManager.getInstance().setAdvertFileDownload(fileDownloadUtil);
            } else {
                // Clears the stored advert name when the result carries no intro video.
                DataUtils.getSharedInstance(mContext).putPreferences("advert_name", "");
            }
        } else {
            HmcpManager.getInstance().onReceiveMetaInfos(-16711936, mMetaMap, tipsInfo, resolutionInfo, introImageInfo);
            //websocket配置参数
            if (mWebSocketManager != null && mMetaMap != null) {
                String pingConfig = null;
                // Each setting here maps an empty or absent value to 0. A non-numeric value leaves
                // that field at its WebSocketConfig default.
                WebSocketConfig webSocketConfig = new WebSocketConfig();
                pingConfig = mMetaMap.get("ping_interval_time");
                try {
                    webSocketConfig.setPing2Interval(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                pingConfig = mMetaMap.get("ping_delay_time");
                try {
                    webSocketConfig.setInstancePingPongCost(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                pingConfig = mMetaMap.get("trace_delay_time");
                try {
                    webSocketConfig.setTrace(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                //accessPingInterval
                pingConfig = mMetaMap.get("web_socket_ping_interval");
                try {
                    webSocketConfig.setAccessPingInterval(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                //accessPingTimeoutCountMax
                pingConfig = mMetaMap.get("web_socket_ping_time_out_count_max");
                try {
                    webSocketConfig.setAccessPingTimeoutCountMax(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                }
                //inputPingInterval
                pingConfig = mMetaMap.get("input_ping_interval");
                try {
                    webSocketConfig.setInputPingInterval(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                //inputPingTimeoutCountMax
                pingConfig = mMetaMap.get("input_ping_timeout_count_max");
                try {
                    webSocketConfig.setInputPingTimeoutCountMax(TextUtils.isEmpty(pingConfig) ? 0 : Integer.valueOf(pingConfig));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                mWebSocketManager.setConfig(webSocketConfig);

                // A non-numeric delay value throws before the ping2 interval is set, so both are
                // left unchanged for this call.
                String pingsValue = mMetaMap.get("ping2_interval_times");
                String delayCfg = mMetaMap.get("report_delay_interval_times");
                try {
                    if (!TextUtils.isEmpty(delayCfg)) {
                        reportFrameDelayInterval = Integer.parseInt(delayCfg);
                    }else {
                        reportFrameDelayInterval = -1;
                    }

                    if (!TextUtils.isEmpty(pingsValue)) {
                        mWebSocketManager.setPing2Interval(pingsValue);
                    } else {
                        // Used whenever the server sends no ping2 interval string.
                        mWebSocketManager.setPing2Interval("20,10;10,20;0,60");
                    }
                } catch (Exception e) {

                }
            }
        }

        // resolutionSize counts both lists, so it is 0 only when neither stream type offers a
        // resolution.
        resolutionSize += webrtcResolutionInfo1.size();
        for (ResolutionInfo resolutionInfoWebRTC : webrtcResolutionInfo1) {
            if (TextUtils.equals(resolutionInfoWebRTC.id, mResolutionID)) {
                isWertsSupport = true;
                break;
            }
        }
        resolutionSize += rtmpResolutionInfo.size();
        boolean isOtherSupport = false;
        // The RTMP list is searched only when the id was not found in the WebRTC list.
        if (!isWertsSupport) {
            for (ResolutionInfo resolutionInfo1 : rtmpResolutionInfo) {
                if (TextUtils.equals(resolutionInfo1.id, mResolutionID)) {
                    isOtherSupport = true;
                    break;
                }
            }
        }

        // An id found in neither list is replaced by "-1".
        if (!(isWertsSupport || isOtherSupport)) {
            mResolutionID = "-1";
        }

        if (mSaasListener != null) {
            // no resolution is available for any stream type
            if (resolutionSize == 0 && mPlayerListener != null) {
                mPlayerListener.onPlayerError("100000004", ResourceManager.getString(R.string.Error_000004));
            }

            mSaasListener.onReceiveMetaInfos(-16711936, mMetaMap, tipsInfo, resolutionInfo, introImageInfo);
        }

        LogUtils.d("HmcpRequestManager", "handleConfigureMetaInfo--finsh");
    }

}
