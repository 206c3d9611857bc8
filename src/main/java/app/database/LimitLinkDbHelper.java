/*
 * Lazily keeps one LimitLinkDbHelper built on the application context. DbConfig.initDatabases then
 * hands it the limited-link file and its tables.
 */
package app.database;

import android.content.Context;

public class LimitLinkDbHelper extends DatabaseManager {

    public static LimitLinkDbHelper instance;

    public LimitLinkDbHelper(Context context) {
        super(context);
    }

    public static synchronized LimitLinkDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LimitLinkDbHelper(context.getApplicationContext());
        }
        return instance;
    }
}
