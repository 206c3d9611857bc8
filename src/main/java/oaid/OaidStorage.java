/*
 * Persists the OAID and online cert info as strings under fixed keys through a replaceable
 * Storage, by default SharedPrefsStorage over the private "cx_sp_oaid" preferences. The static
 * helpers always go through the current storage field, so setStorage changes where every later
 * read and write goes.
 */
package oaid;

import android.content.Context;
import android.content.SharedPreferences;

public class OaidStorage {
    public static final String CERT_INFO_KEY = "cert_online_info";
    public static final String OAID_KEY = "oaid";

    public static Storage storage = new SharedPrefsStorage();

    public interface Storage {
        String getString(Context context, String key);

        int getInt(Context context, String key);

        void putValue(Context context, String key, Object value);

        long getLong(Context context, String key);

        /**
         * Interface fields are implicitly public static final, so this is a shared constant, not
         * per-implementation state.
         */
        String PREFS_NAME = "cx_sp_oaid";

    }

    public static class SharedPrefsStorage implements Storage {
        @Override
        public String getString(Context context, String key) {
            // Each getter returns its default ("" or 0) both for a missing key and when reading
            // throws, so callers cannot tell the two apart.
            String value = "";
            try {
                SharedPreferences settings = context.getSharedPreferences(Storage.PREFS_NAME, Context.MODE_PRIVATE);
                value = settings.getString(key, "");
                return value;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return value;
        }

        @Override
        public int getInt(Context context, String key) {
            int ret = 0;
            try {
                SharedPreferences settings = context.getSharedPreferences(Storage.PREFS_NAME, Context.MODE_PRIVATE);
                ret = settings.getInt(key, 0);
                return ret;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return ret;
        }

        @Override
        public void putValue(Context context, String key, Object value) {
            // Only String, Long and Integer values are written, each with apply, which updates
            // memory now and disk asynchronously; any other type, or null, is dropped without
            // error.
            try {
                SharedPreferences settings = context.getSharedPreferences(Storage.PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                if (value instanceof String) {
                    editor.putString(key, (String) value).apply();
                } else if (value instanceof Long) {
                    editor.putLong(key, (long) value).apply();
                } else if (value instanceof Integer) {
                    editor.putInt(key, (int) value).apply();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        @Override
        public long getLong(Context context, String key) {
            long value = 0;
            try {
                SharedPreferences settings = context.getSharedPreferences(Storage.PREFS_NAME, Context.MODE_PRIVATE);
                value = settings.getLong(key, 0);
                return value;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return value;
        }
    }

    public static String getCertInfo(Context context){
        return storage.getString(context,CERT_INFO_KEY);

    }

    /**
     * Returns "" when nothing is saved with the default backend, which OaidManager.getOaid treats
     * as missing.
     */
    public static String getOaid(Context context){
        return storage.getString(context,OAID_KEY);

    }
    public static void setStorage(Storage st){
        // Replaces the backend for every later helper call in the process; values held by the
        // previous backend are not moved over.
        storage = st;
    }

    public static void saveCertInfo(Context context, String cert){
        storage.putValue(context, CERT_INFO_KEY, cert);
    }

    public static void saveOaid(Context context,String oaid){
        storage.putValue(context, OAID_KEY, oaid);
    }
}
