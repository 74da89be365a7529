/*
 * Copies the frame id and four timestamps out of a WebRTC SeiData into final fields once, at
 * construction, and adds the session's cid and uid. After that the object cannot change and is
 * read only through its getters, so it can be handed to the app's listener and kept without
 * tracking the SeiData it came from.
 */
package com.privilin.hmcp.beans;

import org.hmwebrtc.SeiData;

/**
 * The timestamps of one WebRTC frame's SEI data, with the session's cid and uid, for the app's
 * ISeiListener.
 */
public class RtcSeiData {
    private final long frameId;
    private final long preEncoderTimestamp;
    private final long encodedTimestamp;
    private final long preDecoderTimestamp;
    private final long decodedTimestamp;
    private final String cid;
    private final String uid;

    /**
     * data must not be null, since each of its getters is called here. The values are copied as
     * primitives, so later changes to that SeiData never reach this object. cid and uid are stored
     * as given, and a null for either is kept and shows as 'null' in toString.
     */
    public RtcSeiData(SeiData data, String cid, String uid) {
        this.frameId = data.getFrameId();
        this.preEncoderTimestamp = data.getPreEncoderTimestamp();
        this.encodedTimestamp = data.getEncodedTimestamp();
        this.preDecoderTimestamp = data.getPreDecoderTimestamp();
        this.decodedTimestamp = data.getDecodedTimestamp();
        this.cid = cid;
        this.uid = uid;
    }

    public long getFrameId() {
        return frameId;
    }

    public long getPreEncoderTimestamp() {
        return preEncoderTimestamp;
    }

    public long getEncodedTimestamp() {
        return encodedTimestamp;
    }

    public long getPreDecoderTimestamp() {
        return preDecoderTimestamp;
    }

    public long getDecodedTimestamp() {
        return decodedTimestamp;
    }

    public String getCid() {
        return cid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "RtcSeiData{frameId=" + frameId + ", preEncoderTimestamp=" + preEncoderTimestamp
                + ", encodedTimestamp=" + encodedTimestamp + ", preDecoderTimestamp=" + preDecoderTimestamp
                + ", decodedTimestamp=" + decodedTimestamp + ", cid='" + cid + "', uid='" + uid + "'}";
    }
}
