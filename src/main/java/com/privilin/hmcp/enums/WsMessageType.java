package com.privilin.hmcp.enums;

/**
 * Kinds of message an application sends over the instance ws server; obtainWsMessage maps them
 * to the wire types "intent", "gps", "clipboard" and "update_view".
 */
public enum WsMessageType {
    INTENT_TYPE,
    GPS_TYPE,
    CLIPBOARD_TYPE,
    UPDATE_VIEW_TYPE
}
