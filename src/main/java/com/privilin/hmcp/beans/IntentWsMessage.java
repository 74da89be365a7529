package com.privilin.hmcp.beans;

/**
 * 接收来自服务器的Intent消息
 */
public class IntentWsMessage extends BaseWsMessage<String> {
}
