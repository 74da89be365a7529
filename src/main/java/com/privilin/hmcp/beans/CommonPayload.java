/*
 * Payload whose data field holds a CommonPayloadData.
 */
package com.privilin.hmcp.beans;

public class CommonPayload extends Payload {
    public CommonPayloadData data;
}
