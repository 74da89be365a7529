package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;

/**
 * Typed WebSocket messages with retry. Pending entries and countdown timers are keyed by
 * messageId.
 */
public interface IWsMessage {

    void sendWsMessage(BaseWsMessage baseWsMessage, WsMessageType messageType, OnSendWsMessageListener listener);

    void cancelCountDownTimer(boolean isCancelAll, String messageId);

    void stopRetrySendWsMessage();

    void notifyResponse(String messageId, String type, String ruleContent);

    void notifyResponse(String executedType, String appName, String appTitle, String actionType, String responseBody);

    void removeSendWsMessage(boolean isRemoveAll, String messageId);

}
