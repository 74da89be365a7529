/*
 * Puts the status and the data text into an org.json object and returns its text; if a put fails,
 * the failure is logged and the object built so far is returned.
 */
package com.privilin.hmcp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the text handed to the player status callbacks:
 * {@code {"status":<status>,"data":"<data>"}}.
 */
public class StatusCallbackUtil {

    public static String getCallbackData(int status, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            // Null is mapped to an empty string because putting a null value would leave the data
            // key out.
            json.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            LogUtils.e("StatusCallbackUtil", "getCallbackData:" + e.getMessage());
        }
        return json.toString();
    }
}
