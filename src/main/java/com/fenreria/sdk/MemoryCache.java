/*
 * Keeps one process-wide cache object that maps URLs with their query stripped to entries.
 * getInstance creates it on first use. getValue and getBooleanValue strip the query from a
 * non-empty URL before looking it up, so URLs that differ only in their query share a key.
 */
package com.fenreria.sdk;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private static final Object lock = new Object();
    private static volatile MemoryCache instance;
    private Map<String, CacheEntry> entries = new HashMap();

    public static MemoryCache getInstance() {
        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside the lock stops two racing threads from each building one.
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = new MemoryCache();
                }
            }
        }

        return instance;
    }

    private MemoryCache() {
    }

    /** The entries' type; nothing fills the map yet. */
    private static class CacheEntry {
    }

    public Object getValue(String url) {
        // A null or empty URL skips the lookup, and the method falls through to the same return.
        if (url != null && url.length() != 0) {
            url = UrlUtils.stripQuery(url);
            CacheEntry entry = this.entries.get(url);
        }

        return null;
    }

    public Boolean getBooleanValue(String url) {
        if (url != null && url.length() != 0) {
            url = UrlUtils.stripQuery(url);
            CacheEntry entry = this.entries.get(url);
        }

        return null;
    }

}
