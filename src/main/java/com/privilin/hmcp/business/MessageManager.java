/*
 * Sends user text and application messages for a session. inputText sends text prefixed "textIM:"
 * through the data-channel input device when the RTC stream has data channels enabled, otherwise
 * over the instance WebSocket. sendMessage builds a Message, sends it over the access or transfer
 * WebSocket and schedules a resend every 2 seconds on one background thread until
 * removeSendMessage reports a result or the retry limit is hit. The listener is then told the
 * outcome. After stopRetrySendMessage clears the shared maps and executor, messages are sent once
 * with no retry and no listener callback.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.FutureCount;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.MessageType;
import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.haima.HmDataChannelDeviceSwitch;
import org.webrtc.haima.HmDataChannelManager;
import org.webrtc.haima.HmInput;

public class MessageManager extends BaseManager implements IMessage {
    private static final String TAG = "MessageManager";
    private final IWebSocket mWebSocketManager;
    private ConcurrentHashMap<String, OnSendMessageListener> sendListenerList = new ConcurrentHashMap<>();
    /**
     * Retry state per message id: the pending scheduled resend and how many resends have run.
     */
    private ConcurrentHashMap<String, FutureCount> messageFutureMap = new ConcurrentHashMap<>();
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Last number used for a message id; ids are "A" followed by this value.
     */
    private long mLastMid;

    public MessageManager(Context context, IWebSocket webSocket) {
        super(context);
        mWebSocketManager = webSocket;
    }

    @Override
    public boolean inputText(String text) {
        // Returns true once the data-channel route is taken, even when the input device is not
        // found; returns false only when neither route is available.
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmInput != null) {
                hmInput.send("textIM:" + text, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
            }
            return true;
        } else if (mWebSocketManager != null && mWebSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, "textIM:" + text);
            return true;

        }
        return false;
    }

    @Override
    public void sendMessage(String text, String cId, String userID, MessageType messageType, OnSendMessageListener listener) {

        if (listener == null) {
            LogUtils.e(TAG, "listener is null");
            return;
        }
        // Every rejection below, unlike a null listener, reports false to the listener with an
        // empty id.
        if (messageType == MessageType.SYSTEM_TYPE) {
            LogUtils.e(TAG, "Application can not send system message");
            listener.result(false, "");
            return;
        }

        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(cId)) {
            LogUtils.e(TAG, "uid or cId empty.cId:" + cId);
            listener.result(false, "");
            return;
        }
        LogUtils.i(TAG, "sendPayMessage == >" + text + "=="
                + "type==" + messageType.ordinal());

        Message message = new Message();
        message.from = cId;
        message.to = "m_" + cId;
        message.payload = text;
        // This id keys both retry maps and is passed back to the listener with the result. It is
        // kept above the last one, so two messages sent in one millisecond get different ids.
        mLastMid = Math.max(mLastMid + 1, System.currentTimeMillis());
        message.mid = "A" + mLastMid;
        message.uid = userID;
        message.ack = 0;
        message.type = messageType.ordinal();

        // TRANSFER messages go over the transfer socket but carry PAY_TYPE's ordinal; every other
        // type keeps its own ordinal and uses the access socket.
        if (MessageType.TRANSFER == messageType) {
            message.type = MessageType.PAY_TYPE.ordinal();
            sendMessage(WebSocketManager.WebSocketType.TYPE_TRANSFER, message, listener);
        } else {
            sendMessage(WebSocketManager.WebSocketType.TYPE_ACCESS, message, listener);
        }

    }

    /**
     * Called for the first send and again by each scheduled resend with the same Message, so the
     * mid and its map entry are reused. Each pass schedules the next resend 2 s later before
     * transmitting. Count grows by one per resend from a new FutureCount, and the pass that finds
     * it at 3 or more reports failure instead of sending.
     */
    private void sendMessage(WebSocketManager.WebSocketType socketType, final Message message, final OnSendMessageListener listener) {
        LogUtils.d(TAG, "socketType:" + socketType + ",message:" + message);
        if (messageFutureMap != null) {
            FutureCount futureCount = messageFutureMap.get(message.mid);
            if (futureCount != null) {
                if (futureCount.count >= 3) {
                    LogUtils.e(TAG, "tried three times,stop sending messageId：" + message.mid);
                    removeSendMessage(false, message);
                    return;
                }
                futureCount.count++;
            } else {
                futureCount = new FutureCount();
            }
            // Replaces the future that just ran, so removeSendMessage cancels the resend still
            // pending.
            futureCount.future = resendMessage(socketType, message, listener);
            // Tracked only while fewer than 100 messages are pending; beyond that a new message is
            // not resent and its listener is not registered and never called.
            if (messageFutureMap.size() < 100) {
                messageFutureMap.put(message.mid, futureCount);
                if (sendListenerList != null && listener != null) {
                    sendListenerList.put(message.mid, listener);
                }
            } else if (futureCount.count == 0 && futureCount.future != null) {
                futureCount.future.cancel(false);
            }
        }
        // Runs even when the maps are null after stopRetrySendMessage, so the text still goes out
        // once.
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(socketType, JSON.toJSONString(message));
        }
    }

    /**
     * Returns null after stopRetrySendMessage, so no further resend is scheduled.
     */
    private Future resendMessage(final WebSocketManager.WebSocketType socketType, final Message message, final OnSendMessageListener listener) {
        if (executorService != null) {
            return executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    sendMessage(socketType, message, listener);
                }
            }, 2000, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /**
     * Ends tracking of one message by its mid, cancels its pending resend and passes the result to
     * its listener; sendMessage calls it with false when retries run out.
     */
    @Override
    public void removeSendMessage(boolean result, Message message) {
        LogUtils.i(TAG, "sendMessageResult-" + result + "-" + message.mid);
        String messageId = message.mid;
        // The entry is removed only when it holds a future. The listener is called at most once,
        // since it is taken out before the call. Both maps are null after stopRetrySendMessage.
        if (messageFutureMap != null && messageFutureMap.containsKey(messageId)) {
            Future future = messageFutureMap.get(messageId).future;
            if (future != null) {
                future.cancel(true);
                messageFutureMap.remove(messageId);
            }
        }

        OnSendMessageListener listener = sendListenerList != null ? sendListenerList.remove(messageId) : null;
        if (listener != null) {
            listener.result(result, message.mid);
        }
    }

    @Override
    public void stopRetrySendMessage() {
        // Runs only once, since executorService is set to null here; shutdownNow drops the queued
        // resends.
        if (executorService != null) {
            executorService.shutdownNow();
            sendListenerList.clear();
            sendListenerList = null;
            messageFutureMap.clear();
            messageFutureMap = null;
            executorService = null;
        }
    }
}
