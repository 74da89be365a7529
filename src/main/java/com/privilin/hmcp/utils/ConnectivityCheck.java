/*
 * Runs a sampled network diagnostic against a host and port and reports each result through
 * LogUtils.iUpload. runCheck is the entry point and is gated by a percentage kept in static fields
 * that config sets. When the gate passes, it calls runCheckHost for the caller's target and, if
 * one is configured, for a second static target. Each runCheckHost call starts its own thread,
 * which builds an instance and walks _run's fixed sequence of DNS lookups, reachability probes and
 * TCP connects. Each step catches its own exceptions, so a failure is logged, the next step still
 * runs, and nothing reaches the caller.
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class ConnectivityCheck {
    private static final String TAG = "ConnectivityCheck";
    /**
     * Timeout in milliseconds for each TCP connect made by _doTcpConnect.
     */
    private static final int TCP_CONNECT_TIME_OUT = 10 * 1000;
    /**
     * Timeout in milliseconds passed to InetAddress.isReachable by each ping step.
     */
    private static final int PING_TIME_OUT = 5 * 1000;

    public static final int DEFAULT_CONN_CHECK_PORT = 443;
    public static final String DEFAULT_CONN_CHECK_HOST = "auth.service.example";

    /**
     * With this default of 0, runCheck stays disabled until config supplies a positive percentage.
     */
    public static final int DEFAULT_CONN_CHECK_GRAY_ENABLE_PERCENT = 0;

    /**
     * Second target and sampling rate, shared by all callers. config overwrites them and runCheck
     * reads them on every call.
     */
    private static String sgCheckHost = DEFAULT_CONN_CHECK_HOST;
    private static int sgCheckPort = DEFAULT_CONN_CHECK_PORT;
    private static int sgGreyEnablePercent = DEFAULT_CONN_CHECK_GRAY_ENABLE_PERCENT;

    /**
     * Target of one probe run, fixed at construction and used by every step and by toString.
     */
    private String mHost;
    private int mPort;

    private ConnectivityCheck(String checkHost,  int checkPort) {
        mHost = checkHost;
        mPort = checkPort;
    }


    /**
     * Runs in about the configured percentage of calls, because a draw in 0..99 from a time-seeded
     * Random must fall below it. A setting of 30 lets draws 0 to 29 through, and 100 or more
     * always runs. When sampled, the caller's target is probed first. The configured target
     * follows only if its host is non-empty and its port positive. Both probes run on background
     * threads, so this method returns right away.
     */
    public static void runCheck(String checkHost, int checkPort) {
        try {
            if (sgGreyEnablePercent <= 0) {
                LogUtils.ifmt(TAG, "runCheck not run for feature is disabled: %d", sgGreyEnablePercent);
                return;
            }
            int r = (new Random(System.currentTimeMillis())).nextInt(100);
            if (r >= sgGreyEnablePercent) {
                LogUtils.ifmt(TAG, "runCheck not run for random failed: %d", sgGreyEnablePercent);
                return;
            }
            runCheckHost(checkHost, checkPort);

            if (!TextUtils.isEmpty(sgCheckHost) && sgCheckPort > 0) {
                runCheckHost(sgCheckHost, sgCheckPort);
            }
        } catch (Exception ex) {
            LogUtils.iUpload(TAG, "runCheck got Exception: " + Utils.exceptionStackTrace(ex));
        }
    }

    /**
     * An empty host or a non-positive port is logged and dropped. Otherwise each call starts a new
     * thread with its own instance, so repeated calls probe concurrently.
     */
    public static void runCheckHost(final String checkHost, final int checkPort) {
        if (TextUtils.isEmpty(checkHost) || checkPort <= 0) {
            LogUtils.iUpload(TAG, String.format("runCheck got bad %s:%s", checkHost, checkPort));
            return;
        }

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new ConnectivityCheck(checkHost, checkPort)._run();
                        } catch (Exception ex) {
                            LogUtils.iUpload(TAG, "ConnectivityCheck->_run() got Exception: " + Utils.exceptionStackTrace(ex));
                        }
                    }
                }
        ).start();
    }

    /**
     * Stores the values without checking them. They are judged at use: a percentage of 0 or less
     * disables runCheck, and an empty host or non-positive port skips only the second target.
     */
    public static void config(String checkHost, int checkPort, int greyEnablePercent) {
        try {
            LogUtils.ifmt(TAG, "config set checkHost: %s, checkPort: %d, greyEnablePercent: %d", checkHost, checkPort, greyEnablePercent);

            sgCheckHost = checkHost;
            sgCheckPort = checkPort;
            sgGreyEnablePercent = greyEnablePercent;
        } catch (Exception ex) {
            LogUtils.iUpload(TAG, "config got Exception: " + Utils.exceptionStackTrace(ex));
        }
    }

    @Override
    public String toString() {
        // Used as the prefix of every log line of this instance, so lines from concurrent runs on
        // different threads can be told apart.
        return String.format(
                "[%s %s:%s]"
                , Utils.objectId(this)
                , mHost
                , mPort
                );
    }

    /**
     * Logs each getAllByName address followed by ';', the last one included, together with the
     * single getByName result, or "null" when that is absent.
     */
    private void _dumpAddrs(String callfrom, InetAddress[] addrs, InetAddress addr) {
        StringBuilder strBuffer = new StringBuilder();
        for (InetAddress a : addrs) {
            strBuffer.append(a.toString()).append(";");
        }
        LogUtils.iUpload(
                TAG
                , String.format("%s _dnsCheck %s.getAllByName: %s, getByName: %s", this, callfrom, strBuffer.toString(), addr != null ? addr.toString() : "null")
                );
    }

    /**
     * getAllByName is a static InetAddress method, so calling it through Inet4Address still
     * returns addresses of both families. The instanceof test picks the first IPv4 one. The result
     * is null when none resolves or when the lookup throws, after the exception is logged.
     */
    private InetAddress _getIpv4Address() {
        try {
            InetAddress[] addrs = Inet4Address.getAllByName(mHost);
            for (InetAddress addr : addrs) {
                if (addr instanceof Inet4Address) {
                    return addr;
                }
            }
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _getIpv4Address got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }

        return null;
    }

    /**
     * Same as the IPv4 lookup but keeps the first Inet6Address; null when the host has no IPv6
     * address.
     */
    private InetAddress _getIpv6Address() {
        try {
            InetAddress[] addrs = Inet6Address.getAllByName(mHost);
            for (InetAddress addr : addrs) {
                if (addr instanceof Inet6Address) {
                    return addr;
                }
            }
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _getIpv6Address got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }

        return null;
    }

    /**
     * Each lookup has its own try block, so a resolution failure in one is logged and the
     * remaining lookups still run. The results go only to the log and are never returned.
     */
    private void _dnsCheck() {
        LogUtils.iUpload(
                TAG
                , String.format("%s _dnsCheck start", this)
                );

        try {
            InetAddress[] addrs = InetAddress.getAllByName(mHost);
            InetAddress addr = InetAddress.getByName(mHost);
            _dumpAddrs("InetAddress", addrs, addr);
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _dnsCheck InetAddress got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }

        try {
            InetAddress[] addrs = Inet4Address.getAllByName(mHost);
            InetAddress addr = Inet4Address.getByName(mHost);
            _dumpAddrs("Inet4Address", addrs, addr);
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _dnsCheck Inet4Address got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }

        try {
            InetAddress[] addrs = Inet6Address.getAllByName(mHost);
            InetAddress addr = Inet6Address.getByName(mHost);
            _dumpAddrs("Inet6Address", addrs, addr);
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _dnsCheck Inet6Address got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }

        LogUtils.iUpload(
                TAG
                , String.format("%s _dnsCheck DONE", this)
                );
    }

    private void _pingUndefined() {
        LogUtils.iUpload(
                TAG
                , String.format("%s _pingUndefined start", this)
                );

        // ping with InetAddress.getByName() as an undefined address
        try {
            // getByName yields the resolver's first address of either family, so this probe covers
            // whichever family comes first. isReachable then waits up to PING_TIME_OUT.
            InetAddress addr = InetAddress.getByName(mHost);
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _pingUndefined got addr: %s", this, addr.toString())
                    );

            boolean ret = addr.isReachable(PING_TIME_OUT);
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _pingUndefined got addr: %s is %s", this, addr.toString(), ret ? "Reachable" : "NOT Reachable")
                    );
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _pingUndefined got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }
    }

    private void _pingIpv4() {
        LogUtils.iUpload(
                TAG
                , String.format("%s _pingIpv4 start", this)
                );

        // ping with Inet4Address.getAllByName()
        try {
            // When no IPv4 address resolves, addr is null and the NullPointerException from
            // addr.toString() lands in the catch below. The missing address is therefore logged as
            // an exception and no probe is sent.
            InetAddress addr = _getIpv4Address();
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _pingIpv4 got addr: %s", this, addr.toString())
                    );
            boolean ret = addr.isReachable(PING_TIME_OUT);
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _pingIpv4 got addr: %s is %s", this, addr.toString(), ret ? "Reachable" : "NOT Reachable")
                    );
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _pingIpv4 got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }
    }

    private void _pingIpv6() {
        LogUtils.iUpload(
                TAG
                , String.format("%s _pingIpv6 start", this)
                );

        // ping with Inet6Address.getAllByName()
        try {
            // A host without an IPv6 address ends here the same way, as a logged
            // NullPointerException with no probe sent.
            InetAddress addr = _getIpv6Address();
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _pingIpv6 got addr: %s", this, addr.toString())
                    );
            boolean ret = addr.isReachable(PING_TIME_OUT);
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _pingIpv6 got addr: %s is %s", this, addr.toString(), ret ? "Reachable" : "NOT Reachable")
                    );
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _pingIpv6 got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }
    }

    /**
     * This method owns sock: a null one is replaced by a plain Socket, and whichever socket was
     * used is closed in finally, with close errors ignored. connect either completes within
     * TCP_CONNECT_TIME_OUT or throws, so failures surface in the exception log. ip is a literal
     * address string, so building the InetSocketAddress parses it and does not look up the host
     * again.
     */
    private void _doTcpConnect(String callfrom, String ip, Socket sock) {
        LogUtils.iUpload(
                TAG
                , String.format("%s %s _doTcpConnect to %s start", this, callfrom, ip)
                );

        try {
            if (null == sock) {
                sock = new Socket();
            }
            LogUtils.iUpload(
                    TAG
                    , String.format("%s %s _doTcpConnect to %s create socket and start connect, %s", this, callfrom, ip, Utils.toSocketString(sock))
                    );

            sock.connect(
                    new InetSocketAddress(ip, mPort)
                    , TCP_CONNECT_TIME_OUT
                    );

            LogUtils.iUpload(
                    TAG
                    , String.format("%s %s _doTcpConnect to %s connect %s, is connect %s", this, callfrom, ip, Utils.toSocketString(sock), sock.isConnected() ? "SUCCEED" : "FAILED")
                    );
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s %s _doTcpConnect to %s, socket: %s, got Exception: %s", this, callfrom, ip, Utils.toSocketString(sock), Utils.exceptionStackTrace(ex))
                    );
        } finally {
            if (sock != null) {
                try {
                    sock.close();
                } catch (Exception ex) {}
            }
        }
    }

    private void _tcpConnectWithSSL() {
        LogUtils.iUpload(
                TAG
                , String.format("%s _tcpConnectWithSSL start", this)
                );

        try {
            // new InetSocketAddress resolves mHost here, and despite the variable name the address
            // may be of either family. If resolution fails, getAddress() returns null and the
            // resulting exception is logged with no connect attempted. An SSL socket does no
            // handshake on connect alone, so this step tests TCP reachability through the default
            // SSL socket factory.
            String ipv4 = new InetSocketAddress(mHost, mPort).getAddress().getHostAddress();
            Socket sock = SSLSocketFactory.getDefault().createSocket();

            _doTcpConnect("_tcpConnectWithSSL", ipv4, sock);
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _tcpConnectWithSSL got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }
    }

    private void _tcpConnectNormal() {
        LogUtils.iUpload(
                TAG
                , String.format("%s _tcpConnectWithSSL start", this)
                );

        try {
            // Same resolution and connect as the SSL step, but the socket comes from the plain
            // default SocketFactory.
            String ipv4 = new InetSocketAddress(mHost, mPort).getAddress().getHostAddress();
            Socket sock = SocketFactory.getDefault().createSocket();

            _doTcpConnect("_tcpConnectNormal", ipv4, sock);
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _tcpConnectWithSSL got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }
    }

    private void _tcpConnectIpV4() {
        LogUtils.iUpload(
                TAG
                , String.format("%s _tcpConnectIpV4 start", this)
                );

        try {
            // Connects to the first IPv4 address only. When none resolves, addr is null,
            // getHostAddress throws, and the exception is logged in place of a connect.
            InetAddress addr = _getIpv4Address();
            String ip = addr.getHostAddress();

            _doTcpConnect("_tcpConnectIpV4", ip, null);
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _tcpConnectIpV4 got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }
    }

    private void _tcpConnectIpV6() {
        LogUtils.iUpload(
                TAG
                , String.format("%s _tcpConnectIpV6 start", this)
                );

        try {
            // Same as the IPv4 connect, using the first IPv6 address; a host without one ends in
            // the logged exception.
            InetAddress addr = _getIpv6Address();
            String ip = addr.getHostAddress();

            _doTcpConnect("_tcpConnectIpV6", ip, null);
        } catch (Exception ex) {
            LogUtils.iUpload(
                    TAG
                    , String.format("%s _tcpConnectIpV6 got Exception: %s", this, Utils.exceptionStackTrace(ex))
                    );
        }
    }

    /**
     * Runs on the thread started by runCheckHost, strictly in order: DNS first, then three pings,
     * then four TCP connects. The steps are sequential, so a host that times out everywhere can
     * hold the thread for about 3 × 5 s + 4 × 10 s = 55 s, plus DNS time.
     */
    private void _run() {
        LogUtils.iUpload(
                TAG
                , String.format("%s run start", this)
                );

        _dnsCheck();

        _pingUndefined();
        _pingIpv4();
        _pingIpv6();

        _tcpConnectWithSSL();
        _tcpConnectNormal();
        _tcpConnectIpV4();
        _tcpConnectIpV6();

        LogUtils.iUpload(
                TAG
                , String.format("%s run DONE", this)
                );
    }
}
