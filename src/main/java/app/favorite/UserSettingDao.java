/*
 * Stores per-user RSS settings as rows of the usersetting table, keyed by the username column,
 * through one shared instance from getInstance. saveSetting asks hasUser first and then calls
 * updateSetting or insertSetting, which write the same four columns that getUserSetting reads back
 * into an RssSettings. Exceptions from the database calls are not caught here and reach the
 * caller.
 */
package app.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.rss.RssSettings;

/**
 * 用户配置信息
 * 
 */
@NBSInstrumented
public class UserSettingDao {
	/**
	 * Created lazily, once, inside the synchronized getInstance.
	 */
	public static UserSettingDao instance;
	public RssDatabase dbHelper;

	public UserSettingDao(Context mContext) {
		dbHelper = RssDatabase.getInstance(mContext);
	}

	public static synchronized UserSettingDao getInstance(Context mContext) {
		if (instance == null) {
			// The application context is kept so that the shared object does not hold the caller's
			// context.
			instance = new UserSettingDao(mContext.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 删除所有用户数据
	 * 
	 * @return
	 */
	public synchronized boolean clearSettings() {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return is;
		}
		// A null where clause deletes every user's row; an empty table returns false.
		int n = NBSSQLiteInstrumentation.delete(db, "usersetting", null, null);
		if (n > 0) {
			is = true;
		}
		return is;
	}

	/**
	 * 判断是否登录过
	 * 
	 * @return
	 */
	public boolean hasUser(String userId) {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return is;
		}
		Cursor cursor = NBSSQLiteInstrumentation.query(db, "usersetting", null, "username"
				+ " = ?", new String[] { userId }, null, null, null);

		if (cursor == null) {
			return is;
		}
		// Any matching row counts; the cursor is closed as soon as its count is read.
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			is = true;
		}
		return is;
	}

	/**
	 * 获取用户设置
	 * 
	 * @return
	 */
	public RssSettings getUserSetting(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}
		Cursor cursors = NBSSQLiteInstrumentation.query(db, "usersetting", null, "username"
				+ " = ?", new String[] { userId }, null, null, null);

		// Null is returned for a closed database, a null cursor or an unknown user alike, so
		// callers cannot tell these apart.
		if (cursors == null) {
			return null;
		}
		if (cursors.getCount() == 0) {
			cursors.close();
			return null;
		}
		RssSettings mInfo = new RssSettings();
		// Only the first row for this username is read.
		if (cursors.moveToFirst()) {
			mInfo.setUsername(cursors.getString(cursors.getColumnIndex("username")));
			mInfo.setWifiOnly(cursors.getInt(cursors.getColumnIndex("wifi_only")));
			mInfo.setRssUpdated(cursors.getInt(cursors.getColumnIndex("rss_updated")));
			mInfo.setRssFontLevel(cursors.getInt(cursors.getColumnIndex("rss_font_level")));
		}
		cursors.close();
		return mInfo;
	}

	/**
	 * 插入新配置
	 * 
	 * @return
	 */
	public synchronized boolean insertSetting(RssSettings uSetting) {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return is;
		}
		ContentValues cv = new ContentValues();
		cv.put("username", uSetting.getUsername());
		cv.put("wifi_only", uSetting.getWifiOnly());
		cv.put("rss_font_level", uSetting.getRssFontLevel());
		cv.put("rss_updated", uSetting.getRssUpdated());

		long rid = NBSSQLiteInstrumentation.insert(db, "usersetting", null, cv);
		// insert yields the new rowid, or -1 on failure.
		if (rid > 0) {
			is = true;
		}
		return is;
	}

	/**
	 * 保存用户配置，如果已经存在则更新，不存在则插入
	 * 
	 * @param uSetting
	 * @return
	 */
	public boolean saveSetting(RssSettings uSetting) {
		// The username is the key: an existing row is overwritten with all four values, otherwise
		// a new row is added.
		boolean hasInfo = hasUser(uSetting.getUsername());
		if (hasInfo) {
			return updateSetting(uSetting);
		} else {
			return insertSetting(uSetting);
		}
	}

	/**
	 * 更新用户配置
	 * 
	 * @return
	 */
	public synchronized boolean updateSetting(RssSettings uSetting) {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return is;
		}
		ContentValues cv = new ContentValues();
		cv.put("username", uSetting.getUsername());
		cv.put("wifi_only", uSetting.getWifiOnly());
		cv.put("rss_font_level", uSetting.getRssFontLevel());
		cv.put("rss_updated", uSetting.getRssUpdated());

		// Here rid is the number of updated rows, not a row id; 0 means no row matched the
		// username.
		int rid = NBSSQLiteInstrumentation.update(db, "usersetting", cv, "username = ?",
				new String[] { uSetting.getUsername() });
		if (rid > 0) {
			is = true;
		}
		return is;
	}
}
