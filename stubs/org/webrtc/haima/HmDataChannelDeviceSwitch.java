// Stand-in (own code, written from the SDK's callers) for the WebRTC build's data-channel switch.
package org.webrtc.haima;

/**
 * Stand-in for the WebRTC build's data-channel switch (org.webrtc.haima.HmDataChannelDeviceSwitch).
 * The stand-in stream carries no data channel, so it is never enabled and the SDK sends its input over
 * its own instance WebSocket.
 */
public class HmDataChannelDeviceSwitch {
    private static final HmDataChannelDeviceSwitch sInstance = new HmDataChannelDeviceSwitch();
    private volatile String mCloudId;

    public static HmDataChannelDeviceSwitch getInstance() {
        return sInstance;
    }

    public void setCloudId(String cloudId) {
        mCloudId = cloudId;
    }

    public boolean isDataChannelEnable() {
        return false;
    }
}
