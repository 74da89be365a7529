package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Where to play a stream ("addressInfo"): the RTMP video/audio URLs and the input URL, or, for
 * WebRTC, the webRtcInfo the SDK attaches.
 */
public class PlayStreamPayloadData implements Serializable {
    public String videoUrl;
    public String audioUrl;
    public String inputUrl;
    public String screenUrl;
    public String transferUrl;
    public String uploadUrl;
    public String downloadUrl;
    public String fileUrl;
    public WebRtcInfo webRtcInfo;

    @Override
    public String toString() {
        return "PlayStreamPayloadData{" +
                "videoUrl='" + videoUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", inputUrl='" + inputUrl + '\'' +
                ", webRtcInfo=" + webRtcInfo +
                '}';
    }
}
