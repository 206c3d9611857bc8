/*
 * Note-side DatabaseManager holding its own lazily created instance built from the application
 * context; all database behaviour is inherited.
 */
package app.database;

import android.content.Context;

public class NoteDatabase extends DatabaseManager {

	public static NoteDatabase instance;

	public static synchronized NoteDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new NoteDatabase(context.getApplicationContext());
		}
		return instance;
	}

	public NoteDatabase(Context context) {
		super(context);
	}

}
