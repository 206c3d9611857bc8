/*
 * Static registry mapping string keys to Activity instances in one shared map; push under an
 * existing key replaces the earlier entry, getAll returns the live map itself, and finishAll
 * finishes every registered activity and then empties the map.
 */
package com.elnoren.mobile.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityStack {
    public static Map<String, Activity> activities = new HashMap<>();

    public static void push(Activity activity, String key) {
        activities.put(key, activity);
    }

    public static Activity get(String key) {
        return activities.get(key);
    }
    public static Map<String, Activity> getAll(){
        return activities;
    }

    public static void remove(String key) {
        activities.remove(key);
    }

    public static void finishAll() {
        for (Activity activity : activities.values()) {
            activity.finish();
        }
        activities.clear();
    }
}
