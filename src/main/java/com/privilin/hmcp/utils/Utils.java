/*
 * Static helpers for logging and address checks. They give identity-based ids for objects,
 * readable socket dumps, URL-encoded stack traces, a main-thread test, loose IPv4 and IPv6 string
 * handling, and key removal from a map. Several of them catch exceptions and return a fixed marker
 * string or false instead of throwing, and the safe variants wrap the socket formatters this way.
 */
package com.privilin.hmcp.utils;

import android.os.Looper;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 通用功能类
 */
public class Utils {

    /**
     * Uses System.identityHashCode, so the id ignores any overridden hashCode and tells apart
     * equal but distinct objects; a null object gives the literal "null".
     */
    public static String objectId(Object obj) {
        try {
            return obj != null ? "" + System.identityHashCode(obj) : "null";
        } catch (Exception e) {
            return "Exception.null";
        }
    }

    /**
     * Each address that comes back null is printed as "NULL" rather than dereferenced; connected
     * and closed show the socket's current state.
     */
    public static String toSocketString(Socket s) {
        if (s == null) {
            return "NULL";
        }

        InetAddress localAddr = s.getLocalAddress();
        InetAddress inetAddr = s.getInetAddress();
        SocketAddress localSockAddr = s.getLocalSocketAddress();
        SocketAddress remotSockAddr = s.getRemoteSocketAddress();

        return String.format("--- Socket-%s: %s localAddr: %s, inetAddr: %s, localSockAddr: %s, remotSockAddr: %s, connected: %s, closed: %s ---",
                objectId(s), s.toString(),
                localAddr != null ? localAddr.toString() : "NULL",
                inetAddr != null ? inetAddr.toString() : "NULL",
                localSockAddr != null ? localSockAddr.toString() : "NULL",
                remotSockAddr != null ? remotSockAddr.toString() : "NULL",
                s.isConnected(), s.isClosed());
    }

    public static String toSocketString(String localIp, InetAddress inetAddr, SocketAddress remotSockAddr) {

        return String.format("---  localIp: %s, inetAddr: %s, remotSockAddr: %s,  ---", localIp != null ? localIp : "NULL",
                inetAddr != null ? inetAddr.toString() : "NULL",
                remotSockAddr != null ? remotSockAddr.toString() : "NULL");
    }

    /**
     * Any runtime exception from toSocketString is returned as the exception's text instead of
     * reaching the logging caller.
     */
    public static String safeToSocketString(Socket s) {
        String ret = "";
        try {
            ret = Utils.toSocketString(s);
        } catch (Exception e) {
            ret = e.toString();
        }
        return ret;
    }

    public static String safeToSocketString(String localIp, InetAddress inetAddr, SocketAddress remotSockAddr) {
        String ret = "";
        try {
            ret = Utils.toSocketString(localIp, inetAddr, remotSockAddr);
        } catch (Exception e) {
            ret = e.toString();
        }
        return ret;
    }

    /**
     * Joins the exception text and each stack frame with newlines, then URL-encodes the whole as
     * UTF-8 so the trace becomes one line; newlines turn into %0A and spaces into +. Any failure
     * while building it yields "BAD Exception".
     */
    public static String exceptionStackTrace(Exception e) {
        try {
            if (e == null) {
                return "Null Exception";
            }
            StringBuilder builder = new StringBuilder();
            builder.append(e.toString()).append("\n");
            if (e.getStackTrace() != null) {
                for (StackTraceElement s : e.getStackTrace()) {
                    builder.append(s.toString()).append("\n");
                }
            }
            return URLEncoder.encode(builder.toString(), "utf-8");
        } catch (Exception e2) {
            return "BAD Exception";
        }
    }

    /**
     * Compares the main Looper's thread with the calling thread; if the lookup throws, it prints
     * the trace and reports false.
     */
    public static boolean isInMainThread() {
        try {
            return Looper.getMainLooper().getThread() == Thread.currentThread();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 是否为ipv4地址，‘.’分隔的不带‘：’就是ipv4地址
     */
    public static boolean isIpv4Address(String ip) {
        try {
            return ip.split("\\.").length == 4 && !ip.contains(":");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 是否为ipv4地址，‘.’分隔的不带‘：’就是ipv4地址,但是可以不带port
     */
    public static boolean isIpv4AddressWithPort(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            return ip.split("\\.").length == 4 && (ip.split(":").length == 2 || !ip.contains(":"));
        }

        return false;
    }

    /**
     * 转换成ipv6的合法字符，用[]包裹
     */
    public static String getIpv6AddressStyle(String ip) {
        // Null or empty input is returned unchanged, so a bare "[]" is never produced.
        if (TextUtils.isEmpty(ip)) {
            return ip;
        }
        return "[" + ip + "]";
    }

    /**
     * 从map中删除key为指定字符串的对象
     */
    public static void removeFromMap(String key, Map<String, ?> map) {
        // The containsKey check means a null map or an absent key does nothing; the scan stops at
        // the first key equal to the argument.
        if (map != null && map.containsKey(key)) {
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                if (TextUtils.equals(key, item)) {
                    iterator.remove();
                    map.remove(key);
                    return;
                }
            }
        }
    }
}
