package com.privilin.hmcp.beans;

/**
 * Base of the access-message payload beans.
 */
public class Payload implements IPayloadData {
    /** The operation code (OP) of a system message. */
    public int operation;
}
