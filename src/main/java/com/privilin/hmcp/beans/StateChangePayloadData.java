/*
 * Payload data carrying the reason a state changed.
 */
package com.privilin.hmcp.beans;

public class StateChangePayloadData extends Payload {

    public String stateChangeReason;

}
