// Stand-in (own code, written from the SDK's callers) for the WebRTC build's SEI report callback.
package org.hmwebrtc;

import java.util.List;

/**
 * Stand-in for the WebRTC build's SEI report callback (org.hmwebrtc.SeiDataReportEvent).
 */
public interface SeiDataReportEvent {
    void onFrameSeiDataReportCallback(List<SeiData> data);
}
