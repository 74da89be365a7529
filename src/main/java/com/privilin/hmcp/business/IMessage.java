/*
 * Declares sending a typed text message with a result listener, checking input text, removing a
 * message once its send result is known, and stopping send retries.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;

public interface IMessage {

    void sendMessage(String text, String cId, String userID, MessageType messageType,OnSendMessageListener listener);

    boolean inputText(String text);

    void removeSendMessage(boolean result, Message message);

    void stopRetrySendMessage();

}
