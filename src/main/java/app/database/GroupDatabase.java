/*
 * DatabaseManager subclass whose static getInstance lazily builds one shared instance from the
 * application context, kept apart from the other managers.
 */
package app.database;

import android.content.Context;

public class GroupDatabase extends DatabaseManager {

	public static GroupDatabase instance;

	public static synchronized GroupDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new GroupDatabase(context.getApplicationContext());
		}
		return instance;
	}

	public GroupDatabase(Context context) {
		super(context);
	}

}
