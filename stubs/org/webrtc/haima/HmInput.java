// Stand-in (own code, written from the SDK's callers) for the WebRTC build's data-channel input device.
package org.webrtc.haima;

/**
 * Stand-in for the WebRTC build's input device on the data channel (org.webrtc.haima.HmInput): sends
 * text messages to the cloud instance through the sink it was opened with.
 */
public class HmInput {
    public interface Sink {
        void send(String message, boolean reliable);
    }

    private final Sink mSink;

    public HmInput(Sink sink) {
        mSink = sink;
    }

    public void send(String message, boolean reliable) {
        mSink.send(message, reliable);
    }
}
