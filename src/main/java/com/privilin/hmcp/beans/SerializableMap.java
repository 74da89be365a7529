/*
 * Wraps a map from string keys to Serializable values so that it can be passed wherever one
 * Serializable object is required, and renders the map as JSON with fastjson. setMap returns this,
 * so calls can be chained.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

/**
 * 序列化Map
 *
 * @param <T> 任意序列化对象
 */
public class SerializableMap<T extends Serializable> implements Serializable {

    private Map<String, T> serializableMap;

    public SerializableMap() {
    }

    public SerializableMap(Map<String, T> map) {
        this.serializableMap = map;
    }

    public Map<String, T> getMap() {
        return this.serializableMap;
    }

    public SerializableMap<T> setMap(Map<String, T> map) {
        this.serializableMap = map;
        return this;
    }


    public String getMapJson() {
        if (serializableMap == null) {
            // A null map yields an empty string rather than the JSON text "null".
            return "";
        }
        return JSONObject.toJSONString(serializableMap);
    }

}
