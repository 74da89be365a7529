/*
 * Observes websocket connections: status changes arrive per WebSocketType as OPEN or CLOSE, and
 * text messages arrive tagged with their type.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.business.WebSocketManager;

/**
 * WebSocket连接观察者
 */
public interface WebSocketObserver {
    int OPEN = 1;
    int CLOSE = 2;

    void onObserver(WebSocketManager.WebSocketType webSocketType, int status);

    void onMessage(WebSocketManager.WebSocketType webSocketType, String message);
}
