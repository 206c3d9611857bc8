/*
 * Keeps a per-user history of scanned book records in SQLite, in one table per user id named
 * scannedRecords followed by the URL-encoded id. getInstance caches one store per id for the
 * process, and building that store first passes the table suffix to dbHelper.deleteScannedRecords.
 * saveRecord upserts by ssnum through getBySsnum, updateRecord and insertRecord. The list readers
 * return records newest first, each as a map holding a SearchResultInfo under "resultInfo". All
 * writers share the instance lock, and database exceptions are printed and turned into false,
 * zero, null or an empty list.
 */
package com.elnoren.mobile.scan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.favorite.RssDatabase;

import com.gartetor.document.SearchResultInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class ScanRecordStore {


    //<uid,instance>
    public static Map<String, ScanRecordStore> instances;

    public RssDatabase dbHelper;
    /**
     * The URL-encoded uid appended to scannedRecords; every statement wraps the full name in
     * double quotes because encoding can yield characters such as + or %, e.g. uid "a b" gives
     * table "scannedRecordsa+b".
     */
    public String tableSuffix;

    public ScanRecordStore(Context context, String uid) {
        dbHelper = RssDatabase.getInstance(context);
        tableSuffix = URLEncoder.encode(uid);
        // Runs once per uid because getInstance caches the store; an exception here is only
        // printed and construction still completes.
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            dbHelper.deleteScannedRecords(db, tableSuffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a store built with the application context, not the caller's; the static lock keeps
     * two threads asking for a new uid from each constructing and clearing.
     */
    public static synchronized ScanRecordStore getInstance(Context context, String uid) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        ScanRecordStore instance = instances.get(uid);
        if (instance == null) {
            instance = new ScanRecordStore(context.getApplicationContext(), uid);
            instances.put(uid, instance);
        }
        return instance;
    }

    /**
     * True only when at least one row with that ssnum was removed; a closed database, no match or
     * an exception all give false.
     */
    public synchronized boolean deleteBySsnum(String ssnum) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        boolean successed = false;
        try {
            String sql = "ssnum = ?";
            String[] whereArs = new String[1];
            whereArs[0] = ssnum;
            int rows = NBSSQLiteInstrumentation.delete(db,"\"scannedRecords" + tableSuffix + "\"", sql, whereArs);
            successed = rows > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return successed;
    }

    /**
     * A null where clause removes every row of this user's table; an already empty table yields
     * false, since success means rows > 0.
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        boolean successed = false;
        try {
            int rows = NBSSQLiteInstrumentation.delete(db,"\"scannedRecords" + tableSuffix + "\"", null, null);
            successed = rows > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return successed;
    }

    /**
     * Unlike getPage, returns null when the database is closed; a failed query leaves the cursor
     * null and yields an empty list.
     */
    public ArrayList<Map<String, Object>> getAllRecords() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return null;
        }
        ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        Cursor c = null;
        try {
            // The ordering clause rides in the table argument so results come sorted by insertTime
            // descending, most recently saved or updated first.
            String sql = "\"scannedRecords" + tableSuffix + "\" order by insertTime desc";
            c = NBSSQLiteInstrumentation.query(db, sql, null, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return result;
            }

            while (c.moveToNext()) {
                SearchResultInfo info = cursorToInfo(c);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("resultInfo", info);
                result.add(item);
            }
            c.close();
        }

        return result;
    }

    public int getCount() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return 0;
        }
        String sql = "select count(*) from \"scannedRecords" + tableSuffix + "\"";
        Cursor cursor = null;
        try {
            cursor = NBSSQLiteInstrumentation.rawQuery(db,sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }

        return count;
    }

    /**
     * Pages are zero-based: page 2 with pageSize 20 gives limit 20 offset 40, the 41st to 60th
     * newest rows; a page past the end returns an empty list.
     */
    public ArrayList<Map<String, Object>> getPage(int page, int pageSize) {
        ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return result;
        }
        String limit = " limit " + pageSize + " offset " + page * pageSize;
        String sql = "select * from \"scannedRecords" + tableSuffix + "\" order by insertTime desc" + limit;
        Cursor c = null;
        try {
            c = NBSSQLiteInstrumentation.rawQuery(db,sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return result;
            }


            while (c.moveToNext()) {
                SearchResultInfo info = cursorToInfo(c);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("resultInfo", info);
                result.add(item);
            }

            c.close();
        }

        return result;
    }


    /**
     * Null for a closed database, no match or a failed query; if several rows share the ssnum the
     * loop overwrites, so the last row visited wins.
     */
    public SearchResultInfo getBySsnum(String ssnum) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return null;
        }
        SearchResultInfo searchResultInfo = null;
        Cursor c = null;
        try {
            String sql = "ssnum = ?";
            String[] args = new String[]{String.valueOf(ssnum)};
            c = NBSSQLiteInstrumentation.query(db,"\"scannedRecords" + tableSuffix + "\"", null, sql, args, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return searchResultInfo;
            }
            while (c.moveToNext()) {
                searchResultInfo = cursorToInfo(c);
            }
            c.close();
        }
        return searchResultInfo;
    }

    /**
     * Stamps insertTime with the current time on every call, so an update through saveRecord also
     * moves the record to the top of the newest-first lists.
     */
    public final ContentValues toContentValues(SearchResultInfo info) {
        ContentValues values = new ContentValues();
        values.put("author", info.getAuthor());
        values.put("coverUrl", info.getCoverUrl());
        values.put("dxid", info.getDxid());
        values.put("introduce", info.getIntroduce());
        values.put("isbn", info.getIsbn());
        values.put("publisher", info.getPublisher());
        values.put("ssnum", info.getSsnum());
        values.put("title", info.getTitle());
        values.put("year", info.getYear());
        long time = System.currentTimeMillis();
        values.put("insertTime", time);
        return values;
    }


    /**
     * insert returns the new row id, or -1 on failure, so only a positive id counts as success.
     */
    public final synchronized boolean insertRecord(SearchResultInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        boolean successed = false;
        try {
            long returnId = NBSSQLiteInstrumentation.insert(db,"\"scannedRecords" + tableSuffix + "\"", null, toContentValues(info));
            successed = returnId > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return successed;
    }

    /**
     * Null info or ssnum returns false; an existing ssnum is overwritten, otherwise a row is
     * inserted. Holding the lock across lookup and write keeps other synchronized writers out in
     * between; nested synchronized calls re-enter the same monitor.
     */
    public synchronized boolean saveRecord(SearchResultInfo info) {
        if (info == null || info.getSsnum() == null) {
            return false;
        }
        SearchResultInfo previous = getBySsnum(info.getSsnum());
        if (previous != null) {
            return updateRecord(previous, info);
        } else {
            return insertRecord(info);
        }
    }

    /**
     * Checks only the cursor's row count, without building a SearchResultInfo; a closed database
     * or failed query also gives false.
     */
    public boolean existsBySsnum(String ssnum) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return false;
        }

        Cursor c = null;
        try {
            String sql = "ssnum = ?";
            String[] args = new String[]{String.valueOf(ssnum)};
            c = NBSSQLiteInstrumentation.query(db,"\"scannedRecords" + tableSuffix + "\"", null, sql, args, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) {
            int result = c.getCount();
            c.close();
            return result > 0;
        }
        return false;
    }

    /**
     * Reads the current row by column name, so column order does not matter, but the cursor must
     * already sit on a row carrying all ten columns; the caller closes it.
     */
    public final SearchResultInfo cursorToInfo(Cursor c) {
        SearchResultInfo info = new SearchResultInfo();
        info.setAuthor(c.getString(c.getColumnIndex("author")));
        info.setCoverUrl(c.getString(c.getColumnIndex("coverUrl")));
        info.setIsbn(c.getString(c.getColumnIndex("isbn")));
        info.setPublisher(c.getString(c.getColumnIndex("publisher")));
        info.setSsnum(c.getString(c.getColumnIndex("ssnum")));
        info.setTitle(c.getString(c.getColumnIndex("title")));
        info.setYear(c.getString(c.getColumnIndex("year")));
        info.setIntroduce(c.getString(c.getColumnIndex("introduce")));
        info.setDxid(c.getString(c.getColumnIndex("dxid")));
        info.setInsertTime(c.getLong(c.getColumnIndex("insertTime")));
        return info;
    }

    /**
     * Rewrites every column, including a fresh insertTime, of rows matched by the new info's
     * ssnum; update returns the affected row count, so no match gives false.
     */
    public final synchronized boolean updateRecord(SearchResultInfo oldInfo, SearchResultInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        boolean successed = false;
        try {
            String whereClause = "ssnum = ?";
            String[] whereArgs = {
                    info.getSsnum()};
            long returnId = NBSSQLiteInstrumentation.update(db,"\"scannedRecords" + tableSuffix + "\"", toContentValues(info), whereClause, whereArgs);
            successed = returnId > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return successed;
    }

}
