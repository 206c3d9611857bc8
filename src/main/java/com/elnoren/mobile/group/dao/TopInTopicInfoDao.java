/*
 * Describes the topInTopicInfo cache table for the TableSchema base, where each row pairs a group
 * (type and id) and a folder uuid with a cached content string and a puids value.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableSchema;

/*课程(班级)置顶文件夹和置顶帖子缓存*/
public class TopInTopicInfoDao extends TableSchema {

    public static final String TABLE_NAME = "topInTopicInfo";

    //群组类型
    public static final String GROUP_TYPE = "group_type";
    //群组id
    public static final String GROUP_ID = "group_id";
    //缓存内容
    public static final String CACHE_CONTENT = "cache_content";
    public static final String PUIDS = "puids";
    //文件夹标示
    public static final String FOLDER_UUID = "folder_uuid";


    public static final String[] COLUMNS = new String[]{
            GROUP_TYPE,
            GROUP_ID,
            CACHE_CONTENT,
            PUIDS,
            FOLDER_UUID
    };

    /**
     * All five columns, group_id included, are stored as text; entries pair with COLUMNS by
     * position, so both arrays must change together and keep the same length.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " text"
    };


    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }


}
