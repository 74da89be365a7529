package com.privilin.hmcp.enums;

/**
 * Direction of a cloud file transfer.
 */
public enum CloudOperation {
    UPLOAD,
    DOWNLOAD
}
