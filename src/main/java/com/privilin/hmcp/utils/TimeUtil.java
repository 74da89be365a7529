/*
 * Keeps ten static long values that any code may write, each starting at 0, and renders all of
 * them as one comma-separated line of name:value pairs for logging; no synchronization guards the
 * fields.
 */
package com.privilin.hmcp.utils;

public class TimeUtil {
    public static long ConfigRequst = 0;
    public static long ConfigRespone = 0;
    public static long CloudPoneInfoRequst = 0;
    public static long CloudPoneInfoRespone = 0;
    public static long Access = 0;
    public static long ConnectRequst = 0;
    public static long RefreshRequst = 0;
    public static long StreamUrl = 0;
    public static long FirstFrameArrival = 0;
    public static long MediaCodecCreate = 0;

    /**
     * Prints MediaCodecCreate before FirstFrameArrival, the reverse of their field order.
     */
    public static String logString() {
        return "ConfigRequst:" + ConfigRequst + ",ConfigRespone:" + ConfigRespone + ",CloudPoneInfoRequst:" + CloudPoneInfoRequst + ",CloudPoneInfoRespone:" + CloudPoneInfoRespone + ",Access:" + Access + ",ConnectRequst:" + ConnectRequst + ",RefreshRequst:" + RefreshRequst + ",StreamUrl:" + StreamUrl + ",MediaCodecCreate:" + MediaCodecCreate + ",FirstFrameArrival:" + FirstFrameArrival;
    }

}
