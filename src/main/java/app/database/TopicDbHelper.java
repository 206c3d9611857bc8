/*
 * Lazily keeps one TopicDbHelper built on the application context. DbConfig.initDatabases then
 * hands it the topic file and its tables.
 */
package app.database;

import android.content.Context;

public class TopicDbHelper extends DatabaseManager {

    public static TopicDbHelper instance;

    public TopicDbHelper(Context context) {
        super(context);
    }

    public static synchronized TopicDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TopicDbHelper(context.getApplicationContext());
        }
        return instance;
    }
}
