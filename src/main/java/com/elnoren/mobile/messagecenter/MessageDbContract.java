/*
 * Holds the database name and version, plus each table's name, its column names and the PROJECTION
 * array that MessageDao passes to every query on that table. Each nested class implements
 * BaseColumns, so each projection also requests the standard _id column.
 */
package com.elnoren.mobile.messagecenter;

import android.provider.BaseColumns;

public class MessageDbContract {

    public static final String DATABASE_NAME = "db_message_center";

    public static final int DATABASE_VERSION = 2;

    /**
     * Holds the same text as MessageProfileColumns.TABLE_NAME, and MessageDao uses the nested
     * constant. Renaming the table means changing both.
     */
    public static final String TABLE_PROFILE = "tb_message_profile";

    public static final String TABLE_CATEGORY = "tb_message_category";

    public static final String TABLE_BODY = "tb_message_body";

    public static final class MessageProfileColumns implements BaseColumns {

        public static final String TABLE_NAME = "tb_message_profile";

        /**
         * MessageDao matches on this column together with ID when reading or updating a single
         * profile, and together with CATA_ID when listing profiles.
         */
        public static final String UID = "uid";

        /**
         * 通知id
         */
        public static final String ID = "id";

        public static final String CATA_ID = "cata_id";

        public static final String TYPE_ID = "type_id";

        public static final String TYPE_NAME = "type_name";

        public static final String TITLE = "title";

        public static final String SENDER = "sender";

        public static final String SENDER_NAME = "sender_name";

        public static final String SEND_TIME = "send_time";

        public static final String END_TIME = "end_time";

        public static final String UPDATE_TIME = "update_time";

        public static final String DESCRIPTION = "description";

        public static final String BODY = "body";

        public static final String LOGO_IMG = "logo_img";

        /**
         * 是否是失效通知
         */
        public static final String INVALID = "invalid";

        public static final String UNREAD = "unread";

        /**
         * Every column that MessageDao reads through getColumnIndex must appear here; otherwise
         * reading that column fails and the whole read is abandoned.
         */
        public static final String[] PROJECTION = new String[]{
                _ID,
                ID,
                UID,
                CATA_ID,
                TYPE_ID,
                TYPE_NAME,
                TITLE,
                SENDER,
                SENDER_NAME,
                SEND_TIME,
                END_TIME,
                UPDATE_TIME,
                DESCRIPTION,
                BODY,
                LOGO_IMG,
                INVALID,
                UNREAD
        };
    }

    public static final class MessageCategoryColumns implements BaseColumns {
        public static final String TABLE_NAME = "tb_message_category";

        public static final String ID = "id";

        public static final String NAME = "name";

        public static final String NEED_LOGIN = "need_login";

        public static final String UNIT_ID = "unit_id";

        public static final String[] PROJECTION = new String[]{
                _ID,
                ID,
                NAME,
                NEED_LOGIN,
                UNIT_ID
        };
    }

    public static final class MessageBodyColumns implements BaseColumns {

        public static final String TABLE_NAME = "tb_message_body";

        /**
         * Named cate_id here but cata_id in the profile table. MessageDao deletes by category
         * using each table's own constant.
         */
        public static final String CATE_ID = "cate_id";

        public static final String MSG_ID = "msg_id";

        public static final String TYPE_ID = "type_id";

        public static final String BODY = "body";

        public static final String[] PROJECTION = new String[]{
                _ID,
                CATE_ID,
                MSG_ID,
                TYPE_ID,
                BODY
        };
    }
}
