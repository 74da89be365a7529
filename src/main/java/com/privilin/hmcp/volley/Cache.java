package com.privilin.hmcp.volley;

import java.util.Map;

/**
 * The queue keeps no cache; Entry only carries what a response's cache headers said.
 */
public interface Cache {

    class Entry {
        public byte[] data;
        public String etag;
        public Map<String, String> responseHeaders;
    }
}
