/*
 * Event payload recording a successfully obtained stream. It holds the stream info and stream
 * type, adds the event version and retry count from ReportInfo, and toString prints all four for
 * logging.
 */
package com.privilin.hmcp.beans;

public class ReportGetStreamSuc extends ReportInfo {
    public String streamInfo;
    public String streamType;

    public ReportGetStreamSuc(String streamInfo, String streamType) {
        this.streamInfo = streamInfo;
        this.streamType = streamType;
    }

    @Override
    public String toString() {
        return "ReportGetStreamSuc{" +
                "streamInfo='" + streamInfo + '\'' +
                ", streamType='" + streamType + '\'' +
                ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
