package com.privilin.hmcp.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON helpers. Beans go through fastjson, so {@code @JSONField} names and ordinals are kept;
 * {@link #getJsonObj(Map)} and {@link #isJsonObject(String)} use org.json like their callers.
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * The bean parsed from json, or null when json is empty or does not parse into cls.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            LogUtils.e(TAG, "fromJson:" + e.getMessage());
            return null;
        }
    }

    /**
     * True when text parses as a JSON object.
     */
    public static boolean isJsonObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The map as a JSON object; a null map gives an empty one.
     */
    public static JSONObject getJsonObj(Map map) {
        if (map == null) {
            return new JSONObject();
        }
        return new JSONObject(map);
    }
}
