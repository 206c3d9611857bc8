/*
 * Keeps one row of download-assist data per book (dx number, unit id, ssid and an extra text) in
 * an SQLite table, reached through a process-wide singleton. Each method opens the shared helper's
 * database, gives up with false or null when it is not open, runs one instrumented SQLite call and
 * closes any cursor it obtained. Writes are synchronized on the instance; reads are not. save
 * picks update or insert by first looking up the ssid, so ssid acts as the key for upserts, while
 * dx number is only a lookup column.
 */
package download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.librarys.bookshelf.BookDownloadAssistInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import app.database.MainDao;

@NBSInstrumented
public class DownloadAssistDao  extends MainDao {
    /**
     * Set by getInstance on first use; the field is public and non-final.
     */
    public static DownloadAssistDao instance;

    /**
     * Synchronized on the class, so two first callers cannot build two instances; storing the
     * application context keeps the singleton from holding on to a short-lived Activity context.
     */
    public static synchronized DownloadAssistDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadAssistDao(context.getApplicationContext());
        }
        return instance;
    }

    public void init() {

    }

    public DownloadAssistDao(Context context) {
        super(context);
    }

    /**
     * Removes every row whose ssid matches and returns true only if at least one row went away;
     * false also covers a database that did not open.
     */
    public synchronized boolean delete(String ssid) {
        SQLiteDatabase database = this.database.openWritableDatabase();
        if (!database.isOpen()) {
            return false;
        }
        String whereClause = DownloadAssistTable.COLUMN_SSID + " = ?";
        return NBSSQLiteInstrumentation.delete(database, DownloadAssistTable.TABLE_NAME, whereClause, new String[]{ssid}) > 0;
    }

    /**
     * A null where clause makes SQLite delete all rows and return their count, so this also
     * returns false when the table was already empty.
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase database = this.database.openWritableDatabase();
        if (!database.isOpen()) {
            return false;
        }
        return NBSSQLiteInstrumentation.delete(database, DownloadAssistTable.TABLE_NAME, null, null) > 0;
    }

    /**
     * Counts rows with this ssid and closes the cursor before answering; it is not synchronized,
     * so it can run while a write is in progress.
     */
    public boolean exist(String ssid) {
        SQLiteDatabase database = this.database.openReadableDatabase();
        if (!database.isOpen()) {
            return false;
        }
        String selection = DownloadAssistTable.COLUMN_SSID + " = ?";
        Cursor cursor = NBSSQLiteInstrumentation.query(database, DownloadAssistTable.TABLE_NAME, null, selection, new String[]{ssid}, null, null, null);
        if (cursor == null) {
            return false;
        }
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Same lookup as exist, but matched on the dx number column.
     */
    public boolean existsByDxNumber(String dxNumber) {
        SQLiteDatabase db = this.database.openReadableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        String selection = DownloadAssistTable.COLUMN_DX_NUMBER + " = ?";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, DownloadAssistTable.TABLE_NAME, null, selection, new String[]{dxNumber}, null, null, null);
        if (cursor == null) {
            return false;
        }
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Returns a filled object for the first row with this ssid, or null when the database is
     * closed or no row matches; any further rows with the same ssid are ignored.
     */
    public BookDownloadAssistInfo getBySsid(String ssid) {
        SQLiteDatabase database = this.database.openReadableDatabase();
        if (!database.isOpen()) {
            return null;
        }
        String selection = DownloadAssistTable.COLUMN_SSID + " = ?";
        Cursor cursor = NBSSQLiteInstrumentation.query(database, DownloadAssistTable.TABLE_NAME, null, selection, new String[]{ssid}, null, null, null);
        if (cursor == null) {
            return null;
        }
        // The empty check makes "no row" come back as null instead of an object with all fields
        // unset.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        BookDownloadAssistInfo info = new BookDownloadAssistInfo();
        boolean firstRecord = cursor.moveToFirst();
        if (firstRecord) {
            info.setDxNumber(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_DX_NUMBER)));
            info.setUnitid(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_UNIT_ID)));
            info.setSsid(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_SSID)));
            info.setExtraInfo(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_EXTRA)));
        }
        cursor.close();
        return info;
    }

    /**
     * Mirrors getBySsid but selects on dx number, again reading only the first matching row.
     */
    public BookDownloadAssistInfo getByDxNumber(String number) {
        SQLiteDatabase database = this.database.openReadableDatabase();
        if(!database.isOpen()){
            return null;
        }
        String selection=DownloadAssistTable.COLUMN_DX_NUMBER+" = ?";
        Cursor cursor = NBSSQLiteInstrumentation.query(database, DownloadAssistTable.TABLE_NAME, null, selection, new String[]{number}, null, null, null);
        if(cursor==null){
            return null;
        }
        if(cursor.getCount()==0){
            cursor.close();
            return null;
        }
        BookDownloadAssistInfo info =new BookDownloadAssistInfo();
        if(cursor.moveToFirst()){
            info.setDxNumber(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_DX_NUMBER)));
            info.setUnitid(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_UNIT_ID)));
            info.setSsid(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_SSID)));
            info.setExtraInfo(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_EXTRA)));

        }
        cursor.close();
        return info;
    }

    /**
     * Returns null, not an empty list, when the table is empty or the database is closed, so
     * callers must check for null.
     */
    public List<BookDownloadAssistInfo> getAll() {
        SQLiteDatabase database = this.database.openReadableDatabase();
        if (!database.isOpen()) {
            return null;
        }
        Cursor cursor = NBSSQLiteInstrumentation.query(database, DownloadAssistTable.TABLE_NAME, null, null, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        List<BookDownloadAssistInfo> list=new ArrayList<>();
        // A fresh cursor sits before the first row, so moveToNext starts at row zero and visits
        // each row once.
        while (cursor.moveToNext()){
            BookDownloadAssistInfo info = new BookDownloadAssistInfo();
            info.setDxNumber(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_DX_NUMBER)));
            info.setUnitid(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_UNIT_ID)));
            info.setSsid(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_SSID)));
            info.setExtraInfo(cursor.getString(cursor.getColumnIndex(DownloadAssistTable.COLUMN_EXTRA)));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * Writes all four columns as a new row and does not check for an existing ssid; SQLite insert
     * returns -1 on failure, which the greater-than-zero test treats as false.
     */
    public synchronized boolean insert(BookDownloadAssistInfo info) {
        SQLiteDatabase database = this.database.openWritableDatabase();
        if (!database.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(DownloadAssistTable.COLUMN_DX_NUMBER, info.getDxNumber());
        values.put(DownloadAssistTable.COLUMN_UNIT_ID, info.getUnitid());
        values.put(DownloadAssistTable.COLUMN_SSID, info.getSsid());
        values.put(DownloadAssistTable.COLUMN_EXTRA, info.getExtraInfo());
        long id = NBSSQLiteInstrumentation.insert(database, DownloadAssistTable.TABLE_NAME, null, values);
        return id > 0;
    }

    /**
     * For example, if a row with ssid "A" exists, its columns are rewritten through update;
     * otherwise a new row is inserted.
     */
    public boolean save(BookDownloadAssistInfo downloadAssistInfo) {
        if (exist(downloadAssistInfo.getSsid())) {
            return update(downloadAssistInfo);
        } else {
            return insert(downloadAssistInfo);
        }
    }

    /**
     * Matches on the object's own ssid, so the ssid value cannot be changed through this method;
     * returns false when no row has that ssid.
     */
    public synchronized boolean update(BookDownloadAssistInfo info) {
        SQLiteDatabase database = this.database.openWritableDatabase();
        if (!database.isOpen()) {
            return false;
        }
        String w = DownloadAssistTable.COLUMN_SSID + " = ?";
        ContentValues values = new ContentValues();
        values.put(DownloadAssistTable.COLUMN_DX_NUMBER, info.getDxNumber());
        values.put(DownloadAssistTable.COLUMN_UNIT_ID, info.getUnitid());
        values.put(DownloadAssistTable.COLUMN_SSID, info.getSsid());
        values.put(DownloadAssistTable.COLUMN_EXTRA, info.getExtraInfo());
        int row = NBSSQLiteInstrumentation.update(database, DownloadAssistTable.TABLE_NAME, values, w, new String[]{info.getSsid()});
        return row > 0;
    }
}
