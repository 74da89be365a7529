// Stand-in (own code, written from the SDK's callers) for the WebRTC build's analytics adapter.
package org.webrtc.haima;

/**
 * Stand-in for the WebRTC build's adapter (org.webrtc.haima.HmRtcAdapter). It hands the RTC stack's
 * analytics events to the SDK: the stand-in stream reports its connection, first frame and failure
 * through the callback the view sets.
 */
public class HmRtcAdapter {
    public interface CountlyEventRecorderCallback {
        void recordEvent(String event, String data);
    }

    private static volatile CountlyEventRecorderCallback sCallback;

    public static void setCountlyEventRecorderCallback(CountlyEventRecorderCallback callback) {
        sCallback = callback;
    }

    public static void recordEvent(String event, String data) {
        CountlyEventRecorderCallback cb = sCallback;
        if (cb != null) {
            cb.recordEvent(event, data);
        }
    }
}
