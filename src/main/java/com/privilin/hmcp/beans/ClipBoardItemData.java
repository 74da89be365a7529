/*
 * Clipboard entry with an itemType and its itemData. The constants give the accepted type strings:
 * plain text, HTML and URL list.
 */
package com.privilin.hmcp.beans;

public class ClipBoardItemData {
    public static final String TYPE_TEXT_PLAIN = "text/plain";
    public static final String TYPE_TEXT_HTML = "text/html";
    public static final String TYPE_TEXT_URL_LIST = "text/url-list";

    public String itemType;
    public String itemData;

}
