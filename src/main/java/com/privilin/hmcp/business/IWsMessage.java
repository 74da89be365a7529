/*
 * Declares sending typed websocket messages with a listener, tracking each message by mid so its
 * countdown timer can be cancelled or the message removed, reporting responses by cid, bid and
 * mid, and stopping retries.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.BaseWsMessage;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;

public interface IWsMessage {

    void sendWsMessage(BaseWsMessage baseWsMessage, WsMessageType messageType, OnSendWsMessageListener listener);

    void cancelCountDownTimer(boolean isRight, String mid);

    void stopRetrySendWsMessage();

    void notifyResponse(String cid, String bid, String mid);

    void notifyResponse(String cid, String bid, String mid, String messages, String type);

    void removeSendWsMessage(boolean isRight, String mid);

}
