package com.privilin.hmcp;

import android.graphics.Color;

/**
 * SDK-wide settings. Most are filled from the configure (108) meta info and keep their value
 * until the next configure; the rest are fixed defaults and switches.
 */
public class Constants {

    /** 日志开关 */
    public static boolean IS_DEBUG = false;
    public static boolean IS_INFO = true;
    public static boolean IS_ERROR = true;

    /** Frame-delay debugging: report every 15 intervals and schedule ping2. */
    public static boolean isDebugFrameDelay = false;

    /** Local folder for downloaded advert files, set on init ("<ext storage>/Android/data/<pkg>/"). */
    public static String ADVERT_PATH;
    public static String DATA_PATH;

    /**
     * Retry configs: comma-separated timeout in seconds per attempt, e.g. "5,10,20". "" uses the
     * retry policy's defaults.
     */
    public static final String RETRY_CONFIG_INITSDK = "5,10,20";
    public static String RETRY_CONFIG = "";
    public static String CUSTOM_RETRY_CONFIG = "";
    public static String CUSTOM_ERROR_RETRY_CONFIG = "";

    /** cid cache interval in seconds, used when the app stored none. */
    public static final long DEFAULT_CID_CACHE_INTERVAL = 60L;
    /** Interval value meaning the cached cid never expires. */
    public static final long NEVER_CID_CACHE_INTERVAL = -1L;

    /** Demo routing, on when > 0. */
    public static int DEMO_TEST_INTERFACE_ID = 0;
    public static int DEMO_TEST_INSTANCE_ID = 0;
    public static boolean ENABLE_FREE_FLOW_TAG = false;

    /** 输入法类型: 0 本地输入法, 1 实例输入法 */
    public static int CONFIG_IME_TYPE = 0;
    /** The IME type sent with the control (221) request. */
    public static final int CONFIG_IME_TYPE_NATIVE = 0;

    public static boolean CONFIG_FORCE_H264 = true;
    public static boolean CONFIG_IS_COMPATIBLE_IPV6 = false;
    public static boolean CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = false;
    public static int CONFIG_RTC_RETRY_COUNT = 0;
    public static boolean CONFIG_WEBSOCKET_CONNECT_TIMEOUT_SWITCH = false;
    public static boolean CONFIG_COUNTLY_DEBUG_SWITCH = false;
    public static boolean GET_QR_CODE_DATA = true;

    /** ms */
    public static int FIRST_FRAME_TIMEOUT = 30000;
    public static int REFRESH_STOKEN_MAX_TIMES = 3;
    /** s */
    public static int REFRESH_STOKEN_VALID_TIME = 60;
    public static int WS_RETRY_MAX_TIMES = 3;

    /** Loading background colour (ARGB). */
    public static int LOADING_BG = Color.BLACK;
    /** Minimum bit rate of the configure reply; empty means 0. */
    public static String MINIMUM_BITRATE = "";

    /** Keymap stick radius, 0..1 of the view. */
    public static float KEYBOARD_RX = 0.5f;
    public static float KEYBOARD_RY = 0.5f;
    /** Screen brightness for auto brightness; negative keeps the window's own. */
    public static float SCREEN_BRIGHTNESS = -1f;
    /** ms, 20..500 */
    public static int TRACK_BALL_TASK_TIMER = 50;
    /** s, 30..300 */
    public static int VIDEO_URL_TIMER_INTVAL = 60;
    public static int USE_SURFACE_TEXTURE_FLAG = 0;

    /** WebRTC timeouts and signal reconnection, from the webrtc_* metas. */
    public static int wertcConnectTimeout;
    public static int webrtcSignalTimeout;
    public static int webrtcSignalReconnectionDelayMax;
    public static int webrtcSignalReconnectionAttempts;
}
