/*
 * Describes the topicListInfo cache table for the TableSchema base: rows are addressed by group
 * type, group id, page and folder uuid, and they carry the cached list content plus a puids value.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableSchema;

/*缓存课程(班级)页面帖子和文件夹展示缓存数据*/
public class TopicListInfoDao extends TableSchema {

    public static final String TABLE_NAME = "topicListInfo";

    //群组类型
    public static final String GROUP_TYPE = "group_type";
    //群组id
    public static final String GROUP_ID = "group_id";
    //帖子页码
    public static final String PAGE = "page";
    //缓存内容
    public static final String CACHE_CONTENT = "cache_content";
    public static final String PUIDS = "puids";
    //文件夹标示
    public static final String FOLDER_UUID = "folder_uuid";


    public static final String[] COLUMNS = new String[]{
            GROUP_TYPE,
            GROUP_ID,
            PAGE,
            CACHE_CONTENT,
            PUIDS,
            FOLDER_UUID
    };

    /**
     * Six text types, one for each COLUMNS entry in the same order; page is declared text like the
     * rest, so a page number is held as text in this table.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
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
