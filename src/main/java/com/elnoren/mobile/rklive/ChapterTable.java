/*
 * Declares the schema of the SQLite table of downloadable chapters: the column names, a parallel
 * array of SQL type strings, and a drop-and-recreate rule for upgrades that start below database
 * version 51. The base TableSchema reads this through the overridden getters. getColumns and
 * getTableName return the static array and name, so every instance describes the same table.
 */
package com.elnoren.mobile.rklive;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

public class ChapterTable extends TableSchema {

    public static final String tableName                = "tb_cc_chapter";
    public static final String colId                    = "id";
    public static final String colCourseId              = "course_id";
    public static final String colLiveId                = "live_id";
    public static final String colRecordId              = "record_id";
    public static final String colRoomId                = "room_id";
    public static final String colChapterName           = "chapter_name";
    public static final String colTeacher               = "teacher";
    public static final String colClassify              = "classify";
    public static final String colTimeStamp             = "time_stamp";
    public static final String colDownloadStatus        = "download_status";
    public static final String colChapterIndex          = "chapter_index";
    public static final String colCurrentSize           = "current_size";
    public static final String colTotalSize             = "total_size";
    public static final String colFilePath              = "file_path";
    public static final String colCourseName            = "course_name";
    public static final String colShare                 = "share";
    public static final String colExpiryTime            = "expiry_time";
    public static final String colIsStartDownload       = "is_start_download";
    public static final String colDownloadUrl           = "download_url";
    public static final String colPuid                  = "puid";
    public static final String colSubRoomId             = "sub_room_id";
    public static final String colUnzipStatus           = "unzip_status";

    /**
     * Position i here pairs with position i of columnTypes, and both arrays hold 22 entries. A new
     * column has to go into both arrays at the same index, or the names and types fall out of
     * step.
     */
    public static String[] columnNames = new String[]{
            colId,
            colCourseId,
            colLiveId,
            colRecordId,
            colRoomId,
            colChapterName,
            colTeacher,
            colClassify,
            colTimeStamp,
            colDownloadStatus,
            colChapterIndex,
            colCurrentSize,
            colTotalSize,
            colFilePath,
            colCourseName,
            colShare,
            colExpiryTime,
            colIsStartDownload,
            colDownloadUrl,
            colPuid,
            colSubRoomId,
            colUnzipStatus

    };

    /**
     * Each type string carries its own leading space. Read by index, position 9 (download_status)
     * is integer and position 13 (file_path) is text.
     */
    public static final String[] columnTypes = new String[]{
            " integer",
            " integer",
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " text",
            " text",
            " integer"
    };

    @Override
    public String[] getColumns() {
        return columnNames;
    }

    @Override
    public String[] getIndexColumns() {
        // No index columns are supplied for this table.
        return null;
    }

    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }


    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * Any upgrade from a version below 51 throws away every stored chapter row, because the table
     * is rebuilt from this schema. From 51 upward nothing is touched and false comes back. For
     * example, 50 to 52 rebuilds the table, while 51 to 52 leaves it alone.
     */
    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 51) {
            // The drop comes before the create, so the rebuilt table takes the current column list
            // rather than keeping the old layout.
            DaoHelper.dropTable(db, tableName);
            DaoHelper.createTable(db, this, tableName);
            return true;
        }
        return false;
    }
}
