package com.privilin.hmcp.websocket.interfaces;

/**
 * Carries data from the socket threads to the thread the listener runs on.
 */
public interface IThreadMessenger {

    void setOnMessageListener(OnMessageListener listener);

    void cleanup();

    void notify(Object data);

    void postDelayed(Runnable task, long delay);

    interface OnMessageListener {
        void onMessage(Object message);
    }
}
