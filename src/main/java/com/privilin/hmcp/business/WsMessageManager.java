/*
 * Sends outgoing WebSocket messages through the injected IWebSocket on the instance-server
 * channel, using one of three delivery modes chosen by message type. Intent and update-view
 * messages are resent every 2 seconds on a single-thread scheduler until they are acknowledged or
 * reach a retry limit. GPS messages are sent once and reported successful at once. Clipboard
 * messages get a 10-second timer that reports failure if no acknowledgement arrives. Pending state
 * is keyed by message mid across three concurrent maps, and the listener map is shared by the
 * retry and timer paths; acknowledgements come back through removeSendWsMessage or
 * cancelCountDownTimer, which cancel the pending work and fire the listener.
 * stopRetrySendWsMessage shuts the scheduler and nulls the maps, after which sends still go out
 * but nothing is tracked.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.text.TextUtils;

import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.beans.FutureCount;
import com.privilin.hmcp.beans.WsMessage;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.CountDownTimer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WsMessageManager extends BaseManager implements IWsMessage {

    private static final String TAG = WsMessageManager.class.getSimpleName();
    private final IWebSocket mWebSocketManager;
    /**
     * Listeners keyed by mid, filled by both the retry and countdown paths and emptied as each
     * result callback fires.
     */
    private ConcurrentHashMap<String, OnSendWsMessageListener> sendListenerList = new ConcurrentHashMap<>();
    /**
     * mid to FutureCount, which holds the pending scheduled resend and how many resends have run
     * so far.
     */
    private ConcurrentHashMap<String, FutureCount> messageFutureMap = new ConcurrentHashMap<>();
    /**
     * mid to the running 10-second clipboard timer.
     */
    private ConcurrentHashMap<String, CountDownTimer> countDownMap = new ConcurrentHashMap<>();
    //只需要size为1的线程池
    private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Scratch map reused by getMessage and cleared on every call.
     */
    private Map jsonMap = new HashMap<>();

    /**
     * websocketManager may be null; every send path checks it and then skips the network write
     * silently.
     */
    public WsMessageManager(Context context, IWebSocket websocketManager) {
        super(context);
        this.mWebSocketManager = websocketManager;
    }

    @Override
    public void sendWsMessage(BaseWsMessage message, WsMessageType type, OnSendWsMessageListener listener) {
        if (message == null) {
            return;
        }
        if (!message.dataIsValid()) {
            LogUtils.i(TAG, "====sendWsMessage===== parameter is not valid");
            if (listener != null) {
                CountlyUtil.recordEvent("12903", getMessage("====sendWsMessage===== parameter is not valid" + JsonUtil.toJsonString(message)));
                listener.sendWsMessageFail(getMessage("parameter is not valid"));
            }
            return;
        }

        WsMessage wsMessage = new WsMessage();
        // The payload is the whole message serialized to JSON, and its mid becomes the key for all
        // tracking maps.
        wsMessage.payload = JsonUtil.toJsonString(message);
        wsMessage.mid = message.mid;
        CountlyUtil.recordEvent("12901", getMessage("===sendWsMessage  send====mid=" + wsMessage.mid + "==payload==" + wsMessage.payload));
        // A type outside these four is logged as event 12901 above but never sent, and the
        // listener is never called.
        if (type == WsMessageType.INTENT_TYPE || type == WsMessageType.UPDATE_VIEW_TYPE) {
            sendWsMessageRetry(wsMessage, listener);

        } else if (type == WsMessageType.GPS_TYPE) {
            sendWsMessageNormal(wsMessage, listener);

        } else if (type == WsMessageType.CLIPBOARD_TYPE) {
            sendWsMessageCountDown(wsMessage, listener);
        }
    }

    /**
     * 通知服务端已收到intent数据
     *
     * @param cid
     * @param bid
     * @param mid
     */
    @Override
    public void notifyResponse(String cid, String bid, String mid) {
        // Builds a fixed acknowledgement with code 1000 and type "intent"; a JSONException is only
        // printed, and the object filled so far is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cid", cid);
            jsonObject.put("bid", bid);
            jsonObject.put("mid", mid);
            jsonObject.put("code", 1000);
            jsonObject.put("message", "received intent data");
            jsonObject.put("type", "intent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mWebSocketManager != null) {
            LogUtils.i(TAG, "====sendWsMessage=====" + jsonObject.toString());
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, jsonObject.toString());
        }
    }

    @Override
    public void notifyResponse(String cid, String bid, String mid, String messages, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cid", cid);
            jsonObject.put("bid", bid);
            jsonObject.put("mid", mid);
            jsonObject.put("code", 1000);
            jsonObject.put("message", messages);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mWebSocketManager != null) {
            LogUtils.i(TAG, "====sendWsMessage=====" + jsonObject);
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, jsonObject.toString());
        }
    }

    /**
     * Success is reported as soon as the text is handed to sendTextMessage, without waiting for
     * any reply; with no socket manager nothing is sent and no callback fires.
     */
    private void sendWsMessageNormal(WsMessage wsMessage, OnSendWsMessageListener listener) {
        LogUtils.i(TAG, "====sendWsMessageNormal=====" + wsMessage.payload);
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, wsMessage.payload);
            if (listener != null) {
                CountlyUtil.recordEvent("12902", getMessage("===sendWsMessageNormal success====mid=" + wsMessage.mid + "=payload=" + wsMessage.payload));
                listener.sendWsMessageSuccess();
            }
        }
    }

    /**
     * 需要重试的wsMessage
     *
     * @param wsMessage
     */
    private void sendWsMessageRetry(final WsMessage wsMessage, final OnSendWsMessageListener listener) {
        LogUtils.i(TAG, "====sendWsMessage=====" + wsMessage.payload);
        // The send happens before the limit check, so the call that hits the limit still transmits
        // once more.
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, wsMessage.payload);
        }

        // After stopRetrySendWsMessage this map is null, so the message is sent once with no retry
        // and no callback.
        if (messageFutureMap != null) {
            FutureCount futureCount = messageFutureMap.get(wsMessage.mid);
            if (futureCount != null) {
                int count = futureCount.count;
                if (count >= 3) {
                    LogUtils.e(TAG, "tried 3 times, stop sending messageId：" + wsMessage.mid);
                    removeSendWsMessage(false, wsMessage.mid);
                    return;
                }
                futureCount.count++;
            } else {
                futureCount = new FutureCount();
            }
            // For an existing entry the new future replaces the old one inside the same
            // FutureCount object already held by the map.
            futureCount.future = resendMessage(wsMessage, listener);
            // At 100 tracked mids a new entry and listener are not stored, so this listener never
            // gets an ack or limit callback, and the message is not resent.
            if (messageFutureMap.size() < 100) {
                messageFutureMap.put(wsMessage.mid, futureCount);
                if (sendListenerList != null && listener != null) {
                    sendListenerList.put(wsMessage.mid, listener);
                }
            } else if (futureCount.count == 0 && futureCount.future != null) {
                futureCount.future.cancel(false);
            }
        }
    }

    /**
     * Uses a single 10-second timer whose tick interval equals its length, so onTick has nothing
     * to do. Only onFinish matters, and it reports failure unless an ack has already cancelled the
     * timer.
     */
    private void sendWsMessageCountDown(WsMessage wsMessage, OnSendWsMessageListener listener) {
        LogUtils.i(TAG, "====sendWsMessageCountDown=====" + wsMessage.payload);
        // With no socket manager, or after stopRetrySendWsMessage has nulled countDownMap, nothing
        // is sent and no callback fires.
        if (mWebSocketManager != null && countDownMap != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER, wsMessage.payload);
            CountDownTimer timer = new CountDownTimer(10000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    //10s 没有收到 countDownTimer 对应的message id 给予发送失败的回调
                    cancelCountDownTimer(false, wsMessage.mid);
                }
            };
            // At 100 pending timers the new timer is neither started nor stored and the listener
            // is not kept, so the message goes out with no result callback.
            if (countDownMap.size() < 100) {
                timer.start();
                countDownMap.put(wsMessage.mid, timer);
                if (sendListenerList != null && listener != null) {
                    sendListenerList.put(wsMessage.mid, listener);
                }
            }
        } else {
            LogUtils.i(TAG, "====mWebSocketManager or countDownMap == null ====");
        }
    }

    /**
     * Schedules one sendWsMessageRetry call 2000 ms later; since that call schedules the next one,
     * the resends form a chain at 2-second steps, all on the scheduler thread.
     */
    private Future resendMessage(final WsMessage wsMessage, final OnSendWsMessageListener listener) {
        if (executorService != null) {
            return executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "====sendWsMessage====resendMessage=" + wsMessage.payload);
                    sendWsMessageRetry(wsMessage, listener);
                }
            }, 2000, TimeUnit.MILLISECONDS);
        }
        // Returned once the scheduler has been shut and nulled.
        return null;
    }

    /**
     * 收到返回后取消重试并回调发送结果
     */
    @Override
    public void removeSendWsMessage(boolean isRight, String mid) {
        LogUtils.i(TAG, "====sendWsMessage====removeSendWsMessage===mid=" + mid);
        if (TextUtils.isEmpty(mid)) {
            return;
        }

        // The mid entry is removed only when a future was stored with it. Both maps are null after
        // stopRetrySendWsMessage.
        if (messageFutureMap != null && messageFutureMap.containsKey(mid)) {
            FutureCount futureCount = messageFutureMap.get(mid);
            Future future = futureCount.future;
            if (future != null) {
                future.cancel(true);
                messageFutureMap.remove(mid);
            }
        }
        // The listener is taken out before the callback, so a repeated ack, or an ack racing the
        // retry limit, for the same mid is ignored.
        OnSendWsMessageListener listener = sendListenerList != null ? sendListenerList.remove(mid) : null;
        if (listener != null) {
            if (isRight) {
                CountlyUtil.recordEvent("12902", getMessage("===sendWsMessageRetry success====mid=" + mid));
                listener.sendWsMessageSuccess();
            } else {
                CountlyUtil.recordEvent("12903", getMessage("===sendWsMessageRetry failure====mid=" + mid));
                listener.sendWsMessageFail(getMessage("wsMessage send fail"));
            }
        }
    }

    @Override
    public void stopRetrySendWsMessage() {
        if (executorService != null) {
            executorService.shutdownNow();
            sendListenerList.clear();
            sendListenerList = null;
            messageFutureMap.clear();
            messageFutureMap = null;
            executorService = null;
            countDownMap = null;
        }
    }

    /**
     * 剪贴板类型的  收到返回 取消倒计时
     *
     * @param isRight
     * @param mid
     */
    @Override
    public void cancelCountDownTimer(boolean isRight, String mid) {
        LogUtils.i(TAG, "====sendWsMessageCountDown====cancelCountDownTimer===mid=" + mid);
        if (TextUtils.isEmpty(mid)) {
            return;
        }

        if (countDownMap != null && countDownMap.containsKey(mid)) {
            CountDownTimer timer = countDownMap.get(mid);
            if (timer != null) {
                timer.cancel();
            }
            countDownMap.remove(mid);
        }

        if (sendListenerList != null && sendListenerList.containsKey(mid)) {
            OnSendWsMessageListener listener = sendListenerList.get(mid);
            if (isRight) {
                listener.sendWsMessageSuccess();
                CountlyUtil.recordEvent("12902", getMessage("===sendWsMessageCountDown success====mid=" + mid));
            } else {
                listener.sendWsMessageFail(getMessage("wsMessage send fail"));
                CountlyUtil.recordEvent("12903", getMessage("===sendWsMessageCountDown failure====mid=" + mid));
            }
            sendListenerList.remove(mid);
        }

    }

    /**
     * Wraps the text as a JSON object with a single "message" key; the result is used both as the
     * payload of analytics events and as the failure text given to listeners.
     */
    protected String getMessage(String message) {
        jsonMap.clear();
        jsonMap.put("message", message);
        JSONObject jsonObject = JsonUtil.getJsonObj(jsonMap);
        return jsonObject.toString();
    }
}
