/*
 * Synchronized size-bounded map that drops the least recently accessed entry once a put pushes the
 * size past maxSize. Each dropped or replaced value is reported through the overridable
 * entryRemoved() hook.
 */
package com.elnoren.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> {

    // 最大用量
    public int maxSize;
    public LinkedHashMap<K, V> map;

    public LRUCache(int maxSize) {
        this.maxSize = maxSize;
        // Sized so the map never rehashes before eviction starts: maxSize 10 gives ceil(10 / 0.75)
        // + 1 = 15.
        int capacity = (int) Math.ceil(maxSize / LOAD_FACTOR) + 1;
        // The true argument orders entries by access, so getValue() also makes an entry the most
        // recent.
        map = new LinkedHashMap<K, V>(capacity, LOAD_FACTOR, true) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                boolean remove = false;
                // Runs after each insertion, so the map briefly holds maxSize + 1 entries before
                // the eldest is dropped and reported.
                if (size() > LRUCache.this.maxSize) {
                    remove = true;
                }

                if (remove) {
                    LRUCache.this.entryRemoved(eldest.getKey(), eldest.getValue());
                }
                return remove;
            }
        };
    }

    public synchronized void evictAll() {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            entryRemoved(entry.getKey(), entry.getValue());
        }
        map.clear();
    }

    public void entryRemoved(K key, V entryValue) {}

    public synchronized V getValue(K k) {
        return map.get(k);
    }

    public synchronized Collection<Map.Entry<K, V>> snapshotEntries() {
        return new ArrayList<Map.Entry<K, V>>(map.entrySet());
    }

    public synchronized void putValue(K k, V v) {
        V old = map.put(k, v);
        if (old != null) {
            entryRemoved(k, old);
        }
    }

    public synchronized int getSize() {
        return map.size();
    }

    public static final float LOAD_FACTOR = 0.75f;
}
