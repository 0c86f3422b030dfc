package com.zalberio.util;

import java.util.Hashtable;

/**
 * Names a local cache kept by the server, or all of them.
 */
public class CacheType {

    /** Every registered cache. */
    public static final CacheType ALL = new CacheType("ALL");

    /**
     * This is keyed by the upper-cased name. ALL is never put here; getCacheType matches it
     * separately.
     */
    private static final Hashtable types = new Hashtable();

    private final String name;

    private CacheType(String name) {
        this.name = name;
    }

    /**
     * Returns the cache type of the given name ("ALL" or a registered cache), ignoring case.
     * @throws IllegalArgumentException when no cache has that name
     */
    public static CacheType getCacheType(String name) {
        if (name != null && name.equalsIgnoreCase(ALL.name)) {
            return ALL;
        }
        // A null name throws IllegalArgumentException below.
        CacheType type = name == null ? null : (CacheType) types.get(name.toUpperCase());
        if (type == null) {
            throw new IllegalArgumentException("Unknown cache type: " + name);
        }
        return type;
    }

    /**
     * Returns the type of the given name, registering it on first use.
     */
    static synchronized CacheType register(String name) {
        CacheType type = (CacheType) types.get(name.toUpperCase());
        if (type == null) {
            // The first name given is kept as written, while the key is upper-cased.
            type = new CacheType(name);
            types.put(name.toUpperCase(), type);
        }
        return type;
    }
}
