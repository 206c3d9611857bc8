/*
 * Holds the names a SQLite history store is built and queried by: the database file name and
 * schema version, two table names, and the column keys that the forward-history DAO uses to build
 * its SQL text and projections.
 */
package com.elnoren.mobile.group.dao;

import android.provider.BaseColumns;

public class ForwardHistoryContract {
    public static final String DATABASE_NAME = "db_forward_history";
    public static final String TABLE_NAME = ForwardHistoryColumns.TABLE_NAME;
    public static final String NOTE_TOPIC_TABLE_NAME = ForwardHistoryColumns.NOTE_TOPIC_TABLE_NAME;
    public static final int DATABASE_VERSION = 3;

    public static final class ForwardHistoryColumns implements BaseColumns {

        //转发目标表
        public static final String TABLE_NAME = "tb_forward_history";
        public static final String NOTE_TOPIC_TABLE_NAME="tb_note_topic_history";
        public static final String USER_ID = "user_id";
        public static final String TARGET_TYPE = "target_type";
        public static final String ID = "id";
        public static final String JSON = "json";
        public static final String UPDATE_TIME = "update_time";
        public static final String TOP_SIGN = "top_sign";
        public static final String ORDER_NUMBER = "order_number";
        /**
         * Projection passed to the DAO's query() calls; it includes _ID from BaseColumns, which
         * readHistory never reads back into a record.
         */
        public static final String[] COLUMNS = {_ID, USER_ID, TARGET_TYPE, ID, JSON, UPDATE_TIME, TOP_SIGN, ORDER_NUMBER};
    }
}
