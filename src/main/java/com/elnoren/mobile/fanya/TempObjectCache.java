package com.elnoren.mobile.fanya;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds objects too large or too live for an Intent while one screen hands them to the next: the sender
 * puts them under a key, the receiver takes them (getObject, then removeObject).
 */
public class TempObjectCache {

    private static final TempObjectCache INSTANCE = new TempObjectCache();

    private final Map<String, Object> objects = new HashMap<>();

    public static TempObjectCache getInstance() {
        return INSTANCE;
    }

    public synchronized void putObject(String key, Object value) {
        objects.put(key, value);
    }

    public synchronized Object getObject(String key) {
        return objects.get(key);
    }

    public synchronized Object removeObject(String key) {
        return objects.remove(key);
    }

    public synchronized void reset() {
        objects.clear();
    }
}
