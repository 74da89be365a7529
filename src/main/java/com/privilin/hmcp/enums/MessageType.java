package com.privilin.hmcp.enums;

/**
 * The ordinal is sent as Message.type, so the order of the constants is the protocol:
 * PAY_TYPE = 0, SYSTEM_TYPE = 1. TRANSFER goes over the transfer socket with the PAY_TYPE value.
 */
public enum MessageType {
    PAY_TYPE,
    SYSTEM_TYPE,
    TRANSFER
}
