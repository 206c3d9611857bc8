package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Turns the cursor's current row into one object.
 */
public interface RowMapper<T> {
    T mapRow(Cursor cursor) throws SQLiteException;
}
