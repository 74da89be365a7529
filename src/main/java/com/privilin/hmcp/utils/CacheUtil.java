package com.privilin.hmcp.utils;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache whose entries expire a given number of milliseconds after they are put. Time is
 * read from the monotonic elapsed-realtime clock.
 */
public class CacheUtil {

    private static final Map<String, Entry> sCache = new ConcurrentHashMap<>();

    private static class Entry {
        final Object value;
        final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    /**
     * Stores the value under key for ttlMs milliseconds, replacing any earlier entry. Expired
     * entries are dropped on the way.
     */
    public static void put(String key, Object value, long ttlMs) {
        if (key == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Entry> it = sCache.values().iterator(); it.hasNext(); ) {
            if (it.next().expireAt <= now) {
                it.remove();
            }
        }
        if (value == null) {
            sCache.remove(key);
        } else {
            sCache.put(key, new Entry(value, now + ttlMs));
        }
    }

    /**
     * The live value stored under key, or null when there is none, it has expired or it is not of
     * the requested class.
     */
    public static <T> T get(String key, Class<T> cls) {
        if (key == null) {
            return null;
        }
        Entry entry = sCache.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expireAt <= SystemClock.elapsedRealtime()) {
            sCache.remove(key, entry);
            return null;
        }
        return cls.isInstance(entry.value) ? cls.cast(entry.value) : null;
    }
}
