package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences by name; an empty name opens the app's default preferences.
 */
public class PreferenceStore {

    public static SharedPreferences open(Context context, String name) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (name == null || name.isEmpty()) {
            name = app.getPackageName() + "_preferences";
        }
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
