/*
 * Keeps the WebSocket connections of one cloud session: access, instance input, screen ("ws
 * server"), upload and download, plus a transfer helper. Each socket lives in its own field, is
 * created on demand by its connect method and is dropped to null by its disconnect method. Each
 * connect method builds options (heartbeat interval and timeout count, TLS 1.2 on old Android),
 * stamps the socket with a timestamp tag and registers an anonymous handler. That handler forwards
 * open, close and message events to the caller's handler and, for the access and screen sockets,
 * to registered observers. The instance socket also runs an application-level ping loop on a
 * Handler; its pong replies give a round trip and a clock offset that can reschedule the loop.
 * Heartbeat settings are read only when a connect call builds its options, so setConfig must run
 * before connecting for them to apply.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ReportPingPong;
import com.privilin.hmcp.beans.WebSocketConfig;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.StringUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.interfaces.IWebSocketConnectionHandler;
import com.privilin.hmcp.websocket.types.WebSocketOptions;
import com.privilin.hmcp.widgets.HmcpVideoView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.haima.HmDataChannelDeviceSwitch;
import org.webrtc.haima.HmDataChannelManager;
import org.webrtc.haima.HmInput;

/**
 * A null socket field means the socket was never connected or was cut off by the caller. Connect
 * methods reuse a non-null field and build a new connection object only when it is null.
 */
public class WebSocketManager extends BaseManager implements IWebSocket {
    private static final String TAG = WebSocketManager.class.getSimpleName();
    /**
     * Round-trip threshold in milliseconds for instance pings; a pong slower than this also
     * records event "10033". Used when the configured delay is not positive.
     */
    private static final int PING_DEFAULT_DELAY = 100;
    /**
     * Default gap of 60 000 ms between PingTask runs in plain "ping:" mode, used when the
     * configured interval is not positive.
     */
    private static final int PING_DEFAULT_INTERVAL = 60 * 1000;
    /**
     * Fallback for mTraceDelay when setConfig or setPingIntervalAndDelayTime is given a
     * non-positive trace value.
     */
    private static final int TRACE_DEFAULT_DELAY = 300;
    private WebSocketConnection mAccessSocket;
    private WebSocketConnection mInstanceSocket;
    /**
     * The screen connection, created with the name "screen" and served by
     * connect2InstanceWsServer.
     */
    private WebSocketConnection mInstanceSocketWsServer;

    private WebSocketConnection mUploadSocket;
    private WebSocketConnection mDownloadSocket;
    private TransferHelper mTransferHelper;

    /**
     * When non-null, PingTask reschedules itself with mPing2Interval. When it is also initialised
     * successfully, the instance socket sends "ping2:" and the interval follows the measured round
     * trip.
     */
    private IntervalUtils intervalUtils;
    /**
     * Observers are keyed by their toString(), so adding the same observer twice keeps one entry.
     * The concurrent map lets callbacks iterate while observers are added or removed without a
     * ConcurrentModificationException.
     */
    private Map<String, WebSocketObserver> mAccessObservers = new ConcurrentHashMap<>();
    private Map<String, WebSocketObserver> mWsServerObservers = new ConcurrentHashMap<>();
    private PingTask mPingTask;
    /**
     * Default auto-ping interval and timeout for the access, instance and screen sockets, in the
     * unit WebSocketOptions uses. The screen socket always uses it, whatever setConfig was given.
     */
    public static final int PING_INTERVAL = 10;
    /**
     * Delay for the next PingTask run in plain mode; mPing2Interval replaces it whenever
     * intervalUtils is non-null.
     */
    private int mPingInterval = PING_DEFAULT_INTERVAL;
    private int mPing2Interval = PING_DEFAULT_INTERVAL;
    /**
     * Round-trip limit for recording event "10033", from setConfig's instance ping-pong cost or
     * setPingIntervalAndDelayTime.
     */
    private int mPingDelay = PING_DEFAULT_DELAY;
    private int mTraceDelay = TRACE_DEFAULT_DELAY;
    /**
     * Access-socket heartbeat settings, copied into WebSocketOptions each time connect2Access
     * runs.
     */
    private int mWebSocketHeartBeatInterval = PING_INTERVAL;
    private int mWebSocketHeartBeatTimeOutCountMax = PING_TIME_OUT_COUNT_MAX;
    /**
     * Instance-socket heartbeat settings, read only by connect2Instance.
     */
    private int mInputPingInterval = PING_INTERVAL;
    private int mInputPingTimeoutCountMax = PING_TIME_OUT_COUNT_MAX;
    public static final int PING_TIME_OUT_COUNT_MAX = 3;
    /**
     * Each "stop by user" flag is set by its disconnect method and cleared by its connect method.
     * Close callbacks check the flag so that a close the caller asked for is not reported as a
     * drop.
     */
    private boolean isInputStopByUser;
    private boolean isUploadStopByUser;
    private boolean isAccessStopByUser;
    private boolean isInputStopByUserWsServer;
    /**
     * Set on every access close and on a failed access ping, passed to onConnect at the next open,
     * and cleared once onDisconnect has been delivered.
     */
    private boolean isReconnect;
    private boolean isDownloadStopByUser;
    /**
     * Updated only by instance-socket text sends flagged as user operations, and only when that
     * socket was connected.
     */
    private long mLastUserOperationTimestamp;

    /**
     * Number of access reconnects that still report a stack trace. mAccessReconnectCount is only
     * ever incremented, so the limit covers the manager's whole lifetime.
     */
    public static final int ACCESS_RECONNECT_REPORT_COUNT_MAX = 5;
    private int mAccessReconnectCount = 0;

    /**
     * Selects the socket in the send, isConnect, observer and heartbeat methods. TYPE_TRANSFER
     * maps to the TransferHelper, not to a WebSocketConnection field.
     */
    public enum WebSocketType {
        TYPE_INSTANCE,
        TYPE_ACCESS,
        TYPE_INSTANCE_WS_SERVER,
        TYPE_UPLOAD,
        TYPE_DOWNLOAD,
        TYPE_TRANSFER
    }

    /**
     * With the debug frame-delay switch on, ping2 mode starts active with a fixed interval spec.
     * Otherwise only setPing2Interval can turn it on.
     */
    public WebSocketManager(Context context) {
        super(context);
        if (Constants.isDebugFrameDelay) {
            intervalUtils = new IntervalUtils("20,10;10,20;0,60");
        }
    }

    /**
     * Holds the config last passed to setConfig, or a default one when it was given null.
     */
    private WebSocketConfig mWebSocketConfig;

    /**
     * Unlike the other connect methods, this one does not check whether the socket is already
     * connected before calling connect. The close, message and heartbeat callbacks all read the
     * mAccessSocket field, so after disconnect2Access they see null.
     */
    @Override
    public void connect2Access(String url, final SimpleAccessConnectionHandler connectionHandler) {
        LogUtils.i(TAG, "========connect2Access========" + url);
        WebSocketOptions webSocketOptions = new WebSocketOptions();
        webSocketOptions.setAutoPingInterval(mWebSocketHeartBeatInterval);
        webSocketOptions.setAutoPingTimeout(mWebSocketHeartBeatInterval);
        webSocketOptions.setAutoPingTimeoutCountMax(mWebSocketHeartBeatTimeOutCountMax);
        setTLSEnabledProtocols(webSocketOptions);

        if (mAccessSocket == null) {
            mAccessSocket = new WebSocketConnection("access", mContext);
        }
        // The tag is a millisecond timestamp that goes into heartbeat event data, so records from
        // successive connections can be told apart.
        mAccessSocket.setTag(Long.toString(System.currentTimeMillis()));
        mAccessSocket.setReconnected(true);
        // Clears the ping/pong counters on HmcpVideoView; the SEND_PING_SUCCESS and
        // RECEIVE_PANG_SUCCESS branches below count them up again.
        HmcpVideoView.setPingPong(0, 0);
        // A fresh recorder per connect means isHeartBeatNormal reflects only this connection's
        // pings and pongs.
        accessHeartBeat = new WebSocketHeartBeatRecorder();
        // Cleared before connecting so that a drop during this session reports needReconnect as
        // true.
        isAccessStopByUser = false;
        try {
            mAccessSocket.connect(url, new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    LogUtils.d(TAG, "Ping-Debug mAccessSocket onOpen " +
                            " current thread==" + Thread.currentThread().getName());
                    LogUtils.i(TAG, "==onOpen  current thread==" + Thread.currentThread().getName());
                    if (connectionHandler != null) {
                        // isReconnect is true here when an earlier close or failed ping happened,
                        // which tells the caller this open is a reconnection.
                        connectionHandler.onConnect(isReconnect);
                    }
                    isAccessStopByUser = false;
                    if (mAccessObservers.isEmpty()) {
                        return;
                    }
                    for (Map.Entry<String, WebSocketObserver> entry : mAccessObservers.entrySet()) {
                        WebSocketObserver value = entry.getValue();
                        if (value != null)
                            value.onObserver(WebSocketType.TYPE_ACCESS, 1);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    LogUtils.i(TAG, "connectToAccessService=>onClose=code=>" + code + "=reason=>" + reason);
                    // Set before the code check, so even a close the caller requested marks the
                    // next open as a reconnect unless the else branch clears it.
                    isReconnect = true;
                    LogUtils.i(TAG, " == onClose current thread==" + Thread.currentThread().getName());
                    // Close code 3 takes the self-reconnect path: the socket reconnects on its
                    // own, and neither the caller's handler nor the observers hear of the close.
                    if (code == 3) {
                        LogUtils.d(TAG, "Ping-Debug mAccessSocket reconnecting !");
                        if (mAccessSocket != null) {
                            // 前 5 次重连上报调用栈, 之后只上报 true
                            String reconnectCountLogic = "true";
                            if (mAccessReconnectCount < ACCESS_RECONNECT_REPORT_COUNT_MAX) {
                                reconnectCountLogic = StringUtils.replaceSpecialStr(Log.getStackTraceString(new Throwable()));
                                mAccessReconnectCount++;
                            }
                            CountlyUtil.recordEvent("12303", reconnectCountLogic);
                            mAccessSocket.reconnect();
                        } else {
                            CountlyUtil.recordEvent("12303", "false");
                        }
                    } else {
                        if (connectionHandler != null) {
                            // This branch never sees code 3, so needReconnect is simply
                            // !isAccessStopByUser: true for a drop, false after disconnect2Access.
                            connectionHandler.onDisconnect(code, reason, code == 3 ? false : !isAccessStopByUser);
                            // isReconnect is cleared only when a handler received the disconnect;
                            // with a null handler it stays true.
                            isReconnect = false;
                        }
                        if (mAccessObservers.isEmpty()) {
                            return;
                        }
                        for (Map.Entry<String, WebSocketObserver> entry : mAccessObservers.entrySet()) {
                            WebSocketObserver value = entry.getValue();
                            if (value != null)
                                value.onObserver(WebSocketType.TYPE_ACCESS, 2);
                        }
                    }
                }

                @Override
                public void onMessage(String payload) {
                    LogUtils.i(TAG, "==onTextMessage  current thread==" + Thread.currentThread().getName());
                    // A payload carrying a "countly" field is recorded as an event and goes no
                    // further, to neither the handler nor the observers.
                    if (countlyMessage(WebSocketInstanceType.ACCESS, payload))
                        return;
                    if (connectionHandler != null) {
                        connectionHandler.onTextMessage(payload);
                    }
                    if (mAccessObservers.isEmpty()) {
                        return;
                    }
                    for (Map.Entry<String, WebSocketObserver> entry : mAccessObservers.entrySet()) {
                        WebSocketObserver value = entry.getValue();
                        if (value != null)
                            value.onMessage(WebSocketType.TYPE_ACCESS, payload);
                    }
                }

                @Override
                public void onHeartBeat(IWebSocketConnectionHandler.HeartBeatState state, String content) {
                    // A failed ping is only recorded and marks isReconnect. The socket is not
                    // closed here; its own timeout counting decides that.
                    if (state.equals(IWebSocketConnectionHandler.HeartBeatState.SEND_PING_FAIL)) {
                        LogUtils.d(TAG, "Ping-Debug mAccessSocket onHeartBeat SEND_PING_FAIL !");
                        if (mAccessSocket != null) {
                            boolean connected = mAccessSocket.isConnected();
                            CountlyUtil.recordEvent("13503", "tag:" + mAccessSocket.getTag() + ";mAccessSocket connected:" + connected);
                            isReconnect = true;
                        } else {
                            CountlyUtil.recordEvent("13503", "mAccessSocket is null");
                        }
                    } else if (state.equals(IWebSocketConnectionHandler.HeartBeatState.SEND_PING_SUCCESS)) {
                        CountlyUtil.recordEvent("14004", "tag:" + (mAccessSocket != null ? mAccessSocket.getTag() : "null") + ";" + "SEND_PING_SUCCESS");
                        HmcpVideoView.pingCountPlus1();
                        // Pings and pongs recorded here feed isHeartBeatNormal(TYPE_ACCESS) for
                        // the current connection's recorder.
                        accessHeartBeat.ping();
                    } else if (state.equals(IWebSocketConnectionHandler.HeartBeatState.RECEIVE_PANG_SUCCESS)) {
                        long pingPongCostTime = -1;
                        String tag = "null";
                        if (mAccessSocket != null) {
                            // getPingPongCostTime stays -1 in the record when the socket field was
                            // cleared before this callback ran.
                            pingPongCostTime = mAccessSocket.getPingPongCostTime();
                            tag = mAccessSocket.getTag();
                        }
                        String pingPongCostTimeLogic = "use time : " + pingPongCostTime;
                        CountlyUtil.recordEvent("14004", "tag:" + tag + ";" + "RECEIVE_PANG_SUCCESS " + pingPongCostTimeLogic);
                        HmcpVideoView.pongCountPlus1();
                        accessHeartBeat.pong();
                        if (connectionHandler != null) {
                            connectionHandler.onHeartBeatSuccess();
                        }
                    }
                }
            }, webSocketOptions);
        } catch (Exception e) {
            // A failing connect is only logged and recorded; the caller's handler gets no
            // callback, so it must not wait for onConnect or onDisconnect after an exception.
            e.printStackTrace();
            CountlyUtil.recordErrorEvent("WebSocketManager::connect2Access::" + Log.getStackTraceString(e));
            LogUtils.e(TAG, "connect2Access Exception" + e.getMessage() + ", accessUrl=" + url);
        }
    }

    /**
     * The instance input socket carries the application-level ping loop: it starts on open and
     * stops on close. Pong replies are parsed here for round-trip time and clock offset.
     */
    @Override
    public void connect2Instance(String url, final SimpleInstanceConnectionHandler connectionHandler) {
        LogUtils.i(TAG, "timeframe--========connectToInstance========" + url);
        LogUtils.i(TAG, "timeframe--========connectToInstance========AutoPingInterval = "
                + mInputPingInterval + "; AutoPingTimeout = " + mInputPingInterval + "; AutoPingTimeoutCountMax = " + mInputPingTimeoutCountMax);
        isInputStopByUser = false;
        WebSocketOptions webSocketOptions = new WebSocketOptions();
        webSocketOptions.setAutoPingInterval(mInputPingInterval);
        webSocketOptions.setAutoPingTimeout(mInputPingInterval);
        webSocketOptions.setAutoPingTimeoutCountMax(mInputPingTimeoutCountMax);
        setTLSEnabledProtocols(webSocketOptions);
        if (mInstanceSocket == null) {
            mInstanceSocket = new WebSocketConnection("input", mContext);
        }
        mInstanceSocket.setTag(Long.toString(System.currentTimeMillis()));
        mInstanceSocket.setReconnected(true);
        // An already connected socket is left as it is, so the connectionHandler passed this time
        // is never registered and the earlier one keeps receiving events. The tag set above is
        // still renewed.
        if (mInstanceSocket.isConnected()) return;
        try {
            // Every socket in this class except the access socket connects with the same single
            // subprotocol.
            String[] protocol = new String[1];
            protocol[0] = "privilin-cloud-protocol";
            LogUtils.e(WebSocketConnection.TAG, "start connect2Instance, Url=" + url);
            mInstanceSocket.connect(url, protocol, new WebSocketConnectionHandler() {

                @Override
                public void onOpen() {
                    LogUtils.i(TAG, "timeframe--connectToInstance=>onOpen");
                    // The loop starts only once the socket is open, so the first ping, posted with
                    // no delay, goes out on a connected socket.
                    startSendPing();
                    if (connectionHandler != null) {
                        connectionHandler.onConnect(false);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    LogUtils.i(TAG, "timeframe--connectToInstance=>onClose=code=>" + code + "=reason=>" + reason);
                    // Stopping before the handler is told keeps PingTask from sending on a closed
                    // socket while the caller reacts.
                    stopSendPing();
                    // needReconnect is always false for this socket, and closes after
                    // disconnect2Instance are not reported at all.
                    if (connectionHandler != null && !isInputStopByUser) {
                        connectionHandler.onDisconnect(code, reason, false);
                    }
                }

                @Override
                public void onMessage(String payload) {
                    LogUtils.i(TAG, "timeframe--connectToInstance=>onTextMessage==>" + payload);
                    if (!TextUtils.isEmpty(payload)) {
                        // Expected form is "pong2:" followed by at least four comma-separated
                        // fields: ping time, server time, stream start time (empty gives -1) and
                        // pong time. The round trip is pong time minus ping time, both taken from
                        // the message itself.
                        if (payload.startsWith("pong2:")) {
                            String[] pongMessages = payload.split(":");
                            if (pongMessages != null && pongMessages.length > 1) {
                                String[] timeMessage = pongMessages[1].split(",");
                                if (timeMessage != null && timeMessage.length > 3) {
                                    long pingTime = Long.valueOf(timeMessage[0]);
                                    long serverTime = Long.valueOf(timeMessage[1]);
                                    String screenStreamStartTimeStr = timeMessage[2];
                                    long screenStreamStartTime = !TextUtils.isEmpty(screenStreamStartTimeStr) ?
                                            Long.valueOf(screenStreamStartTimeStr) : -1;
                                    long pongTime = Long.valueOf(timeMessage[3]);
                                    long pingpongTime = pongTime - pingTime;

                                    // For RTC streams no offset is computed: the handler gets
                                    // offset 0 with the round trip, and the interval still adapts
                                    // to the round trip.
                                    if (HmcpManager.getInstance().isRtcStream())  {
                                        if (!isClockDiffSuccess) {
                                            LogUtils.d(TAG, "==clockDiffTime first time connectionHandler is null?" + (connectionHandler == null));
                                            isClockDiffSuccess = true;
                                            connectionHandler.onFirstDiffClockSuccess(0);
                                        }
                                        changeSendPingIntervalByPingpongTime(pingpongTime);
                                        connectionHandler.onClockDiffChange(0, (int) pingpongTime);
                                        LogUtils.e("RTC:", ">:clockDiffTime " + clockDiffTime);
                                    } else if (pingpongTime > 0 && pingpongTime < 10000 && screenStreamStartTime > 0) {
                                        // 误差消除, 根据上次最大流畅时间 与 服务器校准时间比较 来决定以哪个为准
                                        if (pingpongTime < FrameNetDelayInfo.getInstance().getPingPongTime() || FrameNetDelayInfo.getInstance().getPingPongTime() == 0 ||
                                                FrameNetDelayInfo.getInstance().getScreenStreamStartTime() != screenStreamStartTime
                                                || FrameNetDelayInfo.getInstance().isResetDiffTime()) {
                                            // The offset assumes the server time was taken halfway
                                            // through the round trip. Example: ping 1000, server
                                            // 5050, stream start 4000, pong 1040 gives a 40 ms
                                            // round trip and an offset of 5050 − 4000 − 1020 = 30.
                                            // It is recomputed only for a better round trip, a new
                                            // stream start or a requested reset.
                                            clockDiffTime = serverTime - screenStreamStartTime - (pingTime + pongTime) / 2;
                                            FrameNetDelayInfo.getInstance().setDiffTime(clockDiffTime, (int) pingpongTime, screenStreamStartTime);
                                            changeSendPingIntervalByPingpongTime(pingpongTime);
                                            LogUtils.e("IJKMEDIA:", ">:clockDiffTime " + clockDiffTime);
                                        }
                                        // The first success after each sendPing2 reports the
                                        // offset stored in FrameNetDelayInfo, which may come from
                                        // an earlier, faster exchange rather than this message.
                                        if (!isClockDiffSuccess) {
                                            isClockDiffSuccess = true;
                                            connectionHandler.onFirstDiffClockSuccess(FrameNetDelayInfo.getInstance().getClockDiffTime());
                                        }
                                    } else {
                                        // Reached when the round trip is not between 0 and 10000
                                        // ms exclusive, or the stream start is not positive; the
                                        // stored offset is then left unchanged.
                                        LogUtils.e(TAG, "clock diff error pingTime" + pingTime + " pongTime :" + pongTime);
                                    }

                                    // Both RTC and non-RTC pong2 replies record their round trip.
                                    // Here "10033" needs a round trip strictly greater than
                                    // mPingDelay, while the plain pong path below also counts
                                    // equality.
                                    String jsonString = JsonUtil.toJsonString(new ReportPingPong(pingpongTime + ""));
                                    CountlyUtil.recordEvent("10050", jsonString);
                                    if (pingpongTime > mPingDelay) {
                                        CountlyUtil.recordEvent("10033", "" + pingpongTime);
                                    }
                                }
                            }
                        } else if (payload.startsWith("pong:")) {
                            // A plain "pong:<millis>" echoes the sendPingTime of the latest ping.
                            // An echo that does not match is dropped, so a late reply to an older
                            // ping gives no lag. Example: sent at 1000 and answered at 1085 gives
                            // a lag of 85.
                            long currentTimeMillis = System.currentTimeMillis();
                            String[] res = payload.split(":");
                            if (res != null && res.length > 1) {
                                long echoedPingTime = Long.valueOf(res[1]);
                                if (echoedPingTime != sendPingTime) {
                                    LogUtils.e(TAG, "sendPingTime = " + sendPingTime + " Pong contain sendPingTime : " + echoedPingTime);
                                    return;
                                }
                                long lagTime = currentTimeMillis - echoedPingTime;
                                LogUtils.i(TAG, "connectToInstance=>onTextMessage==lagTime===>" + lagTime);
                                CountlyUtil.recordEvent("10050", "" + lagTime);

                                if (lagTime >= mPingDelay) {
                                    CountlyUtil.recordEvent("10033", "" + lagTime);
                                }
                            }

                        } else {
                            // Anything that is neither pong kind is checked for countly data first
                            // and only then passed to the caller's handler; the instance socket
                            // has no observers.
                            if (countlyMessage(WebSocketInstanceType.INPUT, payload))
                                return;
                            if (connectionHandler != null) {
                                connectionHandler.onTextMessage(payload);
                            }
                        }
                    }
                }
            }, webSocketOptions, null);

        } catch (Exception e) {
            // As in connect2Access, a failed connect gives the caller's handler no callback.
            LogUtils.e(TAG, e.getMessage());

            CountlyUtil.recordErrorEvent("timeframe--WebSocketManager::connect2Instance::" + Log.getStackTraceString(e));
        }
    }

    /**
     * The screen socket always uses the fixed default heartbeat values, not the ones from
     * setConfig. Its open, close and message events go to both the handler and the screen
     * observers.
     */
    @Override
    public void connect2InstanceWsServer(String url, final SimpleInstanceConnectionHandler connectionHandler) {
        LogUtils.i(TAG, "timeframe--========connect2InstanceWsServer========" + url);
        isInputStopByUserWsServer = false;

        WebSocketOptions wsServerWebSocketOptions = new WebSocketOptions();
        wsServerWebSocketOptions.setAutoPingInterval(PING_INTERVAL);
        wsServerWebSocketOptions.setAutoPingTimeout(PING_INTERVAL);
        wsServerWebSocketOptions.setAutoPingTimeoutCountMax(PING_TIME_OUT_COUNT_MAX);
        setTLSEnabledProtocols(wsServerWebSocketOptions);


        if (mInstanceSocketWsServer == null) {
            mInstanceSocketWsServer = new WebSocketConnection("screen", mContext);
        }
        mInstanceSocketWsServer.setTag(Long.toString(System.currentTimeMillis()));
        mInstanceSocketWsServer.setReconnected(true);
        // Returning before the recorder is replaced keeps the ping and pong counts of the live
        // connection intact.
        if (mInstanceSocketWsServer.isConnected()) {
            Log.e(TAG, "connect2InstanceWsServer already connect：" + url);
            return;
        }
        // A fresh recorder per real connect attempt means
        // isHeartBeatNormal(TYPE_INSTANCE_WS_SERVER) reflects only this connection.
        wsServerHeartBeat = new WebSocketHeartBeatRecorder();
        try {
            String[] protocol = new String[1];
            protocol[0] = "privilin-cloud-protocol";
            mInstanceSocketWsServer.connect(url, protocol, new WebSocketConnectionHandler() {

                @Override
                public void onOpen() {
                    LogUtils.i(TAG, "timeframe--connect2InstanceWsServer=>onOpen");
                    if (connectionHandler != null) {
                        connectionHandler.onConnect(false);
                    }

                    if (mWsServerObservers.isEmpty()) {
                        return;
                    }
                    for (Map.Entry<String, WebSocketObserver> entry : mWsServerObservers.entrySet()) {
                        WebSocketObserver value = entry.getValue();
                        if (value != null)
                            value.onObserver(WebSocketType.TYPE_INSTANCE_WS_SERVER, 1);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    LogUtils.i(TAG, " timeframe--connectWsServer connect2InstanceWsServer=>onClose=code=>" + code + "=reason=>" + reason + " isInputStopByUserWsServer = " + isInputStopByUserWsServer);
                    // Closes after disconnect2InstanceWsServer are hidden from the handler but
                    // still reach the observers with state 2.
                    if (connectionHandler != null && !isInputStopByUserWsServer) {
                        connectionHandler.onDisconnect(code, reason, false);
                    }

                    if (mWsServerObservers.isEmpty()) {
                        return;
                    }
                    for (Map.Entry<String, WebSocketObserver> entry : mWsServerObservers.entrySet()) {
                        WebSocketObserver value = entry.getValue();
                        if (value != null)
                            value.onObserver(WebSocketType.TYPE_INSTANCE_WS_SERVER, 2);
                    }
                }

                @Override
                public void onMessage(String payload) {
                    LogUtils.i(TAG, " timeframe--connectWsServer connect2InstanceWsServer=>onMessage=" + payload);
                    if (countlyMessage(WebSocketInstanceType.SCREEN, payload))
                        return;
                    if (connectionHandler != null) {
                        connectionHandler.onTextMessage(payload);
                    }

                    if (mWsServerObservers.isEmpty()) {
                        return;
                    }
                    for (Map.Entry<String, WebSocketObserver> entry : mWsServerObservers.entrySet()) {
                        WebSocketObserver value = entry.getValue();
                        if (value != null)
                            value.onMessage(WebSocketType.TYPE_INSTANCE_WS_SERVER, payload);
                    }
                }

                @Override
                public void onPing() {
                    LogUtils.i(TAG, "ws-server onPing");
                }

                // Only a payload-free pong is counted in the recorder; the payload variants and
                // incoming pings are just logged.
                @Override
                public void onPong() {
                    LogUtils.i(TAG, "ws-server onPong");
                    wsServerHeartBeat.pong();
                }

                @Override
                public void onPing(byte[] payload) {
                    LogUtils.i(TAG, "ws-server onPing::payload");
                }

                @Override
                public void onPong(byte[] payload) {
                    LogUtils.i(TAG, "ws-server onPong::payload");
                }

                @Override
                public void onHeartBeat(IWebSocketConnectionHandler.HeartBeatState state, String content) {
                    // Every successful ping send is paired against the pongs counted in onPong.
                    if (state == IWebSocketConnectionHandler.HeartBeatState.SEND_PING_SUCCESS) {
                        LogUtils.i(TAG, "ws-server send ping");
                        wsServerHeartBeat.ping();
                    }
                }
            }, wsServerWebSocketOptions, null);
        } catch (WebSocketException e) {
            e.printStackTrace();
            CountlyUtil.recordErrorEvent("timeframe--WebSocketManager::connect2InstanceWsServer::" + Log.getStackTraceString(e));
        }
    }

    /**
     * Upload and download sockets set no heartbeat options, only TLS, and they report no observer
     * events.
     */
    @Override
    public void connect2Upload(final String url, final SimpleTransmissionConnectionHandler uploadHandler) {
        LogUtils.i(TAG, "========connect2Upload========" + url);
        isUploadStopByUser = false;

        WebSocketOptions uploadSocketOptions = new WebSocketOptions();
        setTLSEnabledProtocols(uploadSocketOptions);

        if (mUploadSocket == null) {
            mUploadSocket = new WebSocketConnection("upload", mContext);
        }
        mUploadSocket.setTag(Long.toString(System.currentTimeMillis()));
        // An already connected socket keeps its earlier handler; uploadHandler is not registered.
        if (mUploadSocket.isConnected()) return;
        // The close of a socket cut off before this connect arrives late; it must not count as a drop of the new one.
        final WebSocketConnection socket = mUploadSocket;
        try {
            String[] protocol = new String[1];
            protocol[0] = "privilin-cloud-protocol";
            mUploadSocket.connect(url, protocol, new WebSocketConnectionHandler() {

                @Override
                public void onOpen() {
                    LogUtils.i(TAG, "connect2Upload=>onOpen");
                    if (uploadHandler != null) {
                        uploadHandler.onConnect(false);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    LogUtils.i(TAG, " connect2Upload onClose=code=>" + code + "=reason=>" + reason + " isUploadStopByUser = " + isUploadStopByUser);
                    // After disconnect2Upload the field is null, so this identity check also holds
                    // back the close of a socket the caller cut off.
                    if (uploadHandler != null && !isUploadStopByUser && socket == mUploadSocket) {
                        uploadHandler.onDisconnect(code, reason, false);
                    }
                }

                @Override
                public void onMessage(byte[] payload, boolean isBinary) {
                    // Incoming messages are filtered only by the stop flag, not by socket
                    // identity, so once a new connect clears the flag, a late message from an old
                    // socket can still arrive.
                    if (uploadHandler != null && !isUploadStopByUser) {
                        uploadHandler.onMessage(payload, isBinary);
                    }
                }

                @Override
                public void onMessage(String payload) {
                    if (uploadHandler != null && !isUploadStopByUser) {
                        uploadHandler.onMessage(payload);
                    }
                }

            }, uploadSocketOptions, null);
        } catch (WebSocketException e) {
            e.printStackTrace();
            CountlyUtil.recordErrorEvent("WebSocketManager::connect2Upload::" + Log.getStackTraceString(e));
        }
    }

    /**
     * Mirrors connect2Upload for the download socket, with its own stop flag and identity check.
     */
    @Override
    public void connect2Download(final String url, final SimpleTransmissionConnectionHandler downloadHandler) {
        LogUtils.i(TAG, "========connect2Download========" + url);
        isDownloadStopByUser = false;
        WebSocketOptions downloadSocketOptions = new WebSocketOptions();
        setTLSEnabledProtocols(downloadSocketOptions);

        if (mDownloadSocket == null) {
            mDownloadSocket = new WebSocketConnection("download", mContext);
        }
        mDownloadSocket.setTag(Long.toString(System.currentTimeMillis()));
        if (mDownloadSocket.isConnected()) return;
        // The close of a socket cut off before this connect arrives late; it must not count as a drop of the new one.
        final WebSocketConnection socket = mDownloadSocket;
        try {
            String[] protocol = new String[1];
            protocol[0] = "privilin-cloud-protocol";
            mDownloadSocket.connect(url, protocol, new WebSocketConnectionHandler() {

                @Override
                public void onOpen() {
                    LogUtils.i(TAG, "connect2Download=>onOpen");
                    if (downloadHandler != null) {
                        downloadHandler.onConnect(false);
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    LogUtils.i(TAG, " connect2Download onClose=code=>" + code + "=reason=>" + reason + " isDownloadStopByUser = " + isDownloadStopByUser);
                    // A socket replaced or cut off before its close arrives no longer matches the
                    // field, so its close is not reported.
                    if (downloadHandler != null && !isDownloadStopByUser && socket == mDownloadSocket) {
                        downloadHandler.onDisconnect(code, reason, false);
                    }
                }

                @Override
                public void onMessage(byte[] payload, boolean isBinary) {
                    if (downloadHandler != null && !isDownloadStopByUser) {
                        downloadHandler.onMessage(payload, isBinary);
                    }
                }

                @Override
                public void onMessage(String payload) {
                    if (downloadHandler != null && !isDownloadStopByUser) {
                        downloadHandler.onMessage(payload);
                    }
                }
            }, downloadSocketOptions, null);
        } catch (WebSocketException e) {
            e.printStackTrace();
            CountlyUtil.recordErrorEvent("WebSocketManager::connect2Download::" + Log.getStackTraceString(e));
        }
    }

    private WebSocketHeartBeatRecorder wsServerHeartBeat;
    private WebSocketHeartBeatRecorder accessHeartBeat;

    /**
     * Does nothing unless ping2 mode is initialised. It clears the local offset and first-success
     * flag, so the next pong2 reports onFirstDiffClockSuccess again. It sends through the data
     * channel when the RTC stream has one enabled, and otherwise on the instance socket without
     * touching the user-operation timestamp.
     */
    public void sendPing2() {
        if (intervalUtils == null || !intervalUtils.isInitSuccess()) return;
        isClockDiffSuccess = false;
        clockDiffTime = 0;
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmInput != null) {
                hmInput.send("ping2:", false);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
            }
        } else {
            sendTextMessage(WebSocketType.TYPE_INSTANCE, "ping2:", false);
        }
    }

    private long clockDiffTime = 0;
    /**
     * Time of the latest plain ping, used to match the pong that echoes it; -1 until a ping is
     * sent.
     */
    private long sendPingTime = -1L;
    private boolean isClockDiffSuccess = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this manager, so
     * PingTask always runs on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Posts a new task with zero delay; the task reposts itself after each run until stopSendPing
     * removes it.
     */
    public void startSendPing() {
        LogUtils.i(TAG, "===startSendPing===");
        if (mHandler != null) {
            mPingTask = new PingTask();
            mHandler.postDelayed(mPingTask, 0);
        }
    }

    /**
     * Removing the pending run and clearing the field makes a second call do nothing.
     */
    public void stopSendPing() {
        LogUtils.i(TAG, "===stopSendPing===");
        if (mHandler != null && mPingTask != null) {
            mHandler.removeCallbacks(mPingTask);
            mPingTask = null;
        }
    }

    /**
     * Each run sends one ping. With an RTC data channel enabled it always sends "ping:<time>" over
     * that channel. Otherwise it sends "ping2:" on the instance socket in ping2 mode, or
     * "ping:<time>" in plain mode. sendPingTime is stored before a plain ping goes out, so the
     * pong check matches it.
     */
    private class PingTask implements Runnable {

        @Override
        public void run() {

            if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                sendPingTime = System.currentTimeMillis();
                if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                    HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                    if (hmInput != null) {
                        hmInput.send("ping:" + sendPingTime, false);
                    } else {
                        LogUtils.i(TAG, "DataChannel Input==send failed");
                    }
                }
            } else {
                if (intervalUtils != null && intervalUtils.isInitSuccess()) {
                    if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                        HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                        if (hmInput != null) {
                            hmInput.send("ping2:", false);
                        } else {
                            LogUtils.i(TAG, "DataChannel Input==send failed");
                        }
                    } else {
                        sendTextMessage(WebSocketType.TYPE_INSTANCE, "ping2:", false);
                    }
                } else {
                    sendPingTime = System.currentTimeMillis();
                    if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                        HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                        if (hmInput != null) {
                            hmInput.send("ping:" + sendPingTime, false);
                        } else {
                            LogUtils.i(TAG, "DataChannel Input==send failed");
                        }
                    } else {
                        sendTextMessage(WebSocketType.TYPE_INSTANCE, "ping:" + sendPingTime, false);
                    }
                }
            }

            if (mHandler != null) {
                // The choice depends only on intervalUtils being non-null, not on whether its spec
                // initialised.
                mHandler.postDelayed(this, intervalUtils != null ? mPing2Interval : mPingInterval);
            }
        }

    }

    /**
     * Maps the round trip to an interval through intervalUtils and reschedules only when the
     * interval changes. Steady round trips therefore never push the next ping back. On a change,
     * the pending task is replaced by one that waits the new interval.
     */
    private void changeSendPingIntervalByPingpongTime(long pingpongTime) {
        if (intervalUtils != null) {
            int intervalTime = intervalUtils.getIntervalTimeByUseTime(pingpongTime);
            if (intervalTime != mPing2Interval) {
                mPing2Interval = intervalTime;
                LogUtils.d(TAG, "pingpongTime : " + pingpongTime + " changeSendPingIntervalByPingpongTime : " + mPing2Interval);
                if (mHandler != null) {
                    mHandler.removeCallbacks(mPingTask);
                    mPingTask = new PingTask();
                    mHandler.postDelayed(mPingTask, mPing2Interval);
                }
            }
        }

    }

    /**
     * Defaults isUserOperation to true, so instance sends through this overload update the
     * last-operation time.
     */
    @Override
    public void sendTextMessage(WebSocketType socketType, String msg) {
        this.sendTextMessage(socketType, msg, true);
    }

    /**
     * Each type is checked separately and at most one branch matches. Transfer and access failures
     * are reported to mPlayerListener as errors; the other socket types only log. Sending to a
     * closed socket is never retried.
     */
    @Override
    public void sendTextMessage(WebSocketType socketType, String msg, boolean isUserOperation) {
        if (socketType == WebSocketType.TYPE_TRANSFER) {
            if (mTransferHelper != null && mTransferHelper.isConnected()) {
                mTransferHelper.sendMessage(msg);
            } else {
                if (mPlayerListener != null) {
                    mPlayerListener.onError(ErrorType.OTHER, "mTransferHelper connection error");
                }
            }
        }
        if (socketType == WebSocketType.TYPE_ACCESS) {
            if (mAccessSocket != null && mAccessSocket.isConnected()) {
                mAccessSocket.sendMessage(msg);
            } else {
                if (mPlayerListener != null) {
                    mPlayerListener.onError(ErrorType.OTHER, "mAccessSocket connection error");
                }
            }
        }
        if (socketType == WebSocketType.TYPE_INSTANCE) {
            if (mInstanceSocket != null && mInstanceSocket.isConnected()) {
                LogUtils.i(TAG, "sendTextMessage==send success:  " + msg);
                if (isUserOperation) {
                    setLastUserOperationTimestamp(System.currentTimeMillis());
                }
                mInstanceSocket.sendMessage(msg);
            } else {
                LogUtils.i(TAG, "mInstanceSocket==send failed");
            }
        }
        if (socketType == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
            if (mInstanceSocketWsServer != null && mInstanceSocketWsServer.isConnected()) {
                LogUtils.i(TAG, "ws server sendTextMessage==send success:  " + msg);
                mInstanceSocketWsServer.sendMessage(msg);
            } else {
                LogUtils.i(TAG, "mInstanceSocketWsServer==send failed");
            }
        }

        if (socketType == WebSocketType.TYPE_UPLOAD) {
            if (mUploadSocket != null && mUploadSocket.isConnected()) {
                LogUtils.i(TAG, "upload sendTextMessage==send success:  " + msg);
                mUploadSocket.sendMessage(msg);
            } else {
                LogUtils.i(TAG, "mUploadSocket==send failed");
            }
        }

        if (socketType == WebSocketType.TYPE_DOWNLOAD) {
            if (mDownloadSocket != null && mDownloadSocket.isConnected()) {
                LogUtils.i(TAG, "download sendTextMessage==send success:  " + msg);
                mDownloadSocket.sendMessage(msg);
            } else {
                LogUtils.i(TAG, "mDownloadSocket==send failed");
            }
        }
    }

    /**
     * Binary frames are sent only on the screen, upload and download sockets; any other type is
     * silently ignored.
     */
    @Override
    public void sendBinaryMessage(WebSocketType socketType, byte[] payload) {
        if (socketType == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
            if (mInstanceSocketWsServer != null && mInstanceSocketWsServer.isConnected()) {
                LogUtils.i(TAG, "sendBinaryMessage==send success:  " + payload.length);
                mInstanceSocketWsServer.sendMessage(payload, true);
            } else {
                LogUtils.i(TAG, "mInstanceSocketWsServer==send failed");
            }
        } else if (socketType == WebSocketType.TYPE_UPLOAD) {
            if (mUploadSocket != null && mUploadSocket.isConnected()) {
                mUploadSocket.sendMessage(payload, true);
            } else {
                LogUtils.i(TAG, "mUploadSocket==send failed");
            }
        } else if (socketType == WebSocketType.TYPE_DOWNLOAD) {
            if (mDownloadSocket != null && mDownloadSocket.isConnected()) {
                mDownloadSocket.sendMessage(payload, true);
            } else {
                LogUtils.i(TAG, "mDownloadSocket==send failed");
            }
        }

    }
    /**
     * Closes every socket and the transfer helper; each step sets its stop flag, so none of these
     * closes is reported as a drop.
     */
    @Override
    public void disconnect() {
        LogUtils.i(TAG, "=== connectWsServer disconnect() ===");
        disconnect2Access();
        disconnect2Instance();
        disconnect2InstanceWsServer();
        disconnect2Upload();
        disconnect2Download();
        disconnect2Transfer();
    }

    /**
     * The flag is set and the ping loop stopped before cutOff, so a close arriving from cutOff is
     * neither reported nor pinged on. Nulling the field makes the next connect build a fresh
     * connection object.
     */
    @Override
    public void disconnect2Instance() {
        LogUtils.i(TAG, "===disconnect2Instance===");
        isInputStopByUser = true;
        stopSendPing();
        if (mInstanceSocket != null) {
            mInstanceSocket.cutOff();
            LogUtils.i(TAG, "===mInstanceSocket  disconnect===");
            mInstanceSocket = null;
        }
    }

    /**
     * Same pattern as disconnect2Instance for the screen socket; its observers are still told of
     * the close.
     */
    @Override
    public void disconnect2InstanceWsServer() {
        LogUtils.i(TAG, "=== connectWsServer disconnect2InstanceWsServer=== " + mInstanceSocketWsServer);
        isInputStopByUserWsServer = true;
        if (mInstanceSocketWsServer != null) {
            mInstanceSocketWsServer.cutOff();
            LogUtils.i(TAG, "=== connectWsServer mInstanceSocket  disconnect===");
            mInstanceSocketWsServer = null;
        }
    }

    /**
     * Also resets the ping/pong display counters that connect2Access resets at the start.
     */
    @Override
    public void disconnect2Access() {
        LogUtils.i(TAG, "===disconnect2Access===");
        HmcpVideoView.setPingPong(0, 0);
        isAccessStopByUser = true;
        if (mAccessSocket != null) {
            mAccessSocket.cutOff();
            LogUtils.i(TAG, "===mAccessSocket  disconnect===");
            mAccessSocket = null;
        }
    }

    @Override
    public void disconnect2Upload() {
        // Setting the flag first also stops further message delivery to the upload handler.
        isUploadStopByUser = true;
        if (mUploadSocket != null) {
            mUploadSocket.cutOff();
            LogUtils.i(TAG, "===mUploadSocket  disconnect===");
            mUploadSocket = null;
        }
    }

    @Override
    public void disconnect2Download() {
        isDownloadStopByUser = true;
        if (mDownloadSocket != null) {
            mDownloadSocket.cutOff();
            LogUtils.i(TAG, "===mDownloadSocket  disconnect===");
            mDownloadSocket = null;
        }
    }


    /**
     * Stores the helper even when it is null, which makes later transfer sends report an error and
     * isConnect(TYPE_TRANSFER) return false.
     */
    @Override
    public void connect2Transfer(String url, TransferHelper transferHelper) {
        LogUtils.d(TAG, " Transfer connect2Transfer  url =" + url);
        mTransferHelper = transferHelper;
        if (mTransferHelper != null) {
            transferHelper.setWsUri(url);
            mTransferHelper.connectInternal();
        }
    }

    /**
     * The helper is kept after disconnecting, so isConnect(TYPE_TRANSFER) goes on asking it rather
     * than returning false by default.
     */
    @Override
    public void disconnect2Transfer() {
        if (mTransferHelper != null) {
            LogUtils.i(TAG, "===mTransferHelper  disconnect===");
            mTransferHelper.innerDisconnect();
        }
    }

    /**
     * Returns false for a null socket field or a type with no branch.
     */
    @Override
    public boolean isConnect(WebSocketType type) {
        if (type == WebSocketType.TYPE_ACCESS) {
            if (mAccessSocket != null) {
                return mAccessSocket.isConnected();
            }
        } else if (type == WebSocketType.TYPE_INSTANCE) {
            if (mInstanceSocket != null) {
                return mInstanceSocket.isConnected();
            }
        } else if (type == WebSocketType.TYPE_UPLOAD) {
            if (mUploadSocket != null) {
                return mUploadSocket.isConnected();
            }
        } else if (type == WebSocketType.TYPE_DOWNLOAD) {
            if (mDownloadSocket != null) {
                return mDownloadSocket.isConnected();
            }
        } else if (type == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
            if (mInstanceSocketWsServer != null) {
                return mInstanceSocketWsServer.isConnected();
            }
        } else if (type == WebSocketType.TYPE_TRANSFER) {
            if (mTransferHelper != null) {
                return mTransferHelper.isConnected();
            }
        }
        return false;
    }

    /**
     * Each non-positive argument falls back to its default. The new interval takes effect from the
     * next PingTask reschedule.
     */
    @Override
    public void setPingIntervalAndDelayTime(int interval, int delay, int traceDelay) {
        LogUtils.i(TAG, "===setPingIntervalAndDelayTime===" + "interval==" + interval + "==delay==" + delay + "==trace==" + traceDelay);
        mPingInterval = interval <= 0 ? PING_DEFAULT_INTERVAL : interval;
        mPingDelay = delay <= 0 ? PING_DEFAULT_DELAY : delay;
        mTraceDelay = traceDelay <= 0 ? TRACE_DEFAULT_DELAY : traceDelay;
    }

    /**
     * A null config is replaced by a default one. Each value read from the config falls back to
     * its default when not positive, and the plain ping interval is taken from the config's ping2
     * interval. The access and input heartbeat values take effect only at the next connect.
     */
    @Override
    public void setConfig(WebSocketConfig webSocketConfig) {
        if (webSocketConfig == null) {
            mWebSocketConfig = new WebSocketConfig();
        } else {
            mWebSocketConfig = new WebSocketConfig(webSocketConfig);
        }
        int interval = mWebSocketConfig.getPing2Interval();
        int delay = mWebSocketConfig.getInstancePingPongCost();
        int traceDelay = mWebSocketConfig.getTrace();

        int accessPingInterval = mWebSocketConfig.getAccessPingInterval();
        int accessPingTimeoutCountMax = mWebSocketConfig.getAccessPingTimeoutCountMax();

        int inputPingInterval = mWebSocketConfig.getInputPingInterval();
        int inputPingTimeoutCountMax = mWebSocketConfig.getInputPingTimeoutCountMax();
        mPingInterval = interval <= 0 ? PING_DEFAULT_INTERVAL : interval;
        mPingDelay = delay <= 0 ? PING_DEFAULT_DELAY : delay;
        mTraceDelay = traceDelay <= 0 ? TRACE_DEFAULT_DELAY : traceDelay;

        mWebSocketHeartBeatInterval = accessPingInterval <= 0 ? PING_INTERVAL : accessPingInterval;
        mWebSocketHeartBeatTimeOutCountMax = accessPingTimeoutCountMax <= 0 ? PING_TIME_OUT_COUNT_MAX : accessPingTimeoutCountMax;

        mInputPingInterval = inputPingInterval <= 0 ? PING_INTERVAL : inputPingInterval;
        mInputPingTimeoutCountMax = inputPingTimeoutCountMax <= 0 ? PING_TIME_OUT_COUNT_MAX : inputPingTimeoutCountMax;
    }


    /**
     * A non-empty spec replaces intervalUtils and switches PingTask to mPing2Interval scheduling.
     * It also switches to "ping2:" messages if the spec initialises. An empty or null spec leaves
     * the current mode as it is.
     */
    @Override
    public void setPing2Interval(String interval) {
        if (!TextUtils.isEmpty(interval))
            intervalUtils = new IntervalUtils(interval);
    }


    @Override
    public long getLastUserOperationTimestamp() {
        return mLastUserOperationTimestamp;
    }

    @Override
    public void setLastUserOperationTimestamp(long lastUserOperationTimestamp) {
        mLastUserOperationTimestamp = lastUserOperationTimestamp;
    }

    /**
     * Observers are kept only for the access and screen sockets; other types are ignored. Two
     * distinct observers with the same toString() share one key, so only the first is kept.
     */
    @Override
    public void addObserver(WebSocketType type, WebSocketObserver observer) {
        if (type == WebSocketType.TYPE_ACCESS) {
            if (!mAccessObservers.containsKey(observer.toString())) {
                mAccessObservers.put(observer.toString(), observer);
            }
        }
        if (type == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
            if (!mWsServerObservers.containsKey(observer.toString())) {
                mWsServerObservers.put(observer.toString(), observer);
            }
        }
    }

    /**
     * Removal also goes by toString(), so any observer with an equal string removes the registered
     * one.
     */
    @Override
    public void removeObserver(WebSocketType type, WebSocketObserver observer) {
        if (type == WebSocketType.TYPE_ACCESS) {
            mAccessObservers.remove(observer.toString());
        }
        if (type == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
            mWsServerObservers.remove(observer.toString());
        }
    }

    @Override
    public void cleanObserver() {
        if (!mAccessObservers.isEmpty()) {
            mAccessObservers.clear();
        }
        if (!mWsServerObservers.isEmpty()) {
            mWsServerObservers.clear();
        }
    }

    /**
     * Reports on the recorder made at the latest connect of that socket; every other type returns
     * false.
     */
    @Override
    public boolean isHeartBeatNormal(WebSocketType type) {
        if (type == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
            return wsServerHeartBeat.isNormal();
        }
        if (type == WebSocketType.TYPE_ACCESS) {
            return accessHeartBeat.isNormal();
        }
        return false;
    }

    /**
     * needReconnect in onDisconnect is true only for an unrequested drop of the access socket; the
     * other sockets always pass false.
     */
    public interface SimpleConnectionHandler {
        void onConnect(boolean reconnect);

        void onDisconnect(int code, String reason, boolean needReconnect);

        void onHeartBeatSuccess();
    }


    public interface SimpleAccessConnectionHandler extends SimpleConnectionHandler {

        void onTextMessage(String payload);
    }

    /**
     * Used by the upload and download sockets; the string overload receives text frames and the
     * byte overload receives frames with their binary flag.
     */
    public interface SimpleTransmissionConnectionHandler extends SimpleConnectionHandler {

        void onMessage(byte[] payload, boolean isBinary);

        void onMessage(String axis);
    }

    /**
     * onFirstDiffClockSuccess fires once after each sendPing2 reset; onClockDiffChange is called
     * only for RTC streams.
     */
    public interface SimpleInstanceConnectionHandler extends SimpleConnectionHandler {
        void onTextMessage(String payload);

        void onFirstDiffClockSuccess(long clockDiffTime);

        void onClockDiffChange(long clockDiffTime, int pingpong);
    }

    /**
     * From API 21 (Lollipop) on, the library's default protocols are kept. Older devices are
     * limited to TLSv1.2.
     */
    private void setTLSEnabledProtocols(WebSocketOptions options) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return;
        options.setTLSEnabledProtocols(new String[]{"TLSv1.2"});
    }

    // 处理带 countly 字段的埋点消息, 已处理时返回 true
    private boolean countlyMessage(WebSocketInstanceType instanceType, String msg) {
        // Any JSON object with a "countly" key is consumed, even when its value is empty or not a
        // JSON object. An event is recorded only when event_id is non-empty. Example: a countly
        // value of {"event_id":"e","data":"d"} records "e" with the instance type, a semicolon and
        // "d".
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        // Set as soon as the key is found, so a parse failure after that point still returns true
        // and the message is not forwarded.
        boolean handled = false;
        try {
            if (!JsonUtil.isJsonObject(msg))
                return false;
            JSONObject payloadObject = new JSONObject(msg);
            if (payloadObject.has("countly")) {
                handled = true;
                String countlyStr = payloadObject.getString("countly");
                if (TextUtils.isEmpty(countlyStr)) {
                    return true;
                }
                if (!JsonUtil.isJsonObject(countlyStr))
                    return true;
                JSONObject countlyObj = new JSONObject(countlyStr);
                String eventId = countlyObj.optString("event_id", "");
                String data = countlyObj.optString("data", "");
                if (!TextUtils.isEmpty(eventId)) {
                    CountlyUtil.recordEvent(eventId, instanceType.getType() + ";" + data);
                }
                return true;
            }
        } catch (JSONException e) {
            // JSON errors are logged and any other throwable is swallowed, so a malformed message
            // never escapes into the socket callback.
            LogUtils.d(TAG, e.getMessage());
        } catch (Throwable e) {
        }
        return handled;
    }
}
