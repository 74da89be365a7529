// Stand-in (own code, written from the SDK's callers) for the WebRTC build's global RTC configuration.
package org.webrtc.haima;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WebRTC build's global RTC configuration (org.webrtc.haima.HmRtcGlobalConfig). Keeps
 * the SDK's meta configuration map; the stand-in stream reads its socket timeout from it.
 */
public class HmRtcGlobalConfig {
    private static final Map<String, String> sConfig = new HashMap<>();

    public static synchronized void parseRtcConfig(Map<String, String> meta) {
        sConfig.clear();
        if (meta != null) {
            sConfig.putAll(meta);
        }
    }

    /** The meta value {@code key} as a number, or {@code def} when absent or not a number. */
    public static synchronized long getLong(String key, long def) {
        try {
            return Long.parseLong(sConfig.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
