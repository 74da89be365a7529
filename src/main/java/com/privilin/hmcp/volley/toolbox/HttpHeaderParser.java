/*
 * Extracts the charset parameter from a Content-Type header and supplies the empty cache entries
 * that Response.success takes.
 */
package com.privilin.hmcp.volley.toolbox;

import com.privilin.hmcp.volley.Cache;
import com.privilin.hmcp.volley.NetworkResponse;

import java.util.Map;

/**
 * Reads the charset from response headers; no cache is kept.
 */
public class HttpHeaderParser {

    /**
     * Always an empty entry; the response is not read.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return new Cache.Entry();
    }

    /**
     * The charset parameter of Content-Type, else defaultCharset.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        // The lookup ignores case only when the map does, as NetworkResponse.headers does.
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            // For "text/html; charset=UTF-8", the second parameter splits into "charset" and
            // "UTF-8", giving "UTF-8". The name is matched ignoring case; the value is trimmed but
            // any quotes stay.
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return defaultCharset;
    }
}
