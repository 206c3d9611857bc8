/*
 * Chat-side DatabaseManager with its own lazily created, process-wide instance built from the
 * application context; all opening, creation and upgrade logic is inherited unchanged.
 */
package app.database;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ChatDatabase extends DatabaseManager {

	public Map<Long, DatabaseOpenHelper> openHelpers = new HashMap<Long, DatabaseOpenHelper>();

	public static ChatDatabase instance3;

	public static synchronized ChatDatabase getInstance(Context context) {
		if(instance3 == null) {
			instance3 = new ChatDatabase(context.getApplicationContext());
		}
		return instance3;
	}

	public ChatDatabase(Context context) {
		super(context);
	}

}
