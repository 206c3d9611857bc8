/*
 * Notice-side DatabaseManager whose synchronized getInstance creates a single instance on first
 * call, using the application context.
 */
package app.database;

import android.content.Context;

public class NoticeDatabase extends DatabaseManager {

	public static NoticeDatabase instance;

	public static synchronized NoticeDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new NoticeDatabase(context.getApplicationContext());
		}
		return instance;
	}

	public NoticeDatabase(Context context) {
		super(context);
	}

}
