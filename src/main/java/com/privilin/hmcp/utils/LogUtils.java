/*
 * Wraps android.util.Log with level switches from Constants: IS_ERROR gates e, w, efmt and
 * printStackTrace, IS_INFO gates i, iUpload and ifmt, and IS_DEBUG gates d. Most tags get the
 * SDK_TAG prefix. The one-argument forms take their tag from the caller's source file name, and
 * most messages get a method-name and line-number prefix, both read from fixed stack depths. For
 * that reason each public method must reach those helpers through exactly the wrapper layers it
 * has now. iUpload also sends the tagged message to CountlyUtil.
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.countly.CountlyUtil;

import java.util.Locale;

/**
 * Log util
 */

public class LogUtils {

    private static final String SDK_TAG = "saas_sdk-";

    public static void e(Exception e) {
        // getFileNameInfo is evaluated here, one frame below the caller, which is the depth it
        // expects.
        e(getFileNameInfo(), "", e);
    }

    public static void e(String tag, Exception e) {
        e(tag, "", e);
    }

    public static void e(String tag, String msg) {
        if (Constants.IS_ERROR) {
            Log.e(SDK_TAG + tag, getLineInfo() + msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (Constants.IS_ERROR) {
            // No method and line prefix is added here. An empty or null msg is logged as "error",
            // alongside the exception's stack trace.
            Log.e(SDK_TAG + tag, TextUtils.isEmpty(msg) ? "error" : msg, e);
        }
    }

    /**
     * 不需要上传日志的info信息
     */
    public static void i(String msg) {
        i(getFileNameInfo(), msg);
    }

    /**
     * 不需要上传日志的info信息
     */
    public static void i(String tag, String msg) {
        if (Constants.IS_INFO) {
            Log.i(SDK_TAG + tag, getLineInfo() + msg);
        }
    }

    /**
     * 需要上传日志的info信息
     */
    public static void iUpload(String msg) {
        iUpload(getFileNameInfo(), msg);
    }

    /**
     * 需要上传日志的info信息
     */
    public static void iUpload(String tag, String msg) {
        // Formatted as "[tag] msg" and recorded before the IS_INFO check, so the upload happens
        // even when local info logging is off.
        String fmt = String.format("[%s] %s", tag, msg);
        CountlyUtil.recordErrorEvent(fmt);
        if (Constants.IS_INFO) {
            Log.i(SDK_TAG + tag, getLineInfo() + msg);
        }
    }

    public static void d(String msg) {
        d(getFileNameInfo(), msg);
    }

    public static void d(String tag, String msg) {
        if (Constants.IS_DEBUG) {
            Log.d(SDK_TAG + tag, getLineInfo() + msg);
        }
    }

    public static void w(String msg) {
        w(getFileNameInfo(), msg);
    }

    public static void w(String tag, String msg) {
        if (Constants.IS_ERROR) {
            Log.w(SDK_TAG + tag, getLineInfo() + msg);
        }
    }

    /**
     * 格式化输出的info信息
     */
    public static void ifmt(String fmt, Object... argvs) {
        ifmt(getFileNameInfo(), fmt, argvs);
    }

    /**
     * 格式化输出的info信息
     */
    public static void ifmt(String tag, String fmt, Object... argvs) {
        if (Constants.IS_INFO) {
            // Formats with Locale.US, so decimals use '.' whatever the device locale. The tag goes
            // to Log as given, without the SDK_TAG prefix.
            String msg = String.format(Locale.US, fmt, argvs);
            Log.i(tag, getLineInfo() + msg);
        }
    }

    /**
     * 格式化输出的Error信息
     */
    public static void efmt(String fmt, Object... argvs) {
        efmt(getFileNameInfo(), fmt, argvs);
    }

    /**
     * 格式化输出的Error信息
     */
    public static void efmt(String tag, String fmt, Object... argvs) {
        if (Constants.IS_ERROR) {
            // As in ifmt, formatting uses Locale.US and the tag is used without SDK_TAG.
            String msg = String.format(Locale.US, fmt, argvs);
            Log.e(tag, getLineInfo() + msg);
        }
    }

    public static void printStackTrace(final Throwable throwable) {
        if (Constants.IS_ERROR) {
            throwable.printStackTrace();
        }
    }

    /*** 日志所在文件信息 ***/
    private static String getFileNameInfo() {
        // Depth 4 assumes exactly one logging frame between the caller and here, for example
        // caller → i(msg) → getFileNameInfo. Adding another wrapper layer would shift it to the
        // wrong file. A shorter stack (a JVM lists no VMStack frame) takes its deepest frame.
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        return sts[Math.min(4, sts.length - 1)].getFileName();
    }

    /*** 将方法名与行号拼接 ***/
    private static String getLineInfo() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        // Index 4 is the frame that called the method which called getLineInfo; a shorter stack
        // takes its deepest frame.
        StackTraceElement ste = sts[Math.min(4, sts.length - 1)];
        final int line = ste.getLineNumber();
        return String.format("%s()%5s ", ste.getMethodName(), line);
    }
}
