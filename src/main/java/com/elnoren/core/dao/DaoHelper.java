/*
 * Builds DDL by concatenating strings from a TableSchema and runs it through execSQL. There are
 * two ways to migrate a table. upgradeTable keeps the table and adds any missing columns with
 * ALTER TABLE ADD COLUMN. The other way is renameTable followed by createNewTable: the table is
 * moved to a _temp copy, the new layout is created, and the columns named in both are copied back.
 * Those two calls must come in that order with the same name, since createNewTable copies only
 * when the temp table is present. Names go into the SQL unescaped, except in tableExists, which
 * binds the name.
 */
package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Creates and upgrades tables from a TableSchema. A schema gives the column names (getColumns), the
 * column types in the same order (getColumnTypes, or getUniqueColumns which it falls back to) and
 * optional per-column suffixes such as defaults (getIndexColumns). A null table name means the schema's own name.
 */
public class DaoHelper {

    public static final String TEMP_SUFFIX = "_temp";

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // The name is bound, so it is compared as text against sqlite_master. unquote lets a
        // quoted name such as "order" match the stored name order.
        Cursor cursor = db.rawQuery("select count(1) from sqlite_master where type = 'table' and name = ?",
                new String[]{unquote(tableName)});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** The column definitions "name type suffix" of the schema. */
    public static String[] getColumnDefinitions(TableSchema schema) {
        String[] columns = schema.getColumns();
        String[] types = schema.getColumnTypes();
        String[] suffixes = schema.getIndexColumns();
        String[] defs = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // A missing or short types array leaves the remaining columns as TEXT_TYPE. The parts
            // are joined with no space, so each type and suffix must carry its own leading space.
            // For example, column title with type " TEXT" and suffix " NOT NULL" gives "title TEXT
            // NOT NULL".
            String type = types != null && i < types.length ? types[i] : TableSchema.TEXT_TYPE;
            String suffix = suffixes != null && i < suffixes.length ? suffixes[i] : "";
            defs[i] = columns[i] + type + suffix;
        }
        return defs;
    }

    public static void createTable(SQLiteDatabase db, TableSchema schema, String tableName) {
        String name = tableName != null ? tableName : schema.getTableName();
        String[] defs = getColumnDefinitions(schema);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        boolean hasKey = false;
        for (String def : defs) {
            String lower = def.toLowerCase(Locale.ROOT);
            // A definition counts as a key when it contains primary key or starts with the _ID
            // name and a space. If no definition does, an autoincrement _ID column is put first,
            // ahead of the schema's columns.
            if (lower.contains("primary key") || lower.startsWith(TableSchema._ID + " ")) {
                hasKey = true;
            }
        }
        if (!hasKey) {
            sql.append(TableSchema._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            if (defs.length > 0) {
                sql.append(", ");
            }
        }
        for (int i = 0; i < defs.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(defs[i]);
        }
        sql.append(")");
        // IF NOT EXISTS leaves an existing table of another layout untouched, which is why
        // recreateTable drops the table first.
        db.execSQL(sql.toString());
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    public static void dropTable(SQLiteDatabase db, TableSchema schema) {
        dropTable(db, schema.getTableName());
    }

    public static void recreateTable(SQLiteDatabase db, TableSchema schema, String tableName) {
        dropTable(db, tableName != null ? tableName : schema.getTableName());
        // All rows are lost. createTable applies the same null-name fallback itself.
        createTable(db, schema, tableName);
    }

    public static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        List<String> names = new ArrayList<>();
        // A missing table gives no rows here, so the result is an empty array.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int index = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(index));
            }
        } finally {
            cursor.close();
        }
        return names.toArray(new String[0]);
    }

    /** Creates the table when missing, else adds the schema's columns the table lacks. */
    public static void upgradeTable(SQLiteDatabase db, TableSchema schema, String tableName) {
        String name = tableName != null ? tableName : schema.getTableName();
        if (!tableExists(db, name)) {
            createTable(db, schema, name);
            return;
        }
        List<String> existing = new ArrayList<>();
        for (String column : getColumnNames(db, name)) {
            // Both sides are lower-cased because SQLite column names ignore case, so Title in the
            // schema matches an existing title.
            existing.add(column.toLowerCase(Locale.ROOT));
        }
        String[] columns = schema.getColumns();
        String[] defs = getColumnDefinitions(schema);
        for (int i = 0; i < columns.length; i++) {
            if (!existing.contains(columns[i].toLowerCase(Locale.ROOT))) {
                // sqlite can't add a primary key column to an existing table
                String def = defs[i].replaceAll("(?i)\\s*(not null\\s*)?primary key", "");
                // The pattern also removes a NOT NULL written just before PRIMARY KEY, so "
                // INTEGER NOT NULL PRIMARY KEY" becomes " INTEGER". Existing rows get the new
                // column's default, or null.
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + def);
            }
        }
    }

    /** Moves the table aside (to name + TEMP_SUFFIX) so createNewTable can rebuild it. */
    public static void renameTable(SQLiteDatabase db, String tableName) {
        if (!tableExists(db, tableName)) {
            return;
        }
        // A temp table left behind by an earlier run that didn't finish is dropped first, because
        // the rename fails while the target name is taken.
        dropTable(db, tableName + TEMP_SUFFIX);
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + TEMP_SUFFIX);
    }

    /** Creates the table anew and moves over the rows kept aside by renameTable. */
    public static void createNewTable(SQLiteDatabase db, TableSchema schema, String tableName) {
        String name = tableName != null ? tableName : schema.getTableName();
        createTable(db, schema, name);
        String temp = name + TEMP_SUFFIX;
        if (tableExists(db, temp)) {
            // Any column the schema's list doesn't name is not copied, such as an _ID added by
            // createTable, so the copied rows get new ids. Columns that were renamed lose their
            // data.
            copyTableData(db, name, temp, getColumnNames(db, temp), schema.getColumns());
            dropTable(db, temp);
        }
    }

    /** Copies the columns both lists name from fromTable into toTable. */
    public static void copyTableData(SQLiteDatabase db, String toTable, String fromTable, String[] fromColumns, String[] toColumns) {
        List<String> common = new ArrayList<>();
        List<String> to = Arrays.asList(toColumns);
        for (String column : fromColumns) {
            // This match is case-sensitive, unlike the one in upgradeTable, so Title in the old
            // table is not copied into title.
            if (to.contains(column)) {
                common.add(column);
            }
        }
        if (common.isEmpty()) {
            // With no shared column nothing is copied, yet createNewTable still drops the temp
            // table, so its rows are lost.
            return;
        }
        String columns = android.text.TextUtils.join(",", common);
        // One list serves as both the INSERT list and the SELECT list, so each value lands in its
        // own column.
        db.execSQL("INSERT INTO " + toTable + " (" + columns + ") SELECT " + columns + " FROM " + fromTable);
    }

    private static String unquote(String name) {
        // Only one surrounding pair of double quotes is removed. Backticks and brackets are kept.
        if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }
}
