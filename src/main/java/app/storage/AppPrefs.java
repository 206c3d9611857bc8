/*
 * Wraps one private SharedPreferences file. open opens it through the application context, so
 * holding an AppPrefs keeps no Activity alive. Reads delegate straight through, and writes go
 * through the Editor that edit returns.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file of the app, opened through one place. */
public final class AppPrefs {

    private final SharedPreferences delegate;

    private AppPrefs(SharedPreferences delegate) {
        this.delegate = delegate;
    }

    public static AppPrefs open(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return new AppPrefs(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public SharedPreferences getDelegate() {
        return delegate;
    }

    public String getString(String key, String defValue) {
        return delegate.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return delegate.getInt(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return delegate.edit();
    }
}
