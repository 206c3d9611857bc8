/*
 * Lazily keeps one LogDbHelper built on the application context. DbConfig.initDatabases then hands
 * it the log file and its tables.
 */
package app.database;

import android.content.Context;

public class LogDbHelper extends DatabaseManager {

    public static LogDbHelper instance;

    public LogDbHelper(Context context) {
        super(context);
    }

    public static synchronized LogDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogDbHelper(context.getApplicationContext());
        }
        return instance;
    }
}
