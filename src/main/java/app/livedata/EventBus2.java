/*
 * Keeps a process-wide map of EventLiveData objects keyed by string. Lookups create an entry on
 * first use, posting by key reaches only an existing entry, and removal drops it; all three lock
 * the singleton's monitor, so map access is serialized across threads.
 */
package app.livedata;

import androidx.lifecycle.MutableLiveData;

import com.elnoren.library.lifecycle.EventLiveData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventBus2 {
    public static class SingletonHolder {
        public static final EventBus2 INSTANCE = new EventBus2();
    }

    public Map<String, EventLiveData> liveDataMap = new HashMap<>();

    public EventBus2() {
    }

    public static EventBus2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Does nothing when no entry exists for the key, so a value posted before that entry is
     * created is dropped.
     */
    public static void postValueByKey(String key, Object value) {
        EventBus2 bus = getInstance();
        MutableLiveData liveData;
        synchronized (bus) {
            liveData = bus.liveDataMap.get(key);
        }
        if (liveData != null) {
            liveData.postValue(value);
        }
    }

    public static void removeByKey(String key) {
        EventBus2 bus = getInstance();
        synchronized (bus) {
            bus.liveDataMap.remove(key);
        }
    }

    public static <T> EventLiveData<T> getLiveData() {
        return getLiveDataFor(null, (Class<T>) (Class<?>) Object.class);
    }

    public static <T> EventLiveData<T> getLiveDataByType(Class<T> type) {
        return getLiveDataFor(null, type);
    }

    public static <T> EventLiveData<T> getLiveDataByKey(String key) {
        return getLiveDataFor(key, (Class<T>) (Class<?>) Object.class);
    }

    public static <T> EventLiveData<T> getLiveDataFor(String key, Class<T> type) {
        return getInstance().findOrCreate(key, type);
    }

    /**
     * The type only fixes the generic cast and plays no part in the lookup: one key returns one
     * object whatever type is asked for, while a null key gets a fresh random UUID key and so a
     * new, unshared entry.
     */
    public final synchronized <T> EventLiveData<T> findOrCreate(String key, Class<T> type) {
        if (key == null) {
            key = UUID.randomUUID().toString();
        }
        EventLiveData liveData = liveDataMap.get(key);
        if (liveData == null) {
            liveData = new EventLiveData<T>(key);
            liveDataMap.put(key, liveData);
        }
        return (EventLiveData<T>) liveData;
    }
}
