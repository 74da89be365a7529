// Stand-in (own code, written from the SDK's callers) for the WebRTC build's stream events (first frame, size, delay, errors).
package org.hmwebrtc;

import org.webrtc.haima.HmFrameDelayInfo;

/**
 * Stand-in for what the WebRTC build tells about a stream it plays: first frame, video size, measured
 * delay, failure. StandInStream calls it on the main thread; the renderers pass it on.
 */
public interface StreamListener {
    void onFirstFrame();

    void onVideoSize(int width, int height);

    void onDelayInfo(HmFrameDelayInfo info);

    void onError(String reason);
}
