/*
 * Turns the cloud-play session's progress flags into one status code string by walking the
 * connection steps in order and reporting the first one that did not complete. toStatusCode reads
 * flags inherited from CloudPlayInfo and asks the WebSocketManager whether the access or instance
 * socket is connected. The result is also stored in reportStatusCode. An empty result means
 * reporting is disabled, no step failed, or the code could not be computed. Errors go to
 * CountlyUtil instead of being thrown.
 */
package com.privilin.hmcp.rtc.widgets.beans;

import android.util.Log;

import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;

public class RtcCloudPlayInfo extends CloudPlayInfo {

    @Override
    public String toStatusCode() {
        // Returns early without touching reportStatusCode, so a previously stored code stays in
        // place while reporting is disabled.
        if (!isStatusCodeEnable) return "";
        String statusCode = "";
        if (null != webSocketManager) {
            try {
                // Stream URL not yet obtained: cloud service, stream type match, access socket and
                // ping-pong are checked in that order, and the first false one decides the code;
                // if all pass, the last code is used.
                if (!isGetStreamUrlSuccess) {
                    if (!isGetCloudServiceSuccess) {
                        statusCode = "100666001";
                    } else if (!isMatchStreamType) {
                        statusCode = "100666017";
                    } else if (!webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                        statusCode = "100666002";
                    } else if (!isPingPongNormal()) {
                        statusCode = "100666003";
                    } else {
                        statusCode = "100666004";
                    }

                } else if (isGetCloudServiceSuccess && !isWebrtcConnectSuccess) {
                    if (!isSignalConnectSuccess) {
                        statusCode = "100666005";

                    } else if (!isReceiveOffer) {
                        statusCode = "100666006";
                    } else if (!isSendAnswer) {
                        statusCode = "100666007";

                    } else if (!isSendCandidate) {
                        statusCode = "100666008";

                    } else if (!isReceiveCandidate) {
                        statusCode = "100666009";

                    } else if (isWebrtcConnectTimeout) {
                        statusCode = "100666010";

                    } else if (isWebrtcConnectFailed) {
                        // On failure the instance socket state splits the result into two codes.
                        if (webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {
                            statusCode = "100666015";
                        } else {
                            statusCode = "100666016";
                        }

                    } else {
                        // No step is flagged as failed, so the code comes from instance-socket
                        // state and whether the first frame arrived, giving four combinations.
                        if (webSocketManager.isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE)) {

                            if (!isFirstFrameArrival) {
                                statusCode = "100666012";
                            } else {
                                statusCode = "100666011";
                            }

                        } else {

                            if (!isFirstFrameArrival) {
                                statusCode = "100666014";
                            } else {
                                statusCode = "100666013";
                            }
                        }
                    }

                } else {

                    // Reached when WebRTC connected, or when the stream URL succeeded but the
                    // cloud-service flag is false; only here can the result be empty because every
                    // step succeeded.
                    if (!isGetOperationFiveSuccess) {
                        statusCode = "100666019";
                    } else if (!isTurnOnVideoSuccess) {
                        statusCode = "100666020";
                    } else {
                        statusCode = "";
                    }

                }
            } catch (Exception e) {
                // The only calls that can throw sit in the branch conditions, before any
                // assignment, so after an exception statusCode is still empty.
                CountlyUtil.recordErrorEvent("CloudPlayInfo toStatusCode error : "+ Log.getStackTraceString(e));
            }
        }else{
            CountlyUtil.recordErrorEvent("CloudPlayInfo toStatusCode : webSocketManager null ");
        }

        reportStatusCode = statusCode;
        return statusCode;
    }
}
