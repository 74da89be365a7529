package com.privilin.hmcp.enums;

/**
 * Living (push stream) capability of the current instance, as WebRtcInfo.supportLiving gives it.
 */
public enum ELivingCapabilityStatus {
    UNKNOWN,
    UNSUPPORTED,
    SUPPORTED
}
