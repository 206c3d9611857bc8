/*
 * Wraps the loop-and-close pattern for SQLite cursors. The list query fills its result through the
 * overload that takes a target list. RowHandler gets each row and returns nothing, while
 * RowExtractor gets the whole cursor and walks it itself. The single-value helpers read column 0
 * of the first row. Closing happens in finally, so a mapper or handler that throws still releases
 * the cursor, and the exception passes on to the caller.
 */
package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads cursors through RowMapper / RowHandler / RowExtractor; every method closes the cursor it
 * is given, and a null cursor gives an empty result.
 */
public abstract class BaseDao {

    public <T> List<T> query(Cursor cursor, RowMapper<T> rowMapper) throws SQLiteException {
        List<T> rows = new ArrayList<T>();
        // Delegates so that both list forms share one loop.
        query(rows, cursor, rowMapper);
        return rows;
    }

    /**
     * Rows are appended, so a caller can pass a list that already holds rows and gather several
     * cursors into it. If mapRow throws partway, the rows mapped so far stay in the list.
     */
    public <T> void query(List<T> rows, Cursor cursor, RowMapper<T> rowMapper) throws SQLiteException {
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                rows.add(rowMapper.mapRow(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    public void query(Cursor cursor, RowHandler handler) throws SQLiteException {
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                handler.handleRow(cursor);
            }
        } finally {
            cursor.close();
        }
    }

    public <T> T query(Cursor cursor, RowExtractor<T> extractor) throws SQLiteException {
        if (cursor == null) {
            return null;
        }
        try {
            // The extractor gets the cursor in whatever position it is in, usually before the
            // first row of a fresh query, and must move it itself. It must not keep the cursor,
            // because the cursor is closed on return.
            return extractor.extractData(cursor);
        } finally {
            cursor.close();
        }
    }

    /** The first row mapped, or null when there is none. */
    public <T> T get(Cursor cursor, RowMapper<T> rowMapper) throws SQLiteException {
        if (cursor == null) {
            return null;
        }
        try {
            // moveToFirst, rather than moveToNext, reads the first row even if the cursor was
            // already moved. Any further rows are ignored.
            return cursor.moveToFirst() ? rowMapper.mapRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** True when the query returned at least one row. */
    public boolean exist(Cursor cursor) throws SQLiteException {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    // The first column of the first row; 0 (or null for text) when there is no row.

    public int queryForInt(Cursor cursor) throws SQLiteException {
        try {
            // With a query such as select count(*) this yields the count. A query with no rows
            // also yields 0, the same as a count of zero, so a caller can't tell the two apart.
            // The null check sits inside try, so finally needs its own guard.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public long queryForLong(Cursor cursor) throws SQLiteException {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public short queryForShort(Cursor cursor) throws SQLiteException {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getShort(0) : 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public float queryForFloat(Cursor cursor) throws SQLiteException {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getFloat(0) : 0f;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public String queryForString(Cursor cursor) throws SQLiteException {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
