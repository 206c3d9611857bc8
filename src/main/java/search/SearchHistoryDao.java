/*
 * Stores search history rows in the search_history table, split by a numeric type and by the
 * signed-in account's puid. Every query, update and delete filters on that puid, and every write
 * stores it. One shared instance comes from getInstance; its writing methods are synchronized on
 * it. save combines existsByKeyword with updateRecord or insertRecord as an upsert. All SQL goes
 * through NBSSQLiteInstrumentation wrappers on the database helper inherited from MainDao, and
 * most methods return false or null when the database is not open.
 */
package search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.database.MainDao;

import chat.listener2.SearchParams;

import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作搜索历史记录数据表
 */
@NBSInstrumented
public class SearchHistoryDao extends MainDao {
    public static SearchHistoryDao instance;

    /**
     * Uses the application context so the shared instance does not keep an activity alive.
     */
    public static synchronized SearchHistoryDao getInstance(Context context) {
        if (null == instance) {
            instance = new SearchHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    public SearchHistoryDao(Context context) {
        super(context);
    }

    /**
     * Deletes the current account's history of one type; true only when at least one row was
     * removed, so clearing an already empty history returns false.
     */
    public synchronized boolean clearByType(int type) {
        boolean res = false;
        SQLiteDatabase database = this.database.openWritableDatabase();
        if (database.isOpen()) {
            int rows = NBSSQLiteInstrumentation.delete(database, SearchHistoryTable.TABLE_NAME, SearchHistoryTable.KEY_TYPE + " = ? and " + SearchHistoryTable.KEY_PUID + " = ?", new String[]{String.valueOf(type), AccountManager.getInstance().getAccount().getPuid()});
            res = rows > 0 ? true : false;
        }
        return res;
    }

    /**
     * Deletes one keyword within a type for the current account; true only if a row matched.
     */
    public synchronized boolean deleteByKeyword(int type, String keyword) {
        boolean res = false;
        SQLiteDatabase database = this.database.openWritableDatabase();
        if (database.isOpen()) {
            int rows = NBSSQLiteInstrumentation.delete(database, SearchHistoryTable.TABLE_NAME, SearchHistoryTable.KEY_KEYWORD + " = ? and " + SearchHistoryTable.KEY_TYPE + " = ? and " + SearchHistoryTable.KEY_PUID + " = ?", new String[]{keyword, String.valueOf(type), AccountManager.getInstance().getAccount().getPuid()});
            res = rows > 0 ? true : false;
        }
        return res;
    }

    /**
     * Counts rows with this keyword, type and puid and is true for one or more. It is not
     * synchronized itself, but save calls it while holding the lock.
     */
    public boolean existsByKeyword(int type, String checkStr) {
        SQLiteDatabase database = this.database.openReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = NBSSQLiteInstrumentation.query(database, SearchHistoryTable.TABLE_NAME, null, SearchHistoryTable.KEY_KEYWORD + " = ? and " + SearchHistoryTable.KEY_TYPE + " = ? and " + SearchHistoryTable.KEY_PUID + " = ?", new String[]{checkStr, String.valueOf(type), AccountManager.getInstance().getAccount().getPuid()}, null, null, null);
            if (null == cursor) return false;
            int n = cursor.getCount();
            cursor.close();
            return n > 0;
        } else {
            return false;
        }
    }

    /**
     * Returns the type's history for the current account, newest searchTime first. A closed
     * database gives null while no matching rows give an empty list, so callers must tell the two
     * apart.
     */
    public List<SearchParams> listByType(int type) {
        List<SearchParams> histories = new ArrayList<>();
        SQLiteDatabase database = this.database.openReadableDatabase();
        if (!database.isOpen()) {
            histories = null;
        } else {
            Cursor cursor = NBSSQLiteInstrumentation.query(database, SearchHistoryTable.TABLE_NAME, null, SearchHistoryTable.KEY_TYPE + " = ? and " + SearchHistoryTable.KEY_PUID + " = ?", new String[]{String.valueOf(type), AccountManager.getInstance().getAccount().getPuid()}, null, null, SearchHistoryTable.KEY_SEARCH_TIME + " desc");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    histories.add(fromCursor(cursor));
                }
                cursor.close();
            }
        }
        return histories;
    }

    /**
     * Returns the first row for this type and keyword under the current account, or null when the
     * database is closed, the cursor is null or nothing matches.
     */
    public SearchParams findByKeyword(int type, String keyword) {
        SQLiteDatabase database = this.database.openReadableDatabase();
        if (!database.isOpen()) {
            return null;
        } else {
            Cursor cursor = NBSSQLiteInstrumentation.query(database, SearchHistoryTable.TABLE_NAME, null, SearchHistoryTable.KEY_TYPE + " = ? and " + SearchHistoryTable.KEY_KEYWORD + " = ? and " + SearchHistoryTable.KEY_PUID + " = ?", new String[]{String.valueOf(type), keyword, AccountManager.getInstance().getAccount().getPuid()}, null, null, null);
            if (null == cursor) {
                return null;
            } else {
                List<SearchParams> list = new ArrayList<>();
                if (cursor.moveToNext()) {
                    SearchParams param = fromCursor(cursor);
                    list.add(param);
                    cursor.close();
                    return param;
                }
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Maps the cursor's current row to a SearchParams by column name; the cursor must already sit
     * on a row and include all five columns, as the null projection used by these queries does.
     */
    public SearchParams fromCursor(Cursor cursor) {
        SearchParams history = new SearchParams();
        history.setKeyword(cursor.getString(cursor.getColumnIndex(SearchHistoryTable.KEY_KEYWORD)));
        history.setCount(cursor.getInt(cursor.getColumnIndex(SearchHistoryTable.KEY_COUNT)));
        history.setSearchTime(cursor.getLong(cursor.getColumnIndex(SearchHistoryTable.KEY_SEARCH_TIME)));
        history.setType(cursor.getInt(cursor.getColumnIndex(SearchHistoryTable.KEY_TYPE)));
        history.setPuid(cursor.getString(cursor.getColumnIndex(SearchHistoryTable.KEY_PUID)));
        return history;
    }

    /**
     * Inserts a new row whose puid comes from the current account, not from history; insert
     * returns -1 on failure, so rowId > 0 means the row was written.
     */
    public synchronized boolean insertRecord(SearchParams history) {
        SQLiteDatabase database = this.database.openWritableDatabase();
        if (!database.isOpen()) {
            return false;
        } else {
            ContentValues values = new ContentValues();
            values.put(SearchHistoryTable.KEY_KEYWORD, history.getKeyword());
            values.put(SearchHistoryTable.KEY_COUNT, history.getCount());
            values.put(SearchHistoryTable.KEY_SEARCH_TIME, history.getSearchTime());
            values.put(SearchHistoryTable.KEY_TYPE, history.getType());
            values.put(SearchHistoryTable.KEY_PUID, AccountManager.getInstance().getAccount().getPuid());
            long rowId = NBSSQLiteInstrumentation.insert(database, SearchHistoryTable.TABLE_NAME, null, values);
            return rowId > 0 ? true : false;

        }
    }


    /**
     * An existing row for the keyword and type is updated, otherwise a new one is inserted; both
     * steps run under this instance's lock, so two save calls on it cannot both insert the same
     * keyword.
     */
    public synchronized boolean save(SearchParams history) {
        if (existsByKeyword(history.getType(), history.getKeyword())) {
            return updateRecord(history);
        }
        return insertRecord(history);
    }

    /**
     * Rewrites every column of the row matching keyword, type and current puid; count and
     * searchTime are stored as given, so any incrementing is up to the caller, and the result is
     * true only when a row matched.
     */
    public synchronized boolean updateRecord(SearchParams history) {
        SQLiteDatabase database = this.database.openWritableDatabase();
        if (!database.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(SearchHistoryTable.KEY_KEYWORD, history.getKeyword());
        values.put(SearchHistoryTable.KEY_COUNT, history.getCount());
        values.put(SearchHistoryTable.KEY_SEARCH_TIME, history.getSearchTime());
        values.put(SearchHistoryTable.KEY_TYPE, history.getType());
        values.put(SearchHistoryTable.KEY_PUID, AccountManager.getInstance().getAccount().getPuid());
        int rows = NBSSQLiteInstrumentation.update(database, SearchHistoryTable.TABLE_NAME, values,
                SearchHistoryTable.KEY_KEYWORD + " = ? and " + SearchHistoryTable.KEY_TYPE + " = ? and " + SearchHistoryTable.KEY_PUID + " = ?",
                new String[]{history.getKeyword(), String.valueOf(history.getType()), AccountManager.getInstance().getAccount().getPuid()}
        );
        return rows > 0 ? true : false;
    }

    /**
     * 将未关联账号的全局数据迁移至此账号下
     */
    public synchronized void migrateUnownedToUser() {
        // TextUtils.isEmpty catches both a null and an empty puid, so nothing is migrated without
        // an account.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(puid)) return;
        // Rows whose puid is empty or NULL are reassigned to the current account, so afterwards
        // they match this account's queries.
        SQLiteDatabase database = this.database.openWritableDatabase();
        if(!(database instanceof SQLiteDatabase)){
            database.execSQL("update " + SearchHistoryTable.TABLE_NAME + " set " + SearchHistoryTable.KEY_PUID + "=? where " + SearchHistoryTable.KEY_PUID +
                    "= ? or " + SearchHistoryTable.KEY_PUID + " is null", new String[]{puid, ""});
        }else{
            NBSSQLiteInstrumentation.execSQL(database, "update " + SearchHistoryTable.TABLE_NAME + " set " + SearchHistoryTable.KEY_PUID + "=? where " + SearchHistoryTable.KEY_PUID +
                    "= ? or " + SearchHistoryTable.KEY_PUID + " is null", new String[]{puid, ""});
        }
    }
}
