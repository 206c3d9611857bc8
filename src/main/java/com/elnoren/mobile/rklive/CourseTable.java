/*
 * Schema of the SQLite course table: nine column names paired by index with SQL type strings,
 * handed out through the TableSchema getters. The table is rebuilt empty on any upgrade from a
 * version below 51, the same threshold the chapter table uses.
 */
package com.elnoren.mobile.rklive;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

public class CourseTable extends TableSchema {

    public static final String tableName        = "tb_cc_course";
    public static final String colId            = "id";
    public static final String colClassify      = "classify";
    public static final String colCourseName    = "course_name";
    // 封面
    public static final String colCoverImg      = "cover_img";
    public static final String colExpiryTime    = "expiry_time";
    public static final String colChapterCount  = "chapter_count";
    public static final String colTimeStamp     = "time_stamp";
    public static final String colShare         = "share";
    public static final String colPuid          = "puid";

    /**
     * Only id and chapter_count are integer columns. The rest are text, including expiry_time and
     * time_stamp.
     */
    public static String[] columnNames = new String[]{
            colId,
            colClassify,
            colCourseName,
            colCoverImg,
            colExpiryTime,
            colChapterCount,
            colTimeStamp,
            colShare,
            colPuid
    };

    public static final String[] columnTypes = new String[]{
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " text",
            " text"
    };

    @Override
    public String[] getColumns() {
        return columnNames;
    }

    @Override
    public String[] getIndexColumns() {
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

    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 51 and up keep the stored courses. Anything older loses them to a drop and
        // recreate.
        if (oldVersion < 51) {
            DaoHelper.dropTable(db, tableName);
            DaoHelper.createTable(db, this, tableName);
            return true;
        }
        return false;
    }
}
