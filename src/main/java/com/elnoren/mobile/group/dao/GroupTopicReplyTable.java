/*
 * Describes the group_topic_reply table to TableSchema. Each row is keyed by groupId and holds
 * reply content, atTo, images and an integer update time, with names and types returned as two
 * arrays that line up by position.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableSchema;

public class GroupTopicReplyTable extends TableSchema {
    public static final String tableName = "group_topic_reply";

    public static final String groupIdColumn = "groupId";
    public static final String replyContentColumn = "replyContent";
    public static final String atToColumn = "atTo";
    public static final String imagesColumn = "images";
    public static final String updateTimeColumn = "updateTime";

    public static String[] columns = {groupIdColumn, replyContentColumn, atToColumn, imagesColumn, updateTimeColumn};
    /**
     * The PRIMARY KEY on groupId allows one row per group, so a second plain insert for the same
     * group fails with a constraint error.
     */
    public static final String[] columnTypes = {" text PRIMARY KEY", " text", " text", " text", " integer"};

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
