package com.elnoren.core.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 数据库表模式抽象类
 * 
 */
public abstract class TableSchema implements BaseColumns {

    /**
     * The leading space lets a column name be concatenated directly, e.g. "title" + TEXT_TYPE
     * gives "title text".
     */
    public static final String TEXT_TYPE = " text";
    public static final String INTEGER_TYPE = " integer";
    public static final String BLOB_TYPE = " blob";

    /**
     * 返回表名
     * 
     * @return
     */
    public abstract String getTableName();

    /**
     * 返回表结构描述
     * 
     * @return
     */
    public abstract String[] getColumns();

    /**
     * 返回数据库唯一值
     * 
     * @return
     */
    public String[] getUniqueColumns() {
        // Schemas give the column types through this hook or through getColumnTypes.
        return null;
    }

    /**
     * The column types, in the order of getColumns (" text", " integer" ...).
     */
    public String[] getColumnTypes() {
        return getUniqueColumns();
    }

    /**
     * 返回Index字段
     * 
     * @return
     */
    public abstract String[] getIndexColumns();


    /**
     * 是否需要升级数据库
     * @param db    数据库
     * @param oldVersion    旧版本号
     * @param newVersion    新版本号
     * @return  是否需要升级数据库    
     */
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // By default no table asks for an upgrade, whatever the versions.
        return false;
    }
}
