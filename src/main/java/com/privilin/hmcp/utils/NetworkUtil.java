/*
 * Reports whether the device has a usable active network by asking ConnectivityManager for the
 * active NetworkInfo.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 用于识别网络连接状态
 */
public class NetworkUtil {

    /**
     * 判断网络是否有效
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isconn = false;
        boolean isAvail = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();

            if (networkInfo != null) {
                isconn = networkInfo.isConnected();
                final String typeName = networkInfo.getTypeName();
                isAvail = networkInfo.isAvailable();
                LogUtils.d("NetworkUtil", "==isNetworkConnected:" + isAvail + "; isConnect:" + isconn + "; typeName:" + typeName);
                // Both flags must be true. A null context or no active network returns false, and
                // each check of an existing network is logged at debug level.
                if (isAvail && isconn) {
                    return true;
                }
            }
        }
        return false;
    }
}
