/*
 * Gathers device, screen and network facts and answers a playback-speed question. Screen size and
 * density come from a reflective call to Display.getRealMetrics. The width, height, cutout and
 * screen-info methods all build on that call. getDeviceInfo fills a DeviceInfo from Build fields,
 * the locale, the MAC address, network state and screen info. Along the way it and updateNetInfo
 * write the carrier string and network status into static fields of CountlyUtil, which other code
 * can read. isAllowedPlay compares a measured speed with a configured minimum.
 */
package com.privilin.hmcp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.AndroidInfo;
import com.privilin.hmcp.beans.DeviceInfo;
import com.privilin.hmcp.beans.ScreenInfo;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.countly.CountlyUtil;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class ConfigUtil {
    private static final String TAG = "ConfigUtil";

    /**
     * 获取屏幕宽高尺寸
     */
    public static void getScreenSize(Context context, Point point) {
        // Writes the real display size into the caller's point through Display.getRealMetrics
        // found by reflection. If any step throws, the trace is printed and point keeps its old
        // values, so a fresh Point stays at 0,0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            point.x = dm.widthPixels;
            point.y = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenWidth(Context context) {
        // Returns 0 when the reflective lookup fails, since this new Point is then never written;
        // the same holds for getScreenHeight.
        Point point = new Point();
        getScreenSize(context, point);
        return point.x;
    }

    public static int getScreenHeight(Context context) {
        Point point = new Point();
        getScreenSize(context, point);
        return point.y;
    }

    /**
     * 获取挖孔的位置信息,以百分比形式返回
     */
    public static float[] getCutOutsHeightPercent(Activity activity) {
        // Returns two fractions, one per cutout. In portrait each is the cutout's height over the
        // screen height; otherwise each is its width over the screen width. Only the first two
        // bounding rects are read, and slot 1 stays 0 when there is a single cutout. A null
        // activity, decor view, insets or cutout, or an empty rect list, yields {0, 0}.
        float[] cutOutHeightPercents = {0, 0};
        if (activity == null) {
            return cutOutHeightPercents;
        }
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            return cutOutHeightPercents;
        }

        // Root insets exist only once the decor view is attached to a window, so a call made
        // before that takes this null branch.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            LogUtils.d(TAG, "getCutOutsHeightPercent cannot get WindowInsets");
            return cutOutHeightPercents;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            LogUtils.d(TAG, "getCutOutsHeightPercent cannot get DisplayCutout");
            return cutOutHeightPercents;
        }

        List<Rect> cutOutAreas = displayCutout.getBoundingRects();

        if (cutOutAreas == null || cutOutAreas.size() == 0) {
            LogUtils.d(TAG, "getCutOutsHeightPercent cannot get cutOutAreas");
            return cutOutHeightPercents;
        }
        int count = cutOutAreas.size();

        // Both values are real display pixels, so the orientation test compares physical sizes; a
        // square screen takes the landscape branch.
        int displayWidth = getScreenWidth(activity);
        int displayHeight = getScreenHeight(activity);
        Rect rectRange = cutOutAreas.get(0);
        //竖屏
        if (displayWidth < displayHeight) {
            // Example: on a 1080x2340 portrait screen, one cutout with top 0 and bottom 117 gives
            // 117 / 2340 = 0.05 in slot 0.
            if (count == 1) {
                cutOutHeightPercents[0] = ((float) (rectRange.bottom - rectRange.top)) / displayHeight;
                LogUtils.d(TAG, "getCutOutsHeightPercent first cutout in portrait rectRange :" + rectRange.toString());
            } else {
                Rect secondRectRange = cutOutAreas.get(1);
                int firstHeight = rectRange.bottom - rectRange.top;
                int secondHeight = secondRectRange.bottom - secondRectRange.top;
                cutOutHeightPercents[0] = ((float) firstHeight) / displayHeight;
                cutOutHeightPercents[1] = ((float) secondHeight) / displayHeight;
                LogUtils.d(TAG, "getCutOutsHeightPercent second cutout in portrait rectRange :" + secondRectRange.toString());
            }
        } else {
            //横屏
            if (count == 1) {
                // In landscape the same cutout lies along the 2340-pixel width, so left 0 and
                // right 117 again gives 117 / 2340 = 0.05.
                cutOutHeightPercents[0] = ((float) (rectRange.right - rectRange.left)) / displayWidth;
                LogUtils.d(TAG, "getCutOutsHeightPercent first cutout in landscape rectRange :" + rectRange.toString());
            } else {
                Rect secondRectRange = cutOutAreas.get(1);
                int firstWidth = rectRange.right - rectRange.left;
                int secondWidth = secondRectRange.right - secondRectRange.left;
                cutOutHeightPercents[0] = ((float) firstWidth) / displayWidth;
                cutOutHeightPercents[1] = ((float) secondWidth) / displayWidth;
                LogUtils.d(TAG, "getCutOutsHeightPercent second cutout in landscape rectRange :" + secondRectRange.toString());
            }
        }
        return cutOutHeightPercents;
    }

    /**
     * Uses the same reflective getRealMetrics call and returns 0 if it fails.
     */
    private static int getDPI(Context context) {
        int dpi = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }



    /**
     * Puts the long side first whatever the orientation, so a 1080x2340 portrait reading becomes
     * "2340x1080". dpi is stored as a decimal string, which is "0" when the density lookup failed.
     */
    private static ScreenInfo getScreenInfo(Context context) {
        int screenDPI = getDPI(context);
        Point screenSize = new Point();
        getScreenSize(context, screenSize);
        int screenWidth;
        int screenHeight;
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.dpi = screenDPI + "";
        if(screenSize.x > screenSize.y) {
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
            screenInfo.resolution = screenWidth + "x" + screenHeight;
        }else {
            screenWidth = screenSize.y;
            screenHeight = screenSize.x;
            screenInfo.resolution = screenWidth + "x" + screenHeight;
        }

        return screenInfo;
    }

    /**
     * Only the shared CountlyUtil fields change here. mNetworkType gets the carrier string, and
     * getNetworkName, run on a throwaway DeviceInfo, sets mNetStatus. Unlike in getDeviceInfo, an
     * empty carrier string is kept as is rather than turned into null.
     */
    public static void updateNetInfo(Context context) {
        String phoneProvider = getApn(context, "");
        CountlyUtil.mNetworkType = phoneProvider;
        DeviceInfo deviceInfo = new DeviceInfo();
        getNetworkName(context, deviceInfo);
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        String phoneProvider = getApn(context, "");
        CountlyUtil.mNetworkType = phoneProvider;
        if (TextUtils.isEmpty(phoneProvider)) {
            CountlyUtil.mNetworkType = null;
        }

        LogUtils.i(TAG, "phone num=====provider==" + phoneProvider);

        String phoneModel = Build.MODEL;
        String phoneManufacturer = Build.BRAND;
        String phoneVersion = Build.VERSION.RELEASE;

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.imei = "";
        deviceInfo.imsi = "";
        deviceInfo.osType = 2;
        deviceInfo.osVersion = phoneVersion;
        deviceInfo.brand = phoneManufacturer;
        deviceInfo.model = phoneModel;
        deviceInfo.buildFingerprint = Build.FINGERPRINT;
        deviceInfo.language = context.getResources().getConfiguration().locale.getLanguage();
        deviceInfo.clientChannelId = "";
        deviceInfo.clientVersion = "";
        // isWifi must get its "0" default before getNetworkName runs, because that call overwrites
        // it with "1" only when the active network is Wi-Fi.
        deviceInfo.isWifi = "0";
        deviceInfo.dataCenterId = "";
        deviceInfo.osName = "Android";
        deviceInfo.hardDecoderSupported = "";
        getNetworkName(context, deviceInfo);

        AndroidInfo androidInfo = new AndroidInfo(context);
        androidInfo.macAddress = getMacAddress();
        androidInfo.phonenum = "";
        androidInfo.bluetoothMac = "";
        androidInfo.apn = phoneProvider;
        deviceInfo.androidInfo = androidInfo;

        deviceInfo.screenInfo = getScreenInfo(context);
        return deviceInfo;
    }

    /**
     * 根据imsi前缀判断运营商
     */
    private static String getApn(Context context, String imsi) {
        // Matches the leading digits of imsi against three prefix groups, each mapped to a
        // localized string from resources. A null or empty imsi, or an unlisted prefix, returns an
        // empty string.
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007") || imsi.startsWith("46020")) {
                return ResourceManager.getString(R.string.privilin_hmcp_china_mobile);
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
                return ResourceManager.getString(R.string.privilin_hmcp_china_unicom);
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
                return ResourceManager.getString(R.string.privilin_hmcp_china_telecom);
            }
        }
        return "";
    }

    /**
     * 获取Mac地址
     */
    public static String getMacAddress() {
        // Only the interface named wlan0, matched case-insensitively, is used. Its hardware
        // address is written as colon-separated lowercase hex without zero padding, so bytes 0x0A,
        // 0x1B give "a:1b". If wlan0 reports no hardware address the result is an empty string. If
        // no wlan0 is found or enumeration throws, the fixed fallback at the end is returned.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif == null || nif.getName() == null || !nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(Integer.toHexString(b & 0xFF) + ":");
                }

                // Drops the colon the loop leaves after the last byte; the length check covers a
                // zero-length address.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * networkType and isWifi are set only when the active network is both available and connected,
     * and only for Wi-Fi or mobile types. Otherwise networkType keeps whatever the DeviceInfo
     * already held, and mNetStatus is copied from that value. An exception, such as a null
     * connectivity service, is printed and leaves mNetStatus unchanged.
     */
    private static void getNetworkName(Context context,DeviceInfo deviceInfo) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected()) {
                int type = activeInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    deviceInfo.networkType = "WIFI";
                    deviceInfo.isWifi = "1";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    deviceInfo.networkType = "MOBILE";
                }
            }
            CountlyUtil.mNetStatus = deviceInfo.networkType;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refuses play only when the minimum is at least the measured speed. With MINIMUM_BITRATE
     * "500", a speed of 500 returns false and 501 returns true. An empty constant means a minimum
     * of 0, so any positive speed passes. A value that fails to parse is reported through
     * CountlyUtil.recordErrorEvent, and play is then allowed.
     */
    public static boolean isAllowedPlay(int avgSpeed) {
        try {
            int iMin = 0;
            if (!TextUtils.isEmpty(Constants.MINIMUM_BITRATE)) {
                iMin = Integer.parseInt(Constants.MINIMUM_BITRATE);
            }
            LogUtils.d(TAG, "isAllowedPlay min = " + iMin+ " speed = "+avgSpeed);
            if (iMin >= avgSpeed) {
                return false;
            }
        } catch (NumberFormatException e) {
            CountlyUtil.recordErrorEvent("ConfigUtil::isAllowedPlay::" + Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return true;
    }

    public static String getVersion() {
        return "master-5.1.84.3-b90867cb";
    }

}
