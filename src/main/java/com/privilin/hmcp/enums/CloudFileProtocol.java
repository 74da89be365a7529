package com.privilin.hmcp.enums;

/**
 * How a cloud file travels: over the upload/download web socket, or by HTTP range download.
 */
public enum CloudFileProtocol {
    WEB_SOCKET,
    HTTP
}
