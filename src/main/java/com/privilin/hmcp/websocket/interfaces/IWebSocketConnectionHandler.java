package com.privilin.hmcp.websocket.interfaces;

/**
 * Callbacks of a WebSocketConnection. They are delivered on the main thread.
 */
public interface IWebSocketConnectionHandler {

    enum HeartBeatState {
        SEND_PING_SUCCESS,
        SEND_PING_FAIL,
        RECEIVE_PANG_SUCCESS
    }

    void onOpen();

    /**
     * @param code one of the WebSocketConnectionHandler.CLOSE_* codes, not the RFC 6455 code.
     */
    void onClose(int code, String reason);

    void onMessage(String payload);

    void onMessage(byte[] payload, boolean isBinary);

    void onPing();

    void onPing(byte[] payload);

    void onPong();

    void onPong(byte[] payload);

    void onHeartBeat(HeartBeatState state, String content);
}
