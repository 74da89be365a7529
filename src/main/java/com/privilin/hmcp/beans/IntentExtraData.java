/*
 * Holds typed key-value extras, one map per value type: boolean, integer, string, float and long,
 * each as a single value, an array and a list. It also holds maps of component names and URIs and
 * a single appLink string. getIntentExtraDataJson turns the non-null maps into one JSON object
 * keyed by field name, so a reader can rebuild each category by its type. Getters and setters
 * share the stored maps directly, and toString prints them for logs.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentExtraData implements Serializable {

    /**
     * Each map stays null until it is set. A null map leaves its category out of the JSON, while
     * an empty map still yields an empty nested object.
     */
    public Map<String, Boolean> booleanExtra;
    public Map<String, Integer> integerExtra;
    /**
     * Array and list values are wrapped by the JSONObject constructor into JSON arrays in the
     * output.
     */
    public Map<String, Integer[]> integerArrayExtra;
    public Map<String, List<Integer>> integerListExtra;

    public Map<String, String> stringExtra;
    public Map<String, String[]> stringArrayExtra;
    public Map<String, List<String>> stringListExtra;

    public Map<String, Float> floatExtra;
    public Map<String, Float[]> floatArrayExtra;
    public Map<String, List<Float>> floatListExtra;

    public Map<String, Long> longExtra;
    public Map<String, Long[]> longArrayExtra;
    public Map<String, List<Long>> longListExtra;

    /**
     * These two hold plain strings, and nothing here checks that they are component names or URIs.
     */
    public Map<String, String> componentNameExtra;
    public Map<String, String> uriExtra;

    /**
     * Unlike the maps, appLink is private and reached only through its accessors. It is still part
     * of the object's Java serialized form.
     */
    private String appLink; // applink 处理

    /**
     * Builds a new JSON object on each call. For example, with only stringExtra set to {"a":"b"}
     * and appLink set to "x", the result holds stringExtra as {"a":"b"} and appLink as "x" and
     * nothing else. It returns null only when a JSONException is thrown, so callers must handle
     * null.
     */
    public JSONObject getIntentExtraDataJson() {
        try {
            JSONObject jsonParam = new JSONObject();
            if (booleanExtra != null) {
                JSONObject jsonBooleanExtra = new JSONObject(booleanExtra);
                // Each category is stored under a key equal to its field name, so renaming a field
                // and its key apart would break readers that rebuild the extras by key.
                jsonParam.put("booleanExtra", jsonBooleanExtra);
            }
            if (integerExtra != null) {
                JSONObject jsonIntegerExtra = new JSONObject(integerExtra);
                jsonParam.put("integerExtra", jsonIntegerExtra);
            }
            if (integerArrayExtra != null) {
                JSONObject jsonIntegerArrayExtra = new JSONObject(integerArrayExtra);
                jsonParam.put("integerArrayExtra", jsonIntegerArrayExtra);
            }
            if (integerListExtra != null) {
                JSONObject jsonIntegerListExtra = new JSONObject(integerListExtra);
                jsonParam.put("integerListExtra", jsonIntegerListExtra);
            }
            if (stringExtra != null) {
                JSONObject jsonStringExtra = new JSONObject(stringExtra);
                jsonParam.put("stringExtra", jsonStringExtra);
            }
            if (stringArrayExtra != null) {
                JSONObject jsonStringArrayExtra = new JSONObject(stringArrayExtra);
                jsonParam.put("stringArrayExtra", jsonStringArrayExtra);
            }
            if (stringListExtra != null) {
                JSONObject jsonStringListExtra = new JSONObject(stringListExtra);
                jsonParam.put("stringListExtra", jsonStringListExtra);
            }
            if (floatExtra != null) {
                JSONObject jsonFloatExtra = new JSONObject(floatExtra);
                jsonParam.put("floatExtra", jsonFloatExtra);
            }
            if (floatArrayExtra != null) {
                JSONObject jsonFloatArrayExtra = new JSONObject(floatArrayExtra);
                jsonParam.put("floatArrayExtra", jsonFloatArrayExtra);
            }
            if (floatListExtra != null) {
                JSONObject jsonFloatListExtra = new JSONObject(floatListExtra);
                jsonParam.put("floatListExtra", jsonFloatListExtra);
            }
            if (longExtra != null) {
                JSONObject jsonLongExtra = new JSONObject(longExtra);
                jsonParam.put("longExtra", jsonLongExtra);
            }
            if (longArrayExtra != null) {
                JSONObject jsonLongArrayExtra = new JSONObject(longArrayExtra);
                jsonParam.put("longArrayExtra", jsonLongArrayExtra);
            }
            if (longListExtra != null) {
                JSONObject jsonLongListExtra = new JSONObject(longListExtra);
                jsonParam.put("longListExtra", jsonLongListExtra);
            }
            if (componentNameExtra != null) {
                JSONObject jsonComponentNameExtra = new JSONObject(componentNameExtra);
                jsonParam.put("componentNameExtra", jsonComponentNameExtra);
            }
            if (uriExtra != null) {
                JSONObject jsonUriExtra = new JSONObject(uriExtra);
                jsonParam.put("uriExtra", jsonUriExtra);
            }
            // TextUtils.isEmpty skips both null and "", so an empty link never appears in the
            // JSON.
            if (!TextUtils.isEmpty(this.appLink)) {
                jsonParam.put("appLink", this.appLink);
            }
            // Reached only after all fifteen maps and appLink have been checked; null categories
            // are simply absent.
            return jsonParam;
        } catch (JSONException e) {
            // On failure, the entries already added are discarded and the method returns null
            // instead of a partial object.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The accessors hand out and store the caller's own map, so changes made through a returned
     * map show up in later JSON output and in toString.
     */
    public Map<String, Boolean> getBooleanExtra() {
        return booleanExtra;
    }

    public void setBooleanExtra(Map<String, Boolean> booleanExtra) {
        this.booleanExtra = booleanExtra;
    }

    public Map<String, Integer> getIntegerExtra() {
        return integerExtra;
    }

    public void setIntegerExtra(Map<String, Integer> integerExtra) {
        this.integerExtra = integerExtra;
    }

    public Map<String, Integer[]> getIntegerArrayExtra() {
        return integerArrayExtra;
    }

    public void setIntegerArrayExtra(Map<String, Integer[]> integerArrayExtra) {
        this.integerArrayExtra = integerArrayExtra;
    }

    public Map<String, List<Integer>> getIntegerListExtra() {
        return integerListExtra;
    }

    public void setIntegerListExtra(Map<String, List<Integer>> integerListExtra) {
        this.integerListExtra = integerListExtra;
    }

    public Map<String, String> getStringExtra() {
        return stringExtra;
    }

    public void setStringExtra(Map<String, String> stringExtra) {
        this.stringExtra = stringExtra;
    }

    public Map<String, String[]> getStringArrayExtra() {
        return stringArrayExtra;
    }

    public void setStringArrayExtra(Map<String, String[]> stringArrayExtra) {
        this.stringArrayExtra = stringArrayExtra;
    }

    public Map<String, List<String>> getStringListExtra() {
        return stringListExtra;
    }

    public void setStringListExtra(Map<String, List<String>> stringListExtra) {
        this.stringListExtra = stringListExtra;
    }

    public Map<String, Float> getFloatExtra() {
        return floatExtra;
    }

    public void setFloatExtra(Map<String, Float> floatExtra) {
        this.floatExtra = floatExtra;
    }

    public Map<String, Float[]> getFloatArrayExtra() {
        return floatArrayExtra;
    }

    public void setFloatArrayExtra(Map<String, Float[]> floatArrayExtra) {
        this.floatArrayExtra = floatArrayExtra;
    }

    public Map<String, List<Float>> getFloatListExtra() {
        return floatListExtra;
    }

    public void setFloatListExtra(Map<String, List<Float>> floatListExtra) {
        this.floatListExtra = floatListExtra;
    }

    public Map<String, Long> getLongExtra() {
        return longExtra;
    }

    public void setLongExtra(Map<String, Long> longExtra) {
        this.longExtra = longExtra;
    }

    public Map<String, Long[]> getLongArrayExtra() {
        return longArrayExtra;
    }

    public void setLongArrayExtra(Map<String, Long[]> longArrayExtra) {
        this.longArrayExtra = longArrayExtra;
    }

    public Map<String, List<Long>> getLongListExtra() {
        return longListExtra;
    }

    public void setLongListExtra(Map<String, List<Long>> longListExtra) {
        this.longListExtra = longListExtra;
    }

    public Map<String, String> getComponentNameExtra() {
        return componentNameExtra;
    }

    public void setComponentNameExtra(Map<String, String> componentNameExtra) {
        this.componentNameExtra = componentNameExtra;
    }

    public Map<String, String> getUriExtra() {
        return uriExtra;
    }

    public void setUriExtra(Map<String, String> uriExtra) {
        this.uriExtra = uriExtra;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    @Override
    public String toString() {
        // Lists every map plus appLink, including those left null, which print as null.
        return "IntentExtraData{" +
                "booleanExtra=" + booleanExtra +
                ", integerExtra=" + integerExtra +
                ", integerArrayExtra=" + integerArrayExtra +
                ", integerListExtra=" + integerListExtra +
                ", stringExtra=" + stringExtra +
                ", stringArrayExtra=" + stringArrayExtra +
                ", stringListExtra=" + stringListExtra +
                ", floatExtra=" + floatExtra +
                ", floatArrayExtra=" + floatArrayExtra +
                ", floatListExtra=" + floatListExtra +
                ", longExtra=" + longExtra +
                ", longArrayExtra=" + longArrayExtra +
                ", longListExtra=" + longListExtra +
                ", componentNameExtra=" + componentNameExtra +
                ", uriExtra=" + uriExtra +
                ", appLink=" + appLink +
                '}';
    }
}
