package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSONObject;

/**
 * Outcome of an IME switch. result 0 failed, 1 switched, 2 a switch is still running; code says
 * why it failed ("1001" disabled, "1002" not supported, "1003" parse error, timeout or ws down);
 * ime is the IME in use. reportMessage is for analytics only.
 */
public class IMESwitchCallbackResult {
    public int result;
    public String code;
    public String message;
    public String reportMessage;
    public String ime;

    /**
     * Analytics text: everything, including reportMessage.
     */
    public String toCountlyString() {
        JSONObject json = toJson();
        json.put("reportMessage", reportMessage);
        return json.toJSONString();
    }

    /**
     * The text handed to the app: result, code, message and ime.
     */
    @Override
    public String toString() {
        return toJson().toJSONString();
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("result", result);
        json.put("code", code);
        json.put("message", message);
        json.put("ime", ime);
        return json;
    }
}
