/*
 * Declares one manager for several websocket channels, each chosen by
 * WebSocketManager.WebSocketType or by its own connect and disconnect pair: instance, access,
 * download, upload, transfer and instance ws server. Sending, observers, connection checks and
 * heartbeat health are addressed per channel type. Heartbeat timing, ping settings and the last
 * user operation timestamp are set on the manager as a whole.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.WebSocketConfig;
import com.privilin.hmcp.listeners.WebSocketObserver;

public interface IWebSocket {
    boolean isConnect(WebSocketManager.WebSocketType webSocketType);

    //设置前台心跳参数
    void setConfig(WebSocketConfig config);

    long getLastUserOperationTimestamp();

    void setLastUserOperationTimestamp(long timestamp);

    /**
     * 1 游戏操作通道    WEBSOCKET_INSTANCE
     */

    /**
     * 连接管理中心
     */
    void connect2Instance(String url, WebSocketManager.SimpleInstanceConnectionHandler connectionHandler);

    /**
     * 断开和管理中心的连接
     */
    void disconnect2Instance();

    /**
     * 2 消息/指令通道    WEBSOCKET_ACCESS
     */

    void connect2Access(String url, WebSocketManager.SimpleAccessConnectionHandler connectionHandler);

    void disconnect2Access();


    /**
     * Download and upload take the same transmission handler type but are separate channels with
     * separate disconnect calls.
     */
    void connect2Download(String url, WebSocketManager.SimpleTransmissionConnectionHandler connectionHandler);

    void disconnect2Download();


    void connect2Upload(String url, WebSocketManager.SimpleTransmissionConnectionHandler connectionHandler);

    void disconnect2Upload();

    /**
     * 中转设备
     */
    void connect2Transfer(String url, TransferHelper connectionHandler);

    void connect2InstanceWsServer(String serverUrl, WebSocketManager.SimpleInstanceConnectionHandler connectionHandler);

    void disconnect2InstanceWsServer();

    /**
     * 断开 中转 通道连接
     */
    void disconnect2Transfer();

    /**
     * 设置抗丢包---------ping测试
     */
    void setPing2Interval(String serverUrl);

    /**
     * 设置发送心跳时长
     */
    void setPingIntervalAndDelayTime(int pingIntervalMS, int requestPingDelayMS, int traceDelay);

    /**
     * 清除观察者
     */
    void cleanObserver();

    /**
     * 发送消息
     */
    void sendTextMessage(WebSocketManager.WebSocketType webSocketType, String message, boolean isUserOperation);

    /**
     * Overload that leaves out the isUserOperation flag.
     */
    void sendTextMessage(WebSocketManager.WebSocketType webSocketType, String message);

    void sendBinaryMessage(WebSocketManager.WebSocketType webSocketType, byte[] bytes);

    void addObserver(WebSocketManager.WebSocketType webSocketType, WebSocketObserver webSocketObserver);

    void removeObserver(WebSocketManager.WebSocketType webSocketType, WebSocketObserver webSocketObserver);

    boolean isHeartBeatNormal(WebSocketManager.WebSocketType webSocketType);

    /**
     * 断开 所有 连接
     */
    void disconnect();
}
