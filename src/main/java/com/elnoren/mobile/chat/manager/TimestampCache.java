/*
 * A TimedCache of string keys to long values; by default its limits are 5000 and 3000.
 */
package com.elnoren.mobile.chat.manager;

import app.launch.TimedCache;

public class TimestampCache extends TimedCache<String, Long> {

    public TimestampCache() {
        this(5000, 3000);
    }

    public TimestampCache(int maxCacheSize, int keepCacheSize) {
        super(maxCacheSize, keepCacheSize);
    }
}
