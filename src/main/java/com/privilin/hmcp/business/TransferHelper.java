/*
 * Runs one "transfer" WebSocket channel that carries text and binary messages between this side
 * and the remote side, and passes results to a video view and a callback. connect hands the URI
 * and this helper to the IWebSocket manager. connectInternal and innerDisconnect are the
 * package-private entry points that open and cut the socket. The shared handler announces this
 * side's ability on open. It then filters each text message through countlyMessage and handleMsg
 * before forwarding what is left to the view, and on close it chooses between a direct reconnect
 * and a token refresh. Sends are blocked while disconnected, backgrounded or flagged as remotely
 * disconnected.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.beans.HmSysNotify;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MsgChannelType;
import com.privilin.hmcp.beans.MsgSdkAbility;
import com.privilin.hmcp.beans.ReportBaseError;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.types.WebSocketOptions;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferHelper {
    private static final String TAG = TransferHelper.class.getSimpleName();
    /**
     * Used as both the auto-ping interval and the ping timeout in connectInternal, together with a
     * maximum of three missed pings.
     */
    public static final int PING_INTERVAL = 10;
    public static final int PING_TIME_OUT_COUNT_MAX = 3;
    private IWebSocket mWebSocketManager;
    private String wsUri;
    private WebSocketConnection webSocketConnection;
    private Context mContext;
    private Callback callback;
    /**
     * Starts false and is set true on every close and never cleared here, so onConnect reports
     * true for every open after the first close.
     */
    private boolean isReconnect = false;
    private AbsIjkVideoView mHmcpVideoView;
    private boolean isBackground = false;
    /**
     * Set and cleared by hm_sys_config_notify payloads in handleMsg; while true, send and
     * sendMessage return -1 even on a live socket.
     */
    private boolean mHasRemoteDisconnected;
    private long mConnectStartTime;
    private String mConnectionTag;
    /**
     * True after disconnectInternal and cleared by connect and onOpen; while true, a close does
     * not reach callback.onClose.
     */
    private boolean mIsTransferStopByUser;

    public TransferHelper(Context context) {
        this.mContext = context;
    }

    public void setWebSocketManager(IWebSocket webSocketManager) {
        this.mWebSocketManager = webSocketManager;
    }

    void setWsUri(String wsUri) {
        // The suffix starts with '&', so the given URI must already carry a query string for the
        // result to stay a valid query.
        this.wsUri = wsUri + "&proto=1&act=1&cli=s_master-5.1.84.3-b90867cb";
        LogUtils.d(TAG, " transfer Helper setWsUri " + this.wsUri);
    }

    public void connect() {
        LogUtils.d(TAG, "connect");
        mIsTransferStopByUser = false;
        if (null == mWebSocketManager) {
            LogUtils.d(TAG, "mWebSocketManager is null");
            CountlyUtil.recordErrorEvent("mWebSocketManager is null");
            return;
        }
        // Only delegates; the socket itself is opened later through connectInternal.
        mWebSocketManager.connect2Transfer(wsUri, this);
    }

    void connectInternal() {
        // The connection object is created once and reused across reconnects; its hashCode becomes
        // the tag that onOpen includes in its timing event.
        if (null == webSocketConnection) {
            webSocketConnection = new WebSocketConnection("transfer", mContext);
            mConnectionTag = webSocketConnection.hashCode() + "";
            webSocketConnection.setTag(Long.toString(System.currentTimeMillis()));
            webSocketConnection.setReconnected(true);
        }
        // Returning here keeps a repeated connect from reopening a live socket.
        if (webSocketConnection.isConnected()) {
            return;
        }

        // An empty or unset URI leaves the socket closed without any log or callback.
        if (!TextUtils.isEmpty(wsUri)) {
            LogUtils.d(TAG, " transfer Helper connect uri = " + wsUri);
            try {
                WebSocketOptions webSocketOptions = new WebSocketOptions();
                webSocketOptions.setAutoPingInterval(PING_INTERVAL);
                webSocketOptions.setAutoPingTimeout(PING_INTERVAL);
                webSocketOptions.setAutoPingTimeoutCountMax(PING_TIME_OUT_COUNT_MAX);
                // Taken just before connect so that onOpen can report the open time in
                // milliseconds.
                mConnectStartTime = System.currentTimeMillis();
                CountlyUtil.recordEvent("12920");
                webSocketConnection.connect(wsUri, webSocketHandler,webSocketOptions);
            } catch (WebSocketException e) {
                LogUtils.d(TAG, " transfer connect error = " + e.getMessage());
            }
        }

    }

    /**
     * Returns the number of bytes queued as a binary frame, or -1 when there is no connection, it
     * is not open, the app is in the background, or the remote side reported disconnected.
     * Example: a 128-byte array on an open foreground socket returns 128.
     */
    public int send(byte[] data) {
        LogUtils.d(TAG,"mHasRemoteDisconnected:"+mHasRemoteDisconnected);
        if (null != webSocketConnection && webSocketConnection.isConnected() && !isBackground
                && !mHasRemoteDisconnected) {
            webSocketConnection.sendMessage(data, true);
            return data.length;
        }
        return -1;
    }

    /**
     * Same gate as send, but the text is sent as a text frame and the return value is the
     * character count, not the encoded byte count.
     */
    public int sendMessage(String message) {
        LogUtils.d(TAG,"mHasRemoteDisconnected:"+mHasRemoteDisconnected);
        if (null != webSocketConnection && webSocketConnection.isConnected() && !isBackground
                && !mHasRemoteDisconnected) {
            webSocketConnection.sendMessage(message);
            return message.length();
        }
        return -1;
    }

    private WebSocketConnectionHandler webSocketHandler = new WebSocketConnectionHandler() {
        @Override
        public void onOpen() {
            LogUtils.d(TAG, " transfer onOpen ! ");
            CountlyUtil.recordEvent("12921",mConnectionTag+",timeCost:"+(System.currentTimeMillis()-mConnectStartTime));
            //先公布自己的Ability
            MsgSdkAbility ability = new MsgSdkAbility();
            ability.setHm_sys_config_channelType_ability(1L);
            LogUtils.d(TAG,"msgSdkAbility:"+ability);
            // Goes through sendMessage, so the ability announcement is dropped if the app is in
            // the background at open time; the peer's reply with the same key is handled in
            // handleMsg.
            sendMessage(JsonUtil.toJsonString(ability));

            if (null != callback) {
                callback.onConnect(isReconnect);
            }
            mIsTransferStopByUser = false;
        }

        @Override
        public void onMessage(String payload) {
            LogUtils.d(TAG, " transfer onMessage payload = " + payload);
            // Order matters: countly and "ignore" messages are consumed first, then system and ack
            // messages; only the remainder is forwarded as a fresh Message with ack 0.
            if (countlyMessage(WebSocketInstanceType.TRANSFER, payload)) {
                return;
            }
            if (handleMsg(payload)) return;
            if (null != mHmcpVideoView) {
                Message message = new Message();
                message.ack = 0;
                message.payload = payload;
                mHmcpVideoView.forwardMessageToApplication(message);
            } else {
                LogUtils.e(TAG, "absIjkVideoView is null");
                CountlyUtil.recordErrorEvent( " TransferHelper onMessage(String) absIjkVideoView is null");
            }
        }

        @Override
        public void onMessage(byte[] payload, boolean isBinary) {
            // Binary frames skip all filtering and go only to the callback; they are dropped when
            // no callback is set.
            LogUtils.d(TAG, " transfer onMessage byte payload = " + new String(payload));
            if (null != callback) {
                callback.onBinaryMessage(payload);
            }
        }

        @Override
        public void onClose(int code, String reason) {
            LogUtils.d(TAG, " transfer onClose ! reason = " + reason + " code = " + code);
            CountlyUtil.recordEvent("12922",JsonUtil.toJsonString(new ReportBaseError(code+"",reason)));
            // Set before any branch, so even a ping-timeout reconnect is later reported to
            // onConnect as a reconnect.
            isReconnect = true;
            LogUtils.i(TAG, " == onClose current thread==" + Thread.currentThread().getName());
            // code 3: ping 超时，直接重连
            if (code == 3) {
                LogUtils.d(TAG, "Ping-Debug transfer reconnecting !");
                if (null != webSocketConnection) {
                    webSocketConnection.reconnect();
                }
                // Returning here means a ping-timeout close never reaches callback.onClose or the
                // token refresh.
                return;
            }
            if (null != callback && !mIsTransferStopByUser) {
                callback.onClose();
            }
            // code 1: 正常关闭
            if (code == 1 || null == mHmcpVideoView) {
                LogUtils.d(TAG,
                    "" + (code == 1 ?
                        "code=WebSocketConnectionHandler.CLOSE_NORMAL" :
                        "absIjkVideoView is null"));
                CountlyUtil.recordErrorEvent(" TransferHelper onClose() " + (
                    code == 1 ?
                        "code=WebSocketConnectionHandler.CLOSE_NORMAL" : " absIjkVideoView is null"));
            } else {
                setReconnect(code, reason);
            }
        }
    };

    public void setVideoView(AbsIjkVideoView hmcpVideoView) {
        // A null argument is ignored, so this setter cannot clear a view once one is set.
        if (null != hmcpVideoView) {
            this.mHmcpVideoView = hmcpVideoView;
        }
    }

    public boolean isConnected() {
        return null != webSocketConnection && webSocketConnection.isConnected();
    }

    /**
     * Only blocks outgoing sends; the socket stays open and incoming messages are still handled.
     */
    public void setBackground(boolean isBackground) {
        LogUtils.d(TAG, " transfer Helper  setBackground  = " + isBackground);
        this.isBackground = isBackground;
    }

    public void disconnect() {
        LogUtils.d(TAG, "disconnect");
    }

    public void disconnectInternal() {
        LogUtils.d(TAG, "disconnect");
        // Set before delegating so that the close this triggers does not call callback.onClose.
        mIsTransferStopByUser = true;
        if (null == mWebSocketManager) {
            LogUtils.d(TAG, "mWebSocketManager is null");
            CountlyUtil.recordErrorEvent("mWebSocketManager is null");
            return;
        }
        mWebSocketManager.disconnect2Transfer();
    }

    void innerDisconnect() {
        LogUtils.d(TAG, " transfer Helper inner Disconnect isReconnect = " + isReconnect);
        //关闭远程直接在此通知
        changeMessageType2Transfer("disconnected");
        if (null != webSocketConnection) {
            webSocketConnection.cutOff();
        }
    }

    /**
     * Does not touch the socket; it passes the close code and reason to the view's
     * refreshTransferToken.
     */
    private void setReconnect(int code, String reason) {
        if (null != mHmcpVideoView) {
            mHmcpVideoView.refreshTransferToken(code, reason);
        } else {
            LogUtils.e(TAG, " absIjkVideoView is null");
            CountlyUtil.recordErrorEvent(" TransferHelper setReconnect() absIjkVideoView is null");
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private boolean handleMsg(String payload) {
        // A plain substring test, so any payload that contains "ack", "type" and "mid" anywhere
        // counts as an ack message.
        boolean isAckMsg = payload != null && payload.contains("ack") && payload.contains("type")
            && payload.contains("mid");
        // Runs for every payload that reaches handleMsg, including ones it then declines. Any
        // non-countly text message therefore switches the view to TRANSFER and sends a "connected"
        // notify.
        changeMessageType2Transfer("connected");
        // "hm_sys_config_notify" is checked first because it also contains "hm_sys_config". A
        // payload with only the bare prefix and no ack fields is consumed with no action.
        if (null != payload && (isAckMsg || payload.contains("hm_sys_config"))) {
            if (payload.contains("hm_sys_config_notify")) {
                HmSysNotify hmSysNotify = JsonUtil.fromJson(payload,HmSysNotify.class);
                //断开重连，根据通知恢复发消息能力
                if(null!=hmSysNotify){
                    String notifyStatus = hmSysNotify.getHm_sys_config_notify();
                    if("connected".equals(notifyStatus)){
                        // Only the exact values "connected" and "disconnected" change the flag;
                        // any other status leaves it as it was.
                        mHasRemoteDisconnected=false;
                    }else if("disconnected".equals(notifyStatus)){
                        mHasRemoteDisconnected =true;
                    }
                }
                if (null != mHmcpVideoView) {
                    mHmcpVideoView.doCli(WebSocketManager.WebSocketType.TYPE_TRANSFER.name(), payload);
                } else {
                    LogUtils.d(TAG, "absIjkVideoView is null");
                    CountlyUtil.recordErrorEvent(" TransferHelper handleMsg() absIjkVideoView is null");
                }
            } else if (payload.contains("hm_sys_config_channelType_ability")) {
                MsgSdkAbility messageAbility = JsonUtil.fromJson(payload,MsgSdkAbility.class);
                LogUtils.d(TAG,"messageAbility:"+messageAbility);
                //表示sdk支持
                long support = (messageAbility.getHm_sys_config_channelType_ability()) & 1L;
                MsgChannelType configChannelType = new MsgChannelType();
                configChannelType.setHm_sys_config_channelType(2);
                String configChannelTypeString = JsonUtil.toJsonString(configChannelType);
                LogUtils.d(TAG,"configChannelType:"+configChannelTypeString);
                // The channel-type reply with value 2 is sent whether or not the peer reports
                // support.
                sendMessage(configChannelTypeString);
                if (1L == support) {
                    //传输信道已连接
                    changeMessageType2Transfer("connected");
                }
            } else if (isAckMsg) {
                if (null != mHmcpVideoView) {
                    // Ack messages are parsed into a Message and forwarded with their own fields,
                    // unlike plain payloads, which are wrapped with ack 0.
                    Message message = JsonUtil.fromJson(payload,Message.class);
                    mHmcpVideoView.forwardMessageToApplication(message);
                } else {
                    LogUtils.d(TAG, "absIjkVideoView is null");
                    CountlyUtil.recordErrorEvent(" TransferHelper handleMsg() absIjkVideoView is null");
                }
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * "connected" sets the view's message type to TRANSFER if it is not already, then sends the
     * notify; "disconnected" only sends the notify; any other status does nothing.
     */
    private void changeMessageType2Transfer(String status) {
        LogUtils.d(TAG,"status:"+status);
        if (null != mHmcpVideoView) {
            if ("connected".equals(status)) {
                MessageType messageType = mHmcpVideoView.getMessageType();
                if (MessageType.TRANSFER != messageType) {
                    mHmcpVideoView.setMessageType(MessageType.TRANSFER);
                }
                mHmcpVideoView.sendSysNotify(status);
            } else if ("disconnected".equals(status)) {
                mHmcpVideoView.sendSysNotify(status);
            }
        } else {
            LogUtils.d(TAG, "absIjkVideoView is null");
            CountlyUtil.recordErrorEvent(" TransferHelper changeMessageType2Transfer() absIjkVideoView is null");
        }
    }

    /**
     * onConnect receives the isReconnect flag; onBinaryMessage receives raw binary frames. onClose
     * fires for closes other than a ping timeout, and only when the stop was not requested through
     * disconnectInternal.
     */
    public interface Callback {
        void onConnect(boolean isReconnect);

        void onTextMessage(String message);

        void onBinaryMessage(byte[] data);

        void onClose();
    }

    /**
     * Returns true when the payload is consumed: its type is "ignore", or it holds a "countly"
     * key. Example: {"countly":{"event_id":"E","data":"d"}} records event E with data
     * type.getType() + ";d" and returns true. Once the key has been found, a parse failure still
     * counts as consumed.
     */
    private boolean countlyMessage(WebSocketInstanceType type, String payload) {
        if (TextUtils.isEmpty(payload)) {
            return false;
        }
        // 一旦确认含有 countly 字段，异常时也视为已处理
        boolean hasCountly = false;
        try {
            if (!JsonUtil.isJsonObject(payload))
                return false;
            JSONObject jsonObject = new JSONObject(payload);
            String messageType = jsonObject.optString("type");
            if ("ignore".equals(messageType)) {
                return true;
            }
            hasCountly = jsonObject.has("countly");
            if (!hasCountly) {
                return false;
            }
            // org.json getString turns a nested object into its JSON text, so both a nested object
            // and a string holding JSON reach the check below.
            String countly = jsonObject.getString("countly");
            if (TextUtils.isEmpty(countly)) {
                return true;
            }

            if (!JsonUtil.isJsonObject(countly))
                return true;
            JSONObject countObj = new JSONObject(countly);
            String eventId = countObj.optString("event_id", "");
            String data = countObj.optString("data", "");
            if (!TextUtils.isEmpty(eventId)) {
                CountlyUtil.recordEvent(eventId, type.getType() + ";" + data);
            }
            return true;
        } catch (JSONException e) {
            LogUtils.d(TAG, e.getMessage());
            return hasCountly;
        } catch (Throwable e) {
            return hasCountly;
        }
    }


}
