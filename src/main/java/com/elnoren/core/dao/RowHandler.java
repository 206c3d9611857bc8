package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Called once for every row of a query, with the cursor on that row.
 */
public interface RowHandler {
    void handleRow(Cursor cursor) throws SQLiteException;
}
