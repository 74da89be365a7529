package com.privilin.hmcp.beans;

/**
 * Common part of every server reply: code 0 means success; errorCode/errorMsg describe a failure.
 * retryRequestCount is how many times the request was retried before this reply.
 */
public class BaseResult {
    public int code;
    public String msg;
    public String errorCode;
    public String errorMsg;
    public int retryRequestCount;

    @Override
    public String toString() {
        return "code = " + code + ", msg = " + msg + ", errorCode = " + errorCode
                + ", errorMsg = " + errorMsg + ", retryRequestCount = " + retryRequestCount;
    }
}
