/*
 * Caches the news items of one site in its own SQLite table, named by wrapping "site" plus the
 * site id in double quotes, and hands out one shared object per site id through getInstance. Reads
 * turn rows into RssSiteInfo through readNews, and inserts build their values through
 * toContentValues, so both use the same column names. The methods that change rows, apart from
 * saveNews, are synchronized on the object; saveNews picks update or insert by first asking
 * hasNews. Errors thrown by the query, insert, update and delete calls are printed and swallowed,
 * so callers see only false, null or an empty list.
 */
package app.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssSiteInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道数据封装类
 * 
 */
@NBSInstrumented
public class SiteNewsCache {
	/**
	 * Per-site instances keyed by site id, created lazily in getInstance, which reads and fills
	 * the map under the class lock; this class never removes entries.
	 */
	public static Map<String, SiteNewsCache> instances;
	/**
	 * Shared helper from RssDatabase.getInstance; every method opens its database through it.
	 */
	public RssDatabase dbHelper;
	/**
	 * Concatenated into every table name: id 12 gives the quoted table "site12".
	 */
	public String siteId;

	public SiteNewsCache(Context mContext, String siteId) {
		dbHelper = RssDatabase.getInstance(mContext);
		this.siteId = siteId;

		SQLiteDatabase db = dbHelper.getWritableDb();
		// Each new instance first calls deleteSite for its site id; since getInstance caches
		// instances, this runs once per site id while the map keeps the entry, not on every
		// getInstance call.
		dbHelper.deleteSite(db, siteId);
	}

	public static synchronized SiteNewsCache getInstance(Context mContext,
			String siteId) {
		if (instances == null) {
			instances = new HashMap<String, SiteNewsCache>();
		}

		SiteNewsCache mInstance = instances.get(siteId);
		if (mInstance == null) {
			// The application context is passed so that the cached object does not hold on to the
			// caller's context, such as an Activity.
			mInstance = new SiteNewsCache(mContext.getApplicationContext(),
					siteId);
			instances.put(siteId, mInstance);
		}
		return mInstance;
	}

	/**
	 * 删除新闻条目
	 * 
	 * @param newsId
	 * @return
	 */
	public synchronized boolean deleteNews(String newsId) {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return is;
		}
		try {
			int n = NBSSQLiteInstrumentation.delete(db,
					"\"site" + siteId + "\"",
					"newsID = ?", new String[] { newsId });
			// delete returns the number of removed rows, so false means a closed database, no row
			// with that newsID, or an exception.
			if (n > 0) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 删除全部
	 * 
	 * @return
	 */
	public synchronized boolean deleteAllNews() {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return is;
		}
		try {
			// A null where clause removes every row of the site table; an already empty table also
			// gives false, because n is 0.
			int n = NBSSQLiteInstrumentation.delete(db, "\"site"
					+ siteId + "\"", null, null);
			if (n > 0) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 判断新闻是否存在
	 * 
	 * @param newstId
	 * @return
	 */
	public boolean hasNews(String newstId) {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return is;
		}
		Cursor cursor = null;
		try {
			// A null newstId becomes the text "null" through the + "" concatenation, so it is
			// matched as that string.
			cursor = NBSSQLiteInstrumentation.query(db,
					"\"site" + siteId + "\"", null,
					"newsID = ?",
					new String[] { newstId + "" }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor == null) {
			return is;
		}
		int count = cursor.getCount();
		cursor.close();
		if (count > 0) {
			is = true;
		}
		return is;
	}

	/**
	 * 获得全部新闻
	 * 
	 * @return
	 */
	public List<RssSiteInfo> getAllNews() {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			// A closed database gives null, while a failed query or an empty table below gives an
			// empty list, so callers must handle both.
			return null;
		}

		List<RssSiteInfo> list = new ArrayList<RssSiteInfo>();
		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.query(db,
					"\"site" + siteId + "\"", null,
					null, null, null, null, "pubData desc");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor == null) {
			return list;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		while (cursor.moveToNext()) {
			RssSiteInfo mInfo = readNews(cursor);
			list.add(mInfo);
		}

		cursor.close();
		return list;
	}

	/**
	 * 获得网站下新闻数
	 * 
	 * @return
	 */
	public int getNewsCount() {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return 0;
		}

		int count = 0;
		Cursor cursor = null;
		String countSql = "select count(*) from \"site" + siteId + "\"";
		try {
			cursor = NBSSQLiteInstrumentation.rawQuery(db, countSql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return count;
		}
		// count(*) returns exactly one row whose first column holds the total.
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}

		cursor.close();
		return count;
	}

	/**
	 * 获得网站下分页查询新闻
	 * 
	 * @param pageNo
	 *            页码从0开始
	 * @param limitNum
	 *            每页大小
	 * @return
	 */
	public List<RssSiteInfo> getNewsPage(int pageNo, int limitNum) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		List<RssSiteInfo> list = new ArrayList<RssSiteInfo>();
		Cursor cursor = null;

		// The offset is the page number times the page size: pageNo 2 with limitNum 10 gives "
		// limit 10 offset 20", that is rows 21 to 30 in this order.
		String limit = " limit " + limitNum + " offset " + pageNo * limitNum;
		// Ties on pubData are broken by rowid ascending, so rows with equal dates keep one fixed
		// order and, on unchanged data, pages neither skip nor repeat them.
		String sql = "select * from \"site" + siteId
				+ "\"" + " order by pubData"
				+ " desc, rowid" + limit;
		try {
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor == null) {
			return list;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		while (cursor.moveToNext()) {
			RssSiteInfo mInfo = readNews(cursor);
			list.add(mInfo);
		}

		cursor.close();
		return list;
	}

	/**
	 * 根据新闻id 获取数据
	 * 
	 * @param newstId
	 * @return
	 */
	public RssSiteInfo getNews(String newstId) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		RssSiteInfo mInfo = null;
		Cursor cursor = null;
		try {
			cursor = NBSSQLiteInstrumentation.query(db,
					"\"site" + siteId + "\"", null,
					"newsID = ?",
					new String[] { newstId + "" }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor == null) {
			return mInfo;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return mInfo;
		}

		// Only the first matching row is read; further rows with the same newsID are ignored.
		if (cursor.moveToFirst()) {
			mInfo = readNews(cursor);
		}

		cursor.close();
		return mInfo;
	}

	/**
	 * 获得最新的N条新闻
	 * 
	 * @param limit
	 * @return
	 */
	public List<RssSiteInfo> getLatestNews(int limit) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}

		List<RssSiteInfo> list = new ArrayList<RssSiteInfo>();
		Cursor cursor = null;

		// Same order as getNewsPage at page 0: limit 5 returns the five newest rows, or fewer if
		// the table holds less.
		String limitCount = " limit " + limit + " offset 0";
		String sql = "select * from \"site" + siteId
				+ "\"" + " order by pubData"
				+ " desc, rowid" + limitCount;
		try {
			cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor == null) {
			return list;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		while (cursor.moveToNext()) {
			RssSiteInfo mInfo = readNews(cursor);
			list.add(mInfo);
		}

		cursor.close();
		return list;
	}

	/**
	 * 读取整个Art实体类
	 * 
	 * @param cursor
	 * @return
	 */
	public final RssSiteInfo readNews(Cursor cursor) {
		RssSiteInfo mSite = new RssSiteInfo();
		// Columns are looked up by name, so their order in the table does not matter; "abstract"
		// feeds setAbstracts and insertTime is read as an int.
		mSite.setId(cursor.getString(cursor.getColumnIndex("newsID")));
		mSite.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		mSite.setCover(cursor.getString(cursor.getColumnIndex("cover")));
		mSite.setPubData(cursor.getString(cursor.getColumnIndex("pubData")));
		mSite.setArticle(cursor.getString(cursor.getColumnIndex("article")));
		mSite.setArticleLink(cursor.getString(cursor.getColumnIndex("articleLink")));
		mSite.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));
		mSite.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
		mSite.setInsertTime(cursor.getInt(cursor.getColumnIndex("insertTime")));
		mSite.setAlreadyReadedUsers(cursor.getString(cursor.getColumnIndex("alreadyreadedusers")));
		mSite.setSource(cursor.getString(cursor.getColumnIndex("source")));
		mSite.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
		mSite.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
		mSite.setReversion(cursor.getString(cursor.getColumnIndex("reversion")));
		return mSite;
	}

	/**
	 * 将一条记录的数据填入ContentValues中
	 * 
	 * @param mSite
	 * @return
	 */
	public final ContentValues toContentValues(RssSiteInfo mSite) {
		ContentValues cv = new ContentValues();
		// Writes every column readNews reads, including resourceType, alreadyreadedusers and
		// reversion, which updateNews leaves out.
		cv.put("newsID", mSite.getId());
		cv.put("title", mSite.getTitle());
		cv.put("cover", mSite.getCover());
		cv.put("pubData", mSite.getPubData());
		cv.put("article", mSite.getArticle());
		cv.put("articleLink", mSite.getArticleLink());
		cv.put("resourceType", mSite.getResourceType());
		cv.put("alreadyreadedusers", mSite.getAlreadyReadedUsers());
		cv.put("abstract", mSite.getAbstracts());
		cv.put("insertTime", mSite.getInsertTime());
		cv.put("source", mSite.getSource());
		cv.put("sourceUrl", mSite.getSourceUrl());
		cv.put("version", mSite.getVersion());
		cv.put("reversion", mSite.getReversion());
		return cv;
	}

	/**
	 * 插入新记录
	 * 
	 * @param mSite
	 * @return
	 */
	public synchronized boolean insertNews(RssSiteInfo mSite) {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return is;
		}
		try {
			long n = NBSSQLiteInstrumentation.insert(db,
					"\"site" + siteId + "\"", null,
					toContentValues(mSite));
			// insert returns the new rowid, or -1 on failure, so n > 0 means the row was added.
			if (n > 0) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 更新新闻，如果不存在则插入
	 * 
	 * @param newsInfo
	 * @return
	 */
	public boolean saveNews(RssSiteInfo newsInfo) {
		// Rows are keyed by newsID, so an item without an id could be neither found nor updated;
		// it is rejected instead of stored.
		if (newsInfo == null) {
			return false;
		}

		if (newsInfo.getId() == null) {
			return false;
		}

		// Existing rows go through updateNews, so their read-user list, resource type and
		// reversion stay as they were; new rows get every column.
		boolean hasInfo = hasNews(newsInfo.getId());
		if (hasInfo) {
			return updateNews(newsInfo);
		} else {
			return insertNews(newsInfo);
		}
	}

	/**
	 * 更新记录(不包括资源类型、已读用户和reversion)
	 * 
	 * @param mSite
	 * @return
	 */
	public synchronized boolean updateNews(RssSiteInfo mSite) {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return is;
		}
		// Built by hand rather than with toContentValues so that resourceType, alreadyreadedusers
		// and reversion are not overwritten, and a save after markAsRead keeps the readers.
		ContentValues cValues = new ContentValues();
		cValues.put("newsID", mSite.getId());
		cValues.put("title", mSite.getTitle());
		cValues.put("cover", mSite.getCover());
		cValues.put("pubData", mSite.getPubData());
		cValues.put("article", mSite.getArticle());
		cValues.put("articleLink", mSite.getArticleLink());
		cValues.put("abstract", mSite.getAbstracts());
		cValues.put("insertTime", mSite.getInsertTime());
		cValues.put("source", mSite.getSource());
		cValues.put("sourceUrl", mSite.getSourceUrl());
		cValues.put("version", mSite.getVersion());
		try {
			int n = NBSSQLiteInstrumentation.update(db,
					"\"site" + siteId + "\"", cValues,
					"newsID = ?",
					new String[] { mSite.getId() });
			// update returns the number of matched rows; 0 when no row has this newsID.
			if (n > 0) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 将新阅读的用户id拼接到用户列表中
	 * 
	 * @param newsId
	 * @param newUser
	 * @return
	 */
	public final String buildReadedUsers(String newsId, String newUser) {
		StringBuilder sb = new StringBuilder();
		// The list is stored as one string wrapped in double quotes with ", " between ids. Stored
		// "u1, u2" (quotes included) plus newUser u3 gives "u1, u2, u3"; with nothing stored it
		// gives "u3". An id already present is appended again.
		sb.append("\"");
		RssSiteInfo news = getNews(newsId);
		if (news != null) {
			String oldUsers = news.getAlreadyReadedUsers();
			if (oldUsers != null && !oldUsers.equals("")) {
				// substring drops the first and last characters, the wrapping quotes, so the new
				// id can be added inside them.
				String temp = oldUsers.substring(1, oldUsers.length() - 1);// 去掉首尾引号
				sb.append(temp);
				sb.append(", ");
			}
		}
		sb.append(newUser);
		sb.append("\"");
		return sb.toString();
	}

	/**
	 * 设置新闻为已读
	 * 
	 * @param newsId
	 * @param userId
	 * @return
	 */
	public synchronized boolean markAsRead(String newsId, String userId) {
		boolean is = false;
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return is;
		}
		ContentValues cv = new ContentValues();
		// The read of the old list and the write of the new one run under this object's lock, so
		// two markAsRead calls on the same site object cannot both read the old list and lose a
		// user.
		cv.put("alreadyreadedusers",
				buildReadedUsers(newsId, userId));
		try {
			int n = NBSSQLiteInstrumentation.update(db,
					"\"site" + siteId + "\"", cv,
					"newsID = ?", new String[] { newsId });
			// False when no row has this newsID, so marking an item that is not cached stores
			// nothing.
			if (n > 0) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
}
