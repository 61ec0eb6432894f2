/*
 * Keeps cached answers in one process-wide map keyed by CacheKeys.build strings. save replaces an
 * entry with new data and a new expiry but carries over the old ETag. get returns the live Cache
 * object, so callers can change its expiry or ETag in place.
 */
package me.onemobile.cache;

import java.util.concurrent.ConcurrentHashMap;

/** The process's cache of answers by key. */
public final class CacheManager {
    /** Above 0, entries are checked for expiry before use. */
    public static long mStrictPeriod = 1;

    private static final CacheManager instance = new CacheManager();

    /**
     * A concurrent map, so requests on different threads can read and save entries without extra
     * locking.
     */
    private final ConcurrentHashMap<String, Cache> entries = new ConcurrentHashMap<String, Cache>();

    public static CacheManager getInstance() {
        return instance;
    }

    public Cache get(String key) {
        return entries.get(key);
    }

    /** Stores value under CacheKeys.build(cacheKey, params) for ttl milliseconds. */
    public static void save(String bucket, long ttl, Object value, String cacheKey, String[] params) {
        // With cacheKey "MY/TLYM" and params {"PLTOP", "p4"}, the key is "MY/TLYM/PLTOP/p4".
        String key = CacheKeys.build(cacheKey, params);
        Cache old = instance.entries.get(key);
        // expireTime is an absolute time of now plus ttl, so a ttl of 0 gives an entry that is
        // already at its expiry.
        Cache entry = new Cache(value, System.currentTimeMillis() + ttl);
        if (old != null) {
            // Keeping the earlier ETag lets later requests still send If-None-Match after the data
            // is replaced.
            entry.etag = old.etag;
        }
        instance.entries.put(key, entry);
    }
}
