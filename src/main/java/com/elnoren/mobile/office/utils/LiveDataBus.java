/*
 * Keeps one process-wide map from string keys to live data, so posters and observers using the
 * same key share one instance; the holder class creates the singleton lazily, and map access is
 * synchronized on it.
 */
package com.elnoren.mobile.office.utils;

import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.log.LogFacade;

import java.util.HashMap;
import java.util.Map;

public class LiveDataBus {

    private static final String TAG = "v";

    // 更新打卡位置wifi
    public static final String UPDATE_PUNCH_LOCATION_WIFI = "update_punch_location_wifi";
    
    public static final String SET_MANAGER = "set_manager";

    private final Map<String, BusMutableLiveData<Object>> liveDataMap = new HashMap<>();

    private LiveDataBus() {}

    public static LiveDataBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final LiveDataBus INSTANCE = new LiveDataBus();
    }

    public synchronized void clearAll() {
        for (Map.Entry<String, BusMutableLiveData<Object>> entry : liveDataMap.entrySet()) {
            LogFacade.createWriter().i(TAG, "key= " + entry.getKey() + " value= " + entry.getValue());
        }

        // A key requested after clearing gets new live data, so observers of the old instance get
        // no later posts.
        liveDataMap.clear();
    }


    public BusMutableLiveData<Object> getLiveData(String key) {
        return getTypedLiveData(key, Object.class); 
    }

    /**
     * Creates the entry on first request, so a key can be observed before anything is posted;
     * entries are Object-typed and the cast to T is unchecked, so one key asked for with two types
     * yields the same instance.
     */
    public synchronized <T> BusMutableLiveData<T> getTypedLiveData(String key, Class<T> clazz) {
        if (!liveDataMap.containsKey(key)) {
            liveDataMap.put(key, new BusMutableLiveData<Object>());
        }
        return (BusMutableLiveData<T>) liveDataMap.get(key);
    }
    
    /** The live data of one key of the bus. */
    public static class BusMutableLiveData<T> extends MutableLiveData<T> {
    }
}
