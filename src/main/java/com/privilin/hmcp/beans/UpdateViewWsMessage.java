package com.privilin.hmcp.beans;

/**
 * An "update_view" message; data is the raw text.
 */
public class UpdateViewWsMessage extends BaseWsMessage<String> {
}
