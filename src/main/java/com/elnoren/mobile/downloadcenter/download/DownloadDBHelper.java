/*
 * Persists download tasks in one SQLite table and maps rows to and from DownloadTask objects.
 * SQLiteOpenHelper drives the schema: a new database gets the table from getCreateTableSql in
 * onCreate, and a database stored below version 3 is rebuilt by rebuildTableV2, which reuses the
 * same DDL. Writes go through toContentValues, and every read projects the same thirteen columns
 * in one fixed order and rebuilds tasks by position. Statements and queries are routed through the
 * instrumentation wrapper whenever the handle is non-null. Creation or upgrade is triggered by the
 * first getReadableDatabase or getWritableDatabase call, not by the constructor.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnoren.android.log.LogFacade;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields of its own; each method asks SQLiteOpenHelper for a database handle, and the
 * helper keeps the opened connection between calls.
 */
@NBSInstrumented
public class DownloadDBHelper extends SQLiteOpenHelper {
    public static final String TAG = "DownloadDBHelper";
    /**
     * The rebuild names its scratch table by appending _temp to this value, so changing it also
     * changes that table's name.
     */
    public static final String TABLE_NAME = "download";
    /**
     * _id is the autoincrement row key that SQLite assigns; the sorted list queries use it
     * descending so later inserts come first. Tasks are looked up by the separate id column, which
     * the schema does not make unique.
     */
    public static final String COLUMN_PRIMARY_KEY = "_id";
    public static final String COLUMN_ID = "id";
    /**
     * Declared unique in the table, so a second task with the same URL cannot be inserted and
     * getTaskByUrl can match at most one row.
     */
    public static final String COLUMN_DOWNLOAD_URL = "downloadUrl";
    /**
     * Holds the DownloadState as text; the finished and unfinished queries compare it with the
     * literal FINISHED.
     */
    public static final String COLUMN_DOWNLOAD_STATE = "downloadState";
    public static final String COLUMN_FILE_PATH = "filepath";
    public static final String COLUMN_FILE_NAME = "filename";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_THUMBNAIL = "thumbnail";
    public static final String COLUMN_FINISHED_SIZE = "finishedSize";
    public static final String COLUMN_TOTAL_SIZE = "totalSize";
    public static final String COLUMN_ENCLOSURE = "enclosure";
    public static final String COLUMN_ENCLOSURE_1 = "enclosure_1";
    /**
     * Stored as an integer; the category queries filter on the values 0, 1 and -2.
     */
    public static final String COLUMN_CATE_ID = "cateId";
    /**
     * Left out of the copy list in rebuildTableV2, so rows carried across an upgrade hold NULL
     * here until an update writes non-empty content.
     */
    public static final String COLUMN_JSON = "json";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file gets
     * onCreate, and a lower stored version gets onUpgrade. Raising it without extending onUpgrade
     * leaves existing databases on the old schema.
     */
    public static final int DATABASE_VERSION = 3;


    /**
     * The null factory means queries use the default cursor type; the database file is opened only
     * on the first get*Database call.
     */
    public DownloadDBHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogFacade.createWriter().i(TAG, "create download table.");
        String sql = getCreateTableSql();
        LogFacade.createWriter().i(TAG, sql);
        // db is declared as SQLiteDatabase, so this test holds whenever db is non-null and the
        // statement runs through the instrumentation wrapper.
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    /**
     * Shared by onCreate and rebuildTableV2, so a fresh install and an upgraded database end with
     * the same schema. The table's column order differs from the read projection; readers index by
     * their own projection, not by this order.
     */
    @NonNull
    public final String getCreateTableSql() {
        StringBuffer stringBuffer = new StringBuffer("create table ");
        stringBuffer.append(TABLE_NAME);
        stringBuffer.append("(");
        stringBuffer.append(COLUMN_PRIMARY_KEY).append(" integer primary key autoincrement, ");
        // The unique constraint makes SQLite reject any insert or update that would give two rows
        // the same URL.
        stringBuffer.append(COLUMN_DOWNLOAD_URL).append(" text unique, ");
        stringBuffer.append(COLUMN_DOWNLOAD_STATE).append(" text,");
        stringBuffer.append(COLUMN_FILE_PATH).append(" text, ");
        stringBuffer.append(COLUMN_FILE_NAME).append(" text, ");
        stringBuffer.append(COLUMN_TITLE).append(" text, ");
        stringBuffer.append(COLUMN_THUMBNAIL).append(" text, ");
        stringBuffer.append(COLUMN_ENCLOSURE).append(" text, ");
        stringBuffer.append(COLUMN_ENCLOSURE_1).append(" text, ");
        stringBuffer.append(COLUMN_ID).append(" text, ");
        stringBuffer.append(COLUMN_JSON).append(" text, ");
        stringBuffer.append(COLUMN_FINISHED_SIZE).append(" integer, ");
        stringBuffer.append(COLUMN_TOTAL_SIZE).append(" integer,");
        stringBuffer.append(COLUMN_CATE_ID).append(" integer)");
        return stringBuffer.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored versions 1 and 2 are rebuilt, and a database already at 3 is left untouched. For
        // example, oldVersion 2 with newVersion 3 runs rebuildTableV2 once.
        if (oldVersion < 3) {
            rebuildTableV2(db);
        }
    }

    /**
     * Brings the table to the current schema in four steps: rename it, recreate it from
     * getCreateTableSql, copy the shared columns back and drop the renamed copy. All four run in
     * one transaction. If any step throws SQLException, the transaction is never marked
     * successful, so endTransaction rolls everything back and leaves the original table as it was;
     * the error is only printed.
     */
    public final void rebuildTableV2(SQLiteDatabase db) {
        // Lists the columns the old table must already have. json is left out, so it is NULL in
        // every copied row. If any listed column is missing from the old table, the INSERT fails
        // and the whole rebuild rolls back.
        StringBuilder columnsBuilder = new StringBuilder();
        columnsBuilder.append(COLUMN_PRIMARY_KEY);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_DOWNLOAD_URL);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_DOWNLOAD_STATE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_FILE_PATH);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_FILE_NAME);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_TITLE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_THUMBNAIL);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_ENCLOSURE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_ENCLOSURE_1);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_ID);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_FINISHED_SIZE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_TOTAL_SIZE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_CATE_ID);
        String subColumns = columnsBuilder.toString();
        // Copying _id explicitly keeps each row's key, so the descending order used by the list
        // queries survives the upgrade.
        String sql = "INSERT INTO " + TABLE_NAME + "(" + subColumns + ") SELECT " + subColumns + " FROM " + TABLE_NAME + "_temp";
        db.beginTransaction();
        try {
            // Must run before the CREATE, because the new table takes the same name.
            String alterTableSql = "ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_temp";
            NBSSQLiteInstrumentation.execSQL(db, alterTableSql);
            NBSSQLiteInstrumentation.execSQL(db, getCreateTableSql());
            NBSSQLiteInstrumentation.execSQL(db, sql);
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE " + TABLE_NAME + "_temp");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新数据
     *
     * @param task 实体内容
     */
    public void updateTask(DownloadTask task) {
        // Matches on the id column, which is not unique, so every row sharing the task's id is
        // overwritten. toContentValues supplies all columns, including downloadUrl, so the unique
        // constraint rejects an update that would copy another row's URL. json stays unchanged
        // when the task content is empty.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = toContentValues(task);
        String[] args = new String[]{task.getId()};
        String where = COLUMN_ID + "=?";

        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(db, TABLE_NAME, contentValues, where, args);
        } else {
            db.update(TABLE_NAME, contentValues, where, args);
        }
    }

    /**
     * 删除
     *
     * @param task 实体内容
     */
    public void deleteTask(DownloadTask task) {
        // Removes every row whose id column equals the task's id, without looking at the URL. When
        // nothing matches, delete simply affects zero rows.
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[]{task.getId()};
        String where = COLUMN_ID + "=?";

        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(db, TABLE_NAME, where, args);
        } else {
            db.delete(TABLE_NAME, where, args);
        }
    }

    /**
     * Returns tasks whose state text is exactly FINISHED, newest _id first; an empty table gives
     * an empty list rather than null.
     */
    public List<DownloadTask> getFinishedTasks() {
        List<DownloadTask> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The projection order fixes the indices read below: 0 url, 1 state, 2 filepath, 3
        // filename, 4 title, 5 thumbnail, 6 finishedSize, 7 totalSize, 8 enclosure, 9 id, 10
        // cateId, 11 enclosure_1, 12 json. Reordering this array without changing the getString
        // and getInt indices mixes up the fields.
        String[] columns = new String[]{COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE, COLUMN_FILE_PATH, COLUMN_FILE_NAME,
                COLUMN_TITLE, COLUMN_THUMBNAIL, COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1, COLUMN_JSON};
        String selection = COLUMN_DOWNLOAD_STATE + "='FINISHED'";

        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, null, null, null, COLUMN_PRIMARY_KEY + " desc");
        } else {
            cursor = db.query(TABLE_NAME, columns, selection, null, null, null, COLUMN_PRIMARY_KEY + " desc");
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Passes id, url, path, name, title, thumbnail, enclosure, enclosure_1 and cateId
                // by projection index; state, sizes and content are set afterwards.
                DownloadTask task = new DownloadTask(cursor.getString(9), cursor.getString(0), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(8), cursor.getString(11), cursor.getInt(10));
                // The stored text is parsed back with DownloadState.valueOf, so it must be text
                // that valueOf accepts, as written by toContentValues. Anything else throws out of
                // this method.
                task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                task.setFinishedSize(cursor.getInt(6));
                task.setTotalSize(cursor.getInt(7));
                // getColumnIndex resolves json to 12, the last projected column; a NULL json comes
                // back as null content.
                task.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                list.add(task);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 获取默认分类下的下载列表
     */
    public List<DownloadTask> getTasksInDefaultCates() {
        // Uses the same row mapping and newest-first order as getFinishedTasks. A row with NULL
        // cateId matches neither equality and is left out.
        List<DownloadTask> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[]{COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE, COLUMN_FILE_PATH, COLUMN_FILE_NAME,
                COLUMN_TITLE, COLUMN_THUMBNAIL, COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1, COLUMN_JSON};
        // Matches only rows whose cateId is 0 or 1.
        String selection = COLUMN_CATE_ID + "= " + "0 or " + COLUMN_CATE_ID + "= " + "1";

        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, null, null, null, COLUMN_PRIMARY_KEY + " desc");
        } else {
            cursor = db.query(TABLE_NAME, columns, selection, null, null, null, COLUMN_PRIMARY_KEY + " desc");
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask(cursor.getString(9), cursor.getString(0), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(8), cursor.getString(11), cursor.getInt(10));
                task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                task.setFinishedSize(cursor.getInt(6));
                task.setTotalSize(cursor.getInt(7));
                task.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                list.add(task);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Same mapping and newest-first order, but keeps every row whose state is not FINISHED.
     */
    public List<DownloadTask> getUnfinishedTasks() {
        List<DownloadTask> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[]{COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE, COLUMN_FILE_PATH, COLUMN_FILE_NAME,
                COLUMN_TITLE, COLUMN_THUMBNAIL, COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1, COLUMN_JSON};
        // SQL <> is never true against NULL, so a row with no state appears in neither the
        // finished nor the unfinished list.
        String selection = COLUMN_DOWNLOAD_STATE + "<> " + "'FINISHED'";

        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, null, null, null, COLUMN_PRIMARY_KEY + " desc");
        } else {
            cursor = db.query(TABLE_NAME, columns, selection, null, null, null, COLUMN_PRIMARY_KEY + " desc");
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask(cursor.getString(9), cursor.getString(0), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(8), cursor.getString(11), cursor.getInt(10));
                task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                task.setFinishedSize(cursor.getInt(6));
                task.setTotalSize(cursor.getInt(7));
                task.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                list.add(task);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 全量下载数据
     */
    public List<DownloadTask> queryAllTasks() {
        // Reads every row with no ORDER BY, so the order is whatever SQLite returns; callers that
        // need an order must sort the list themselves.
        List<DownloadTask> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[]{
                COLUMN_DOWNLOAD_URL,
                COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH,
                COLUMN_FILE_NAME,
                COLUMN_TITLE,
                COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE,
                COLUMN_TOTAL_SIZE,
                COLUMN_ENCLOSURE,
                COLUMN_ID,
                COLUMN_CATE_ID,
                COLUMN_ENCLOSURE_1,
                COLUMN_JSON
        };

        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, null, null, null, null, null);
        } else {
            cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                task.setFinishedSize(cursor.getInt(6));
                task.setTotalSize(cursor.getInt(7));
                task.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                list.add(task);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 获取所有初始化状态任务
     *
     * @return 集合数据
     */
    public List<DownloadTask> getInitializeTasks() {
        List<DownloadTask> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[]{
                COLUMN_DOWNLOAD_URL,
                COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH,
                COLUMN_FILE_NAME,
                COLUMN_TITLE,
                COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE,
                COLUMN_TOTAL_SIZE,
                COLUMN_ENCLOSURE,
                COLUMN_ID,
                COLUMN_CATE_ID,
                COLUMN_ENCLOSURE_1,
                COLUMN_JSON
        };
        // The state is bound as a parameter. It matches because toContentValues also stores the
        // state with toString, so both sides use the same text.
        String[] args = new String[]{DownloadState.INITIALIZE.toString()};

        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, COLUMN_DOWNLOAD_STATE + "=?", args, null, null, null);
        } else {
            cursor = db.query(TABLE_NAME, columns, COLUMN_DOWNLOAD_STATE + "=?", args, null, null, null);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                task.setFinishedSize(cursor.getInt(6));
                task.setTotalSize(cursor.getInt(7));
                task.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                list.add(task);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * 获取分类 id 不为 -2 的下载任务
     */
    public List<DownloadTask> getTasksExcludingCate() {
        List<DownloadTask> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[]{
                COLUMN_DOWNLOAD_URL,
                COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH,
                COLUMN_FILE_NAME,
                COLUMN_TITLE,
                COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE,
                COLUMN_TOTAL_SIZE,
                COLUMN_ENCLOSURE,
                COLUMN_ID,
                COLUMN_CATE_ID,
                COLUMN_ENCLOSURE_1,
                COLUMN_JSON
        };
        // The value is bound as text, but cateId has integer affinity, so SQLite converts '-2' to
        // the number -2 before comparing. Rows with NULL cateId are excluded, because != is never
        // true against NULL.
        String[] args = new String[]{"-2"};
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, COLUMN_CATE_ID + "!=?", args, null, null, null);
        } else {
            cursor = db.query(TABLE_NAME, columns, COLUMN_CATE_ID + "!=?", args, null, null, null);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                task.setFinishedSize(cursor.getInt(6));
                task.setTotalSize(cursor.getInt(7));
                task.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                list.add(task);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 获取某个附件
     */
    public List<DownloadTask> getTasksByEnclosure(String enclosure) {
        // Exact match on the enclosure column. Several tasks may share one enclosure, so a list is
        // returned, in no set order.
        List<DownloadTask> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[]{
                COLUMN_DOWNLOAD_URL,
                COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH,
                COLUMN_FILE_NAME,
                COLUMN_TITLE,
                COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE,
                COLUMN_TOTAL_SIZE,
                COLUMN_ENCLOSURE,
                COLUMN_ID,
                COLUMN_CATE_ID,
                COLUMN_ENCLOSURE_1,
                COLUMN_JSON};
        String[] args = new String[]{enclosure};

        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, COLUMN_ENCLOSURE + "=?", args, null, null, null);
        } else {
            cursor = db.query(TABLE_NAME, columns, COLUMN_ENCLOSURE + "=?", args, null, null, null);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                task.setFinishedSize(cursor.getInt(6));
                task.setTotalSize(cursor.getInt(7));
                task.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                list.add(task);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 存入信息
     *
     * @param task 实体内容
     */
    public void insertTask(DownloadTask task) {
        // Any exception, whether from opening the database or from the insert, is printed and
        // swallowed, so the caller gets no signal. A task whose downloadUrl already exists is not
        // added, because of the unique constraint.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = toContentValues(task);
            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, contentValues);
            } else {
                db.insert(TABLE_NAME, null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据Id查询
     *
     * @param id id
     */
    public DownloadTask getTaskById(String id) {
        // Opened outside the try, so a failure to open the database reaches the caller. Returns
        // null when no row has this id, and also when any exception inside the try, such as state
        // text that valueOf rejects, is printed.
        SQLiteDatabase db = getReadableDatabase();
        DownloadTask task = null;
        try {
            String[] columns = new String[]{
                    COLUMN_DOWNLOAD_URL
                    , COLUMN_DOWNLOAD_STATE
                    , COLUMN_FILE_PATH
                    , COLUMN_FILE_NAME
                    , COLUMN_TITLE
                    , COLUMN_THUMBNAIL
                    , COLUMN_FINISHED_SIZE
                    , COLUMN_TOTAL_SIZE
                    , COLUMN_ENCLOSURE
                    , COLUMN_ID
                    , COLUMN_CATE_ID
                    , COLUMN_ENCLOSURE_1
                    , COLUMN_JSON
            };
            String[] args = new String[]{id};
            Cursor cursor;
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, COLUMN_ID + "=?", args, null, null, null);
            } else {
                cursor = db.query(TABLE_NAME, columns, COLUMN_ID + "=?", args, null, null, null);
            }
            if (cursor != null) {
                // Reads only the first match, even if several rows share this id.
                if (cursor.moveToNext()) {
                    task = new DownloadTask(cursor.getString(9), cursor.getString(0), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5), cursor.getString(8), cursor.getString(11), cursor.getInt(10));
                    task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                    task.setFinishedSize(cursor.getInt(6));
                    task.setTotalSize(cursor.getInt(7));
                    task.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * 根据Url查询
     *
     * @param url url
     */
    public DownloadTask getTaskByUrl(String url) {
        // downloadUrl is unique, so at most one row matches. Unlike getTaskById there is no
        // try/catch, so parsing or query failures reach the caller; null means no row has this
        // URL.
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[]{
                COLUMN_DOWNLOAD_URL,
                COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH,
                COLUMN_FILE_NAME,
                COLUMN_TITLE,
                COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE,
                COLUMN_TOTAL_SIZE,
                COLUMN_ENCLOSURE,
                COLUMN_ID,
                COLUMN_CATE_ID,
                COLUMN_ENCLOSURE_1,
                COLUMN_JSON};
        String[] args = new String[]{url};

        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, COLUMN_DOWNLOAD_URL + "=?", args, null, null, null);
        } else {
            cursor = db.query(TABLE_NAME, columns, COLUMN_DOWNLOAD_URL + "=?", args, null, null, null);
        }

        DownloadTask task = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                task = new DownloadTask(cursor.getString(9), cursor.getString(0), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(8), cursor.getString(11), cursor.getInt(10));
                task.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                task.setFinishedSize(cursor.getInt(6));
                task.setTotalSize(cursor.getInt(7));
                task.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
            }
            cursor.close();
        }
        return task;
    }


    /**
     * Fills every column except _id, which SQLite assigns on insert and which updates leave alone.
     */
    public final ContentValues toContentValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOWNLOAD_URL, task.getUrl());
        // getDownloadState() must be non-null, or toString throws here. The text written is what
        // the readers later parse with DownloadState.valueOf.
        values.put(COLUMN_DOWNLOAD_STATE, task.getDownloadState().toString());
        values.put(COLUMN_FILE_PATH, task.getFilePath());
        values.put(COLUMN_FILE_NAME, task.getFileName());
        values.put(COLUMN_TITLE, task.getTitle());
        values.put(COLUMN_THUMBNAIL, task.getThumbnail());
        values.put(COLUMN_FINISHED_SIZE, task.getFinishedSize());
        values.put(COLUMN_TOTAL_SIZE, task.getTotalSize());
        values.put(COLUMN_ENCLOSURE, task.getEnclosure());
        values.put(COLUMN_ID, task.getId());
        values.put(COLUMN_CATE_ID, task.getCateId());
        values.put(COLUMN_ENCLOSURE_1, task.getEnclosure1());
        // json is written only for non-empty content: an insert then leaves the column NULL, and
        // an update keeps the json the row already had.
        if (!TextUtils.isEmpty(task.getContent())){
            values.put(COLUMN_JSON, task.getContent());
        }
        return values;
    }
}
