package com.privilin.hmcp.enums;

/**
 * Kind of error passed to HmcpPlayerListener.onError.
 */
public enum ErrorType {
    OTHER
}
