package com.privilin.hmcp.beans;

/**
 * A "gps" message from the ws server; data is its raw "data" text (the GPS authorisation request).
 */
public class GPSAuthWsMessage extends BaseWsMessage<String> {
}
