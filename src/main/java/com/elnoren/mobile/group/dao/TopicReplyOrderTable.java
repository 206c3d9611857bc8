/*
 * Supplies the SQL that creates tb_topic_reply_order, along with the constants that name its
 * columns. getCreateTableSql builds the statement from those constants, so renaming a column there
 * changes both.
 */
package com.elnoren.mobile.group.dao;

import android.provider.BaseColumns;

public class TopicReplyOrderTable {
    public static final String getCreateTableSql() {
        // Produces CREATE TABLE tb_topic_reply_order (_id INTEGER PRIMARY KEY AUTOINCREMENT, id
        // INTEGER, type INTEGER, orders INTEGER). It has no IF NOT EXISTS, so running it where the
        // table already exists fails.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TopicReplyOrderColumns.tableName);
        sb.append(" (");
        sb.append(TopicReplyOrderColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(TopicReplyOrderColumns.idColumn).append(" INTEGER, ");
        sb.append(TopicReplyOrderColumns.typeColumn).append(" INTEGER, ");
        sb.append(TopicReplyOrderColumns.ordersColumn).append(" INTEGER");
        sb.append(")");
        return sb.toString();
    }

    public static final class TopicReplyOrderColumns implements BaseColumns {
        public static final String tableName = "tb_topic_reply_order";
        public static final String idColumn = "id";
        public static final String typeColumn = "type";
        public static final String ordersColumn = "orders";
        /**
         * Listed in the same order that the create statement declares the columns.
         */
        public static final String[] columns = {_ID, idColumn, typeColumn,
                ordersColumn};
    }
}
