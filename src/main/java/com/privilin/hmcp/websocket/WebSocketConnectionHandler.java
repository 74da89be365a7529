package com.privilin.hmcp.websocket;

import com.privilin.hmcp.websocket.interfaces.IWebSocketConnectionHandler;

/**
 * IWebSocketConnectionHandler with empty callbacks, so users override only what they need.
 */
public class WebSocketConnectionHandler implements IWebSocketConnectionHandler {
    /**
     * Closed on purpose, by cutOff() or by a clean close frame.
     */
    public static final int CLOSE_NORMAL = 1;
    /**
     * The connection could not be opened.
     */
    public static final int CLOSE_CANNOT_CONNECT = 2;
    /**
     * An open connection dropped or stopped answering pings. Users reconnect in place.
     */
    public static final int CLOSE_CONNECTION_LOST = 3;
    public static final int CLOSE_PROTOCOL_ERROR = 4;
    public static final int CLOSE_INTERNAL_ERROR = 5;
    public static final int CLOSE_SERVER_ERROR = 6;

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose(int code, String reason) {
    }

    @Override
    public void onMessage(String payload) {
    }

    @Override
    public void onMessage(byte[] payload, boolean isBinary) {
    }

    @Override
    public void onPing() {
    }

    @Override
    public void onPing(byte[] payload) {
    }

    @Override
    public void onPong() {
    }

    @Override
    public void onPong(byte[] payload) {
    }

    @Override
    public void onHeartBeat(HeartBeatState state, String content) {
    }
}
