/*
 * Watches the secure setting that lists allowed location providers and, on each change, tells the
 * registered listeners whether the GPS provider is enabled. register has to run first: it caches
 * the LocationManager and attaches the content observer, and until the manager is cached a change
 * notifies nobody. Listeners sit in a set guarded by the singleton's lock; addListener and
 * removeListener change that set, and notifyListeners reads a copy taken under the same lock.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationProviderMonitor {

    /**
     * Each entry is a one-key map, so the same key can be added many times; removal takes
     * matching maps out of the set.
     */
    private Set<Map<String, ProviderListener>> listeners = new HashSet<>();

    private LocationProviderMonitor() {}

    public static LocationProviderMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final LocationProviderMonitor INSTANCE = new LocationProviderMonitor();
    }

    private LocationManager locationManager;

    /**
     * 注册一个内容观察者来监听 Location Providers 的变化
     * @param context
     */
    public void register(Context context) {
        // The manager is fetched once from the application context and kept, so later register
        // calls reuse it.
        if (locationManager == null) {
            locationManager =
                    (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        // An exception while registering is printed and swallowed, which leaves no observer
        // attached, so no changes are reported.
        try {
            context.getApplicationContext().getContentResolver()
                    .registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                            false,
                            locationObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void unregister(Context context) {
        // Detaches the observer only; the cached manager and the listener set stay as they are, so
        // a later register resumes notifying the same listeners.
        context.getApplicationContext().getContentResolver().unregisterContentObserver(locationObserver);
    }

    /**
     * Built with no handler, so onChange runs on whatever thread the content resolver delivers it
     * on rather than on a looper thread.
     */
    private final ContentObserver locationObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // 检查定位服务开启状态
            if (locationManager != null) {
                // Any provider setting change reports only the GPS state, so listeners can receive
                // the same value twice in a row.
                boolean state = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                notifyListeners(state);
            }
        }
    };

    /**
     * An empty key or null listener is dropped silently. HashSet compares maps by content, so
     * adding the same key with the same listener again keeps one entry, while the same key with a
     * different listener adds a second one.
     */
    public synchronized LocationProviderMonitor addListener(String key, ProviderListener listener) {
        Map<String, ProviderListener> map = new HashMap<>();
        if (!TextUtils.isEmpty(key) && listener != null) {
            map.put(key, listener);
            listeners.add(map);
        }
        return this;
    }

    /**
     * Removes each entry whose key equals key ignoring case, e.g. "Punch" also removes "punch"; a
     * null key removes nothing because equalsIgnoreCase(null) is false.
     */
    public synchronized void removeListener(String key) {
        Iterator<Map<String, ProviderListener>> maps = listeners.iterator();
        while (maps.hasNext()) {
            Map<String, ProviderListener> map = maps.next();
            Iterator<String> keys = map.keySet().iterator();
            while (keys.hasNext()) {
                String s = keys.next();
                if (!TextUtils.isEmpty(s) && s.equalsIgnoreCase(key)) {
                    maps.remove();
                    break;
                }
            }
        }
    }

    /**
     * Iterates a snapshot of the shared set, so listeners may be added or removed from inside a
     * callback.
     */
    private void notifyListeners(boolean enabled) {
        List<Map<String, ProviderListener>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        if (snapshot.size() > 0) {
            for (Map<String, ProviderListener> map : snapshot) {
                for (Map.Entry<String, ProviderListener> entry : map.entrySet()) {
                    if (entry.getValue() != null) {
                        entry.getValue().onStateChanged(enabled);
                    }
                }
            }
        }
    }

    public interface ProviderListener {
        void onStateChanged(boolean isEnabled);
    }
}
