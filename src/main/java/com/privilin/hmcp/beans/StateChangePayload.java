/*
 * Payload whose data field holds a state-change reason.
 */
package com.privilin.hmcp.beans;

public class StateChangePayload extends Payload{

    public StateChangePayloadData data;
}
