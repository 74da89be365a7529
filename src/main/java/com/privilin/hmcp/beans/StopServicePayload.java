/*
 * Payload that wraps stop-service data in its data field.
 */
package com.privilin.hmcp.beans;

public class StopServicePayload extends Payload {

    public StopServicePayloadData data;
}
