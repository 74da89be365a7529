// Stand-in (own code, written from the SDK's callers) for the WebRTC build's SEI record.
package org.hmwebrtc;

/**
 * Stand-in for the WebRTC build's per-frame SEI record (org.hmwebrtc.SeiData). The stand-in stream has
 * no H.264 SEI, so the encoder-side timestamps are 0; the receive side is what the client measured.
 */
public class SeiData {
    private final long frameId;
    private final long preEncoderTimestamp;
    private final long encodedTimestamp;
    private final long preDecoderTimestamp;
    private final long decodedTimestamp;

    public SeiData(long frameId, long preEncoderTimestamp, long encodedTimestamp,
                   long preDecoderTimestamp, long decodedTimestamp) {
        this.frameId = frameId;
        this.preEncoderTimestamp = preEncoderTimestamp;
        this.encodedTimestamp = encodedTimestamp;
        this.preDecoderTimestamp = preDecoderTimestamp;
        this.decodedTimestamp = decodedTimestamp;
    }

    public long getFrameId() { return frameId; }
    public long getPreEncoderTimestamp() { return preEncoderTimestamp; }
    public long getEncodedTimestamp() { return encodedTimestamp; }
    public long getPreDecoderTimestamp() { return preDecoderTimestamp; }
    public long getDecodedTimestamp() { return decodedTimestamp; }
}
