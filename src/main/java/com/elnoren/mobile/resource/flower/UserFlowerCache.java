/*
 * Holds UserFlower entries under FlowerKey in one process-wide TimedCache, created with
 * maxCacheSize 1000 and keepCacheSize 800 and reached through getSharedCache.
 */
package com.elnoren.mobile.resource.flower;

import app.launch.TimedCache;

import com.elnoren.study.contacts.FlowerKey;

public class UserFlowerCache extends TimedCache<FlowerKey, UserFlower> {
    public static UserFlowerCache sharedCache = new UserFlowerCache(1000, 800);

    public UserFlowerCache(int maxCacheSize, int keepCacheSize) {
        super(maxCacheSize, keepCacheSize);
    }


    public static UserFlowerCache getSharedCache() {
        return sharedCache;
    }
}
