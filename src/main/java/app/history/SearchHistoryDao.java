/*
 * Reads and writes search-history rows through the shared DatabaseManager. One DAO per process,
 * built on the application context, creates the table if needed during construction. Every method
 * then opens the database through the manager and returns false or null when the database it gets
 * is not open. Writes are synchronized on the DAO, reads are not. exists, update and the keyed
 * delete match rows on the channel-and-keyword pair, but insert adds a row unconditionally and the
 * table has no unique constraint, so one pair can be stored twice unless exists is checked first.
 */
package app.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.document.SearchHistory;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchHistoryDao {
	public static SearchHistoryDao instance = null;
	public DatabaseManager dbManager = null;

	/**
	 * Errors from table creation are only logged, so construction still completes.
	 */
	public SearchHistoryDao(Context context) {
		dbManager = DatabaseManager.getInstance(context);
		SQLiteDatabase db = dbManager.openWritable();
		try {
			dbManager.createTables(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static SearchHistoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns false both when the database is closed and when the table was already empty, because
	 * it reports whether any row was deleted.
	 */
	public synchronized boolean clearAll() {
		SQLiteDatabase db = dbManager.openWritable();
		if (!db.isOpen()) {
			return false;
		}
		int count = NBSSQLiteInstrumentation.delete(db, SearchHistoryContract.SearchHistoryTable.TABLE_NAME, null, null);
		return count > 0;
	}

	/**
	 * channel is bound as decimal text; the integer affinity of the column makes it compare equal
	 * to the stored number.
	 */
	public synchronized boolean deleteByChannel(long channel) {
		SQLiteDatabase db = dbManager.openWritable();
		if (!db.isOpen()) {
			return false;
		}
		int count = NBSSQLiteInstrumentation.delete(db, SearchHistoryContract.SearchHistoryTable.TABLE_NAME, 
				SearchHistoryContract.SearchHistoryTable.COLUMN_CHANNEL + " = ?",
				new String[] { String.valueOf(channel) });
		return count > 0;
	}

	public synchronized boolean deleteByChannelAndKeyword(long channel, String keyword) {
		SQLiteDatabase db = dbManager.openWritable();
		if (!db.isOpen()) {
			return false;
		}
		int count = NBSSQLiteInstrumentation.delete(db, SearchHistoryContract.SearchHistoryTable.TABLE_NAME, 
				SearchHistoryContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and " +
				SearchHistoryContract.SearchHistoryTable.COLUMN_KEYWORD + "=?",
				new String[] { String.valueOf(channel), keyword });
		return count > 0;
	}

	/**
	 * Returns true when at least one row has this channel and keyword.
	 */
	public boolean exists(SearchHistory history) {
		SQLiteDatabase db = dbManager.openReadable();
		if (!db.isOpen()) {
			return false;
		}
		Cursor c = NBSSQLiteInstrumentation.query(db, SearchHistoryContract.SearchHistoryTable.TABLE_NAME, 
				null, 
				SearchHistoryContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and " + SearchHistoryContract.SearchHistoryTable.COLUMN_KEYWORD + " = ?",
				new String[] { String.valueOf(history.getChannel()), history.getKeyword() }, null, null, null);
		if (c == null) {
			return false;
		}
		int count = c.getCount();
		c.close();
		return count > 0;
	}

	/**
	 * A null projection selects every column, which fromCursor needs; rows come newest searchTime
	 * first. Returns null if the database or cursor is unavailable, otherwise a list that may be
	 * empty.
	 */
	public List<SearchHistory> getAll() {
		SQLiteDatabase db = dbManager.openReadable();
		if (!db.isOpen()) {
			return null;
		}
		Cursor c = NBSSQLiteInstrumentation.query(db, SearchHistoryContract.SearchHistoryTable.TABLE_NAME,
				null, null, null, null, null, SearchHistoryContract.SearchHistoryTable.COLUMN_SEARCH_TIME + " desc");
		if (c == null) {
			return null;
		}
		List<SearchHistory> list = new ArrayList<SearchHistory>();
		while (c.moveToNext()) {
			list.add(fromCursor(c));
		}
		c.close();
		return list;
	}

	/**
	 * Same as getAll, limited to rows of one channel.
	 */
	public List<SearchHistory> getByChannel(int channel) {
		SQLiteDatabase db = dbManager.openReadable();
		if (!db.isOpen()) {
			return null;
		}
		Cursor c = NBSSQLiteInstrumentation.query(db, SearchHistoryContract.SearchHistoryTable.TABLE_NAME,
				null, 
				SearchHistoryContract.SearchHistoryTable.COLUMN_CHANNEL + " = ?",
				new String[] { String.valueOf(channel) }, null, null, SearchHistoryContract.SearchHistoryTable.COLUMN_SEARCH_TIME + " desc");
		if (c == null) {
			return null;
		}
		List<SearchHistory> list = new ArrayList<SearchHistory>();
		while (c.moveToNext()) {
			list.add(fromCursor(c));
		}
		c.close();
		return list;
	}

	/**
	 * Looks up each column by name, so it works with any projection that includes all four
	 * columns, in any order.
	 */
	public SearchHistory fromCursor(Cursor c) {
		SearchHistory history = new SearchHistory();
		history.setKeyword(c.getString(c.getColumnIndex(SearchHistoryContract.SearchHistoryTable.COLUMN_KEYWORD)));
		history.setChannel(c.getInt(c.getColumnIndex(SearchHistoryContract.SearchHistoryTable.COLUMN_CHANNEL)));
		history.setCount(c.getInt(c.getColumnIndex(SearchHistoryContract.SearchHistoryTable.COLUMN_COUNT)));
		history.setSearchTime(c.getLong(c.getColumnIndex(SearchHistoryContract.SearchHistoryTable.COLUMN_SEARCH_TIME)));
		return history;
	}

	/**
	 * The platform insert returns -1 on failure, so any row id above zero counts as success.
	 */
	public synchronized boolean insert(SearchHistory history) {
		SQLiteDatabase db = dbManager.openWritable();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(SearchHistoryContract.SearchHistoryTable.COLUMN_KEYWORD, history.getKeyword());
		values.put(SearchHistoryContract.SearchHistoryTable.COLUMN_CHANNEL, history.getChannel());
		values.put(SearchHistoryContract.SearchHistoryTable.COLUMN_COUNT, history.getCount());
		values.put(SearchHistoryContract.SearchHistoryTable.COLUMN_SEARCH_TIME, history.getSearchTime());
		long id = NBSSQLiteInstrumentation.insert(db, SearchHistoryContract.SearchHistoryTable.TABLE_NAME, null, values);
		return id > 0;
	}

	/**
	 * Rewrites all four columns on the rows matching the entity's channel and keyword; because
	 * those two are also the match keys, only count and searchTime change. A false result means no
	 * stored row has that pair or the database is closed.
	 */
	public synchronized boolean update(SearchHistory history) {
		SQLiteDatabase db = dbManager.openWritable();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(SearchHistoryContract.SearchHistoryTable.COLUMN_KEYWORD, history.getKeyword());
		values.put(SearchHistoryContract.SearchHistoryTable.COLUMN_CHANNEL, history.getChannel());
		values.put(SearchHistoryContract.SearchHistoryTable.COLUMN_COUNT, history.getCount());
		values.put(SearchHistoryContract.SearchHistoryTable.COLUMN_SEARCH_TIME, history.getSearchTime());
		int count = NBSSQLiteInstrumentation.update(db, SearchHistoryContract.SearchHistoryTable.TABLE_NAME, 
				values, 
				SearchHistoryContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and " + SearchHistoryContract.SearchHistoryTable.COLUMN_KEYWORD + " = ?",
				new String[] { String.valueOf(history.getChannel()), history.getKeyword() });
		return count > 0;
	}
}
