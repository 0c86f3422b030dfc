package com.zalberio.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps the server's local caches by name, so that a ClearCache request can empty them.
 */
public class CacheManager {

    private static final Hashtable caches = new Hashtable();

    /**
     * Returns the cache of the given name, creating and registering it on first use.
     */
    public static synchronized Map getCache(String name) {
        // Names differ only in case map to one type, so "Maps" and "MAPS" share one cache.
        CacheType type = CacheType.register(name);
        Map cache = (Map) caches.get(type);
        if (cache == null) {
            // Each cache is a Hashtable, so callers may use it outside this lock.
            cache = new Hashtable();
            caches.put(type, cache);
        }
        return cache;
    }

    /**
     * Empties the cache of the given type, or every cache for CacheType.ALL.
     */
    public static synchronized void clearLocalCache(CacheType type) {
        if (type == CacheType.ALL) {
            for (Enumeration e = caches.elements(); e.hasMoreElements();) {
                ((Map) e.nextElement()).clear();
            }
        } else if (caches.get(type) != null) {
            ((Map) caches.get(type)).clear();
        }
    }
}
