/*
 * Describes the topicListBodyInfo cache table for the TableSchema base, each row tying a group
 * type and id and a topic id to a cached content string and a puids value.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableSchema;

/*进入帖子列表点击置顶所需字段数据*/
public class TopicListBodyInfoDao extends TableSchema {

    public static final String TABLE_NAME = "topicListBodyInfo";

    //群组类型
    public static final String GROUP_TYPE = "group_type";
    //群组id
    public static final String GROUP_ID = "group_id";
    //缓存内容
    public static final String CACHE_CONTENT = "cache_content";
    public static final String PUIDS = "puids";
    //帖子id
    public static final String TOPIC_ID = "topicId";


    public static final String[] COLUMNS = new String[]{
            GROUP_TYPE,
            GROUP_ID,
            CACHE_CONTENT,
            PUIDS,
            TOPIC_ID
    };

    /**
     * All five columns are text, topicId included; positions pair with COLUMNS, so any column
     * added there needs a type at the same index here.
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
