// Stand-in (own code, written from the SDK's callers) for the WebRTC build's data-channel device registry.
package org.webrtc.haima;

/**
 * Stand-in for the WebRTC build's data-channel device registry (org.webrtc.haima.HmDataChannelManager).
 * The stand-in stream opens no data channel, so no device (such as an HmInput) is ever found by name.
 */
public class HmDataChannelManager {
    private static HmDataChannelManager sInstance;

    public static synchronized HmDataChannelManager getInstance() {
        if (sInstance == null) {
            sInstance = new HmDataChannelManager();
        }
        return sInstance;
    }

    public static synchronized void release() {
        sInstance = null;
    }

    public Object getHmDCDeviceByName(String name) {
        return null;
    }
}
