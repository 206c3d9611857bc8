/*
 * Stores and reads string values in a named SharedPreferences file opened in private mode; get
 * falls back to defValue for a missing key.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * String values kept in a named private preferences table (the security SDK's stored values).
 */
public class ChapterDatabase {

    public static String get(Context context, String table, String key, String defValue) {
        return context.getSharedPreferences(table, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void put(Context context, String table, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(table, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply makes all entries one commit: get sees them at once, while the disk write happens
        // in the background.
        editor.apply();
    }
}
