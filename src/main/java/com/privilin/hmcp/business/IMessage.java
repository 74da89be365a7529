package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;

/**
 * Sending of messages to a destination user, with retry. Results come back through
 * OnSendMessageListener.
 */
public interface IMessage {

    void sendMessage(String messageId, String destUserId, String ruleContent, MessageType messageType,OnSendMessageListener listener);

    boolean inputText(String text);

    void removeSendMessage(boolean isRemoveAll, Message message);

    void stopRetrySendMessage();

}
