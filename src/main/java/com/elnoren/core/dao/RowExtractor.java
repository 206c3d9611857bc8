package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Builds one result from a whole cursor (placed before its first row).
 */
public interface RowExtractor<T> {
    T extractData(Cursor cursor) throws SQLiteException;
}
