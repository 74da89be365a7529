/*
 * Failure report that adds the game's access key id and channel id to the error, HTTP and timeout
 * details kept by ReportBaseFailed. toString lists the two new fields first, then the inherited
 * error fields, the event version and the retry count.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class ReportInitFailed extends ReportBaseFailed implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 游戏AccessKeyId
     */
    public String accessKeyId;

    /**
     * 游戏渠道号
     */
    public String channelId;

    public ReportInitFailed(String errorCode, String errorMsg, int httpStatusCode, String httpMsg, int timeoutMS,
                            String accessKeyId, String channelId) {
        // The first five arguments pass to the parent unchanged and in their declared order; only
        // accessKeyId and channelId are stored by this class.
        super(errorCode, errorMsg, httpStatusCode, httpMsg, timeoutMS);
        this.accessKeyId = accessKeyId;
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "ReportInitFailed{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", httpStatusCode=" + httpStatusCode +
                ", httpMsg='" + httpMsg + '\'' +
                ", timeoutMS=" + timeoutMS +
                ", eventDataVer='" + eventDataVer + '\'' +
                ", retryRequestCount=" + retryRequestCount +
                '}';
    }
}
