package com.privilin.hmcp.volley;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Status, body and headers of one HTTP answer. headers is case-insensitive and keeps the last
 * value of a repeated name.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, List<Header> allHeaders) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Header header : allHeaders) {
            headers.put(header.getName(), header.getValue());
        }
    }
}
