/*
 * Receives an order message as a plain string through one callback.
 */
package com.privilin.hmcp.listeners;

public interface OrderListener {
    void onMessage(String ordermsg);
}
