/*
 * Subclasses call these typed readers inside mapRow, each against the row the cursor is on now.
 * Each one looks the column up by name on every call, so one mapper can serve queries whose
 * projections differ. A negative index from getColumnIndex stands for a missing column.
 */
package com.elnoren.core.dao;

import android.database.Cursor;

/**
 * RowMapper with readers by column name; a column the cursor lacks reads as null / 0.
 */
public abstract class AbstractRowMapper<T> implements RowMapper<T> {

    public String getString(Cursor cursor, String column) {
        // The name lookup is repeated for every row read, and the cursor must already be on a row
        // when this is called.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0L : cursor.getLong(index);
    }

    public short getShort(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // The literal 0 is an int constant that narrows to short in the ternary.
        return index < 0 ? 0 : cursor.getShort(index);
    }

    public float getFloat(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0f : cursor.getFloat(index);
    }

    public double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0d : cursor.getDouble(index);
    }

    public byte[] getBlob(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Null for a missing column, as with getString, lets a caller tell it apart from an empty
        // blob.
        return index < 0 ? null : cursor.getBlob(index);
    }
}
