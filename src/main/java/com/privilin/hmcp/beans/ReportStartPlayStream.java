/*
 * Event payload for the start of stream playback. It stores the resolution id, peak bitrate and
 * frame rate as strings, together with the event version from ReportEventDataVer.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportStartPlayStream extends ReportEventDataVer implements Serializable {

    public String resolutionId;

    public String peakBitrate;

    public String frameRate;

    public ReportStartPlayStream(String resolutionId, String peakBitrate, String frameRate) {
        this.resolutionId = resolutionId;
        this.peakBitrate = peakBitrate;
        this.frameRate = frameRate;
    }


    @Override
    public String toString() {
        // All three stream settings print quoted, followed by the event version, so missing values
        // show as 'null'.
        return "ReportStartPlayStream{" +
                "resolutionId='" + resolutionId + '\'' +
                ", peakBitrate='" + peakBitrate + '\'' +
                ", frameRate='" + frameRate + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                '}';
    }
}
