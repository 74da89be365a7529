package com.privilin.hmcp.business;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host to address entries kept for one play; cleared before a new play starts.
 */
public class HostCacheManager {
    private static final HostCacheManager sInstance = new HostCacheManager();
    private final Map<String, String> mHostCache = new ConcurrentHashMap<>();

    private HostCacheManager() {
    }

    public static HostCacheManager getInstance() {
        return sInstance;
    }

    public void cleanCache() {
        mHostCache.clear();
    }
}
