/*
 * Web-socket response message type that adds nothing to BaseWsMessage.
 */
package com.privilin.hmcp.beans;

public class ResponseWsMessage extends BaseWsMessage {
}
