/*
 * Process-wide key-to-object cache with per-entry expiry, in which every put and get first drops
 * expired entries. get returns an entry once and removes it, while getOrRemove with false keeps it
 * and restarts its expiry clock.
 */
package com.elnoren.study.contacts.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObjectCache {
    public Map<String, CacheEntry> entries = new HashMap<String, ObjectCache.CacheEntry>();
    public static ObjectCache instance;
    
    public static synchronized ObjectCache getInstance(){
        if(instance==null){
            instance = new ObjectCache();
        }
        return instance;
    }

    public class CacheEntry {
        public Object value;
        public long timestamp;
        /**
         * Default lifetime of 10,000 ms, used when putWithValidity gets 0 or less, which put
         * always passes.
         */
        public int validityMillis = 10 * 1000;
    }

    public void put(String key, Object obj) {
        putWithValidity(key, obj, 0);
    }

    public void putWithValidity(String key, Object obj, int validity) {
        evictExpired();
        CacheEntry entry = new CacheEntry();
        entry.value = obj;
        entry.timestamp = System.currentTimeMillis();
        if(validity>0){
            entry.validityMillis = validity;
        }
        synchronized (entries) {
            entries.put(key, entry);
        }
    }

    public final void evictExpired() {
        synchronized (entries) {
            Iterator<Map.Entry<String, CacheEntry>> iter = entries.entrySet().iterator();
            long now = System.currentTimeMillis();

            while (iter.hasNext()) {
                CacheEntry entry = iter.next().getValue();

                // The test is strictly greater, so an entry aged exactly its validity survives
                // until a later check.
                if (now - entry.timestamp > entry.validityMillis) {
                    iter.remove();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) getOrRemove(key, true);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrRemove(String key, boolean removed) {
        CacheEntry entry;
        evictExpired();
        synchronized (entries) {
            if (removed) {
                // Removal makes get one-shot: a second get for the same key returns null.
                entry = entries.remove(key);
            } else {
                entry = entries.get(key);
                if (entry != null) {
                    // Reading without removal resets the timestamp, so an entry read every few
                    // seconds never expires.
                    entry.timestamp = System.currentTimeMillis();
                }
            }
        }

        // null covers both a missing key and a stored null value.
        if (entry == null) {

            return null;
        }

        return (T) entry.value;
    }
}
