/*
 * Checked exception carrying a message and its underlying cause.
 */
package com.privilin.hmcp.websocket.exceptions;

public class WebSocketException extends Exception {

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
