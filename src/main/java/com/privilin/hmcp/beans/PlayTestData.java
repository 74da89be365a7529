package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Bundle value "play_test_data" of playForTesting; streamType 1 is WebRTC, anything else RTMP.
 */
public class PlayTestData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int streamType;

    @Override
    public String toString() {
        return "PlayTestData{streamType=" + streamType + '}';
    }
}
