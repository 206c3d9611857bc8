/*
 * Lazily created shared store mapping string keys to arbitrary objects; clear empties the map and
 * drops the shared instance, so the next getInstance builds a fresh, empty store.
 */
package app.htmleditor;

import java.util.HashMap;
import java.util.Map;

public class ObjectStore {

    public static ObjectStore sInstance = null;

    public Map<String, Object> mMap = new HashMap<>();

    public static ObjectStore getInstance() {
        if (sInstance == null) {
            sInstance = new ObjectStore();
        }
        return sInstance;
    }

    public void clear() {
        mMap.clear();
        sInstance = null;
    }

    public Object remove(String key) {
        return mMap == null ? null : mMap.remove(key);
    }

    public Object get(String key) {
        return mMap == null ? null : mMap.get(key);
    }

    public void put(String key, Object value) {
        mMap.put(key, value);
    }
}
