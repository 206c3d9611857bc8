/*
 * Stores and reads rows holding a url, method, params, user name and school id in one SQLite
 * table, converting between StatisticInfo objects and rows. Every call asks the shared
 * StatisticsDatabase for a database, which opens the file on demand. If the database is not open,
 * a method returns false or null instead of throwing. Writes pass through toContentValues and an
 * insert, and reads pass through a query whose rows fromCursor turns back into objects. Only save
 * and deleteById are synchronized, so reads take no DAO lock.
 */
package app.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.statistics.dao.StatisticInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.statistics.StatisticsContract.StatisticsTable;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class StatisticDao {
	public StatisticsDatabase statisticsDb;

	public static StatisticDao instance;

    public StatisticDao(Context context) {
    	statisticsDb = StatisticsDatabase.getInstance(context);
    }
    
    /**
     * Creates the DAO on the first call only; later calls return it and ignore their context, so
     * the database keeps the first caller's context.
     */
    public synchronized static StatisticDao getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticDao(context);
        }
        return instance;
    }

	/**
	 * Returns true only when a row was inserted; a null argument makes toContentValues return
	 * null, so the result is false and the table is not touched.
	 */
	public synchronized boolean save(StatisticInfo statisticInfo) {
		SQLiteDatabase db = statisticsDb.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = toContentValues(statisticInfo);
		if (values == null) {
			return false;
		}
		boolean success = false;
        // SQLiteDatabase.insert reports failure as -1, and autoincrement ids start at 1, so a
        // positive id means the row was written.
        long id = NBSSQLiteInstrumentation.insert(db, StatisticsTable.TABLE_NAME, null, values);
		if (id > 0) {
			success = true;
		}
		return success;
	}

	public synchronized boolean deleteById(int id) {
		SQLiteDatabase db = statisticsDb.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		try {
            // The id is bound as a string argument and the result is the count of deleted rows, so
            // an id with no row gives false, as does any exception.
            int result = NBSSQLiteInstrumentation.delete(db, StatisticsTable.TABLE_NAME, StatisticsTable.COLUMN_ID + "=?",
                    new String[] {String.valueOf(id)});
            return result > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null if the database is not open, an empty list if no cursor or no rows come back,
	 * and otherwise one object per row in the order the query yields them.
	 */
	public List<StatisticInfo> getAll() {
		List<StatisticInfo> statistics = null;
		SQLiteDatabase db = statisticsDb.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		statistics = new ArrayList<StatisticInfo>();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, StatisticsTable.TABLE_NAME, null, null, null, null, null, null);  
		if (cursor == null) {
			return statistics;
		}
		while(cursor.moveToNext()) {
			StatisticInfo statisticInfo = fromCursor(cursor);
			statistics.add(statisticInfo);
		}
		cursor.close();
		return statistics;
	}

    public StatisticInfo getFirst() {
        StatisticInfo result = null;
        SQLiteDatabase db = statisticsDb.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }
        // The query has no ordering, only a limit of "1", so SQLite decides which row comes back;
        // null means no row or a database that is not open.
        Cursor cursor = NBSSQLiteInstrumentation.query(db, StatisticsTable.TABLE_NAME, null, null, null, null, null, null, "1");
        if (cursor == null) {
            return result;
        }
        if (cursor.moveToFirst()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    public StatisticInfo findBySchoolAndUsername(String schoolId, String username) {
        StatisticInfo result = null;
        SQLiteDatabase db = statisticsDb.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }

        // Example: schoolId "s1" and username "bob" give (schoolId = ? and username = ? ) or
        // username = 'guest' with the arguments {"s1", "bob"}.
        String selection = "(" + StatisticsTable.COLUMN_SCHOOL_ID +" = ?";
        StringBuilder sqlBuilder = new StringBuilder(selection).append(" and ");
        String[] selectionArgs;
        // NULL never compares equal in SQL, so a null user name is tested with is null and only
        // the school id is bound.
        if (username == null) {
            sqlBuilder.append(StatisticsTable.COLUMN_USERNAME).append(" ").append("is null");
            selectionArgs = new String[] {schoolId};
        } else {
            // the user name is bound as an argument, not quoted into the SQL
            sqlBuilder.append(StatisticsTable.COLUMN_USERNAME).append(" = ").append("? ");
            selectionArgs = new String[] {schoolId, username};
        }
        // The guest clause sits outside the parentheses, so any guest row matches whatever the
        // school. Non-guest rows are ordered first, so a guest row is returned only when no other
        // row matches.
        sqlBuilder.append(") or ").append(StatisticsTable.COLUMN_USERNAME).append(" = ").append("'guest' ");

        // The order-by expression is 0 for non-guest rows and 1 for guest rows, and ascending
        // order puts 0 first. A NULL user name gives NULL, which SQLite also sorts first. With
        // limit "1", the guest row is therefore the fallback.
        final Cursor cursor = NBSSQLiteInstrumentation.query(db, StatisticsTable.TABLE_NAME, null, sqlBuilder.toString(), selectionArgs, null, null, StatisticsTable.COLUMN_USERNAME + " = 'guest'", "1");
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }
	
	/**
	 * Looks columns up by name, so it needs a cursor holding every column of the table, as the
	 * full-row queries here provide; the id read back is the value SQLite assigned.
	 */
	public StatisticInfo fromCursor(Cursor cursor) {
		StatisticInfo s = new StatisticInfo();
		s.setId(cursor.getInt(cursor.getColumnIndex(StatisticsTable.COLUMN_ID)));
		s.setUrl(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_URL)));
		s.setMethod(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_METHOD)));
		s.setParams(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_PARAMS)));
		s.setUsername(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_USERNAME)));
        s.setSchoolId(cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_SCHOOL_ID)));
		return s;
	}
	
	/**
	 * Never puts the id, so SQLite assigns one on insert. A null user name is left out and stored
	 * as NULL, which is what the is null branch of findBySchoolAndUsername matches.
	 */
	public ContentValues toContentValues(StatisticInfo statisticInfo) {
		if (statisticInfo == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		if (statisticInfo.getUrl() != null) {
			values.put(StatisticsTable.COLUMN_URL, statisticInfo.getUrl());
		}
		if (statisticInfo.getUrl() != null) {
			values.put(StatisticsTable.COLUMN_METHOD, statisticInfo.getMethod());
		}
		if (statisticInfo.getUrl() != null) {
			values.put(StatisticsTable.COLUMN_PARAMS, statisticInfo.getParams());
		}
		if (statisticInfo.getUsername() != null) {
			values.put(StatisticsTable.COLUMN_USERNAME, statisticInfo.getUsername());
		}
        // Put even when null, in which case the column holds NULL.
        values.put(StatisticsTable.COLUMN_SCHOOL_ID, statisticInfo.getSchoolId());
		return values;
	}
}
