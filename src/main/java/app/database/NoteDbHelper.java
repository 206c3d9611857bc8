/*
 * Lazily keeps one NoteDbHelper built on the application context. DbConfig.initDatabases then
 * hands it the note file and its tables.
 */
package app.database;

import android.content.Context;

public class NoteDbHelper extends DatabaseManager {

    public static NoteDbHelper instance;

    public NoteDbHelper(Context context) {
        super(context);
    }

    public static synchronized NoteDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDbHelper(context.getApplicationContext());
        }
        return instance;
    }
}
