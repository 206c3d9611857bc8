/*
 * Names the database, schema version, table and columns for stored feedback messages, shared by
 * FeedbackDbHelper when it builds the table and by FeedbackMessageDao when it reads and writes
 * rows. The table name appears twice, at top level and inside MessageColumns, with the same value.
 */
package feedback.data;

import android.provider.BaseColumns;

/**
 * 小马反馈记录表定义
 *
 */
public class FeedbackContract {

    public static final String DB_NAME = "db_feedback";

    /**
     * Changing this number makes FeedbackDbHelper.onUpgrade drop and rebuild the table, discarding
     * every stored row.
     */
    public static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "tb_feedback";

    /**
     * Inheriting BaseColumns supplies _ID, which becomes the autoincrement local key; COLUMN_ID is
     * a separate column for the message's own id, and -1 there marks the seeded hint row.
     */
    public static final class MessageColumns implements BaseColumns {

        /**
         * 数据表名
         */
        public static final String TABLE_NAME = "tb_feedback";

        /**
         * 列名
         */
        public static final String COLUMN_ID = "id";

        public static final String COLUMN_MESSAGE_TYPE = "message_type";

        public static final String COLUMN_MEDIA_TYPE = "media_type";

        public static final String COLUMN_CONTENT = "content";

        public static final String COLUMN_IMAGE_URL = "image_url";

        public static final String COLUMN_IMAGE_NAME = "image_name";

        public static final String COLUMN_OWNER = "owner";

        public static final String COLUMN_SCHOOL_ID = "school_id";

        public static final String COLUMN_TIME = "time";

        public static final String COLUMN_STATE = "state";

        public static final String COLUMN_SIGN = "sign";

        public static final String COLUMN_INFO = "info";

        /**
         * 常用字符串
         */
        public static final String[] ALL_COLUMNS = {
                _ID,
                COLUMN_ID,
                COLUMN_MESSAGE_TYPE,
                COLUMN_MEDIA_TYPE,
                COLUMN_CONTENT,
                COLUMN_IMAGE_URL,
                COLUMN_IMAGE_NAME,
                COLUMN_OWNER,
                COLUMN_SCHOOL_ID,
                COLUMN_TIME,
                COLUMN_STATE,
                COLUMN_SIGN,
                COLUMN_INFO
        };
    }
}
