/*
 * Names the notification history database, its single table and its schema version, and lists the
 * table's column names for the helper and the DAO.
 */
package notice.db;

import android.provider.BaseColumns;

public class NotifyDbContract {
    public static final String dbName = "db_notify_history";
    public static final String tableName = "tb_notify_history";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each new
     * version needs a matching branch there.
     */
    public static final int dbVersion = 3;


    //消息历史
    public static final class HistoryColumns implements BaseColumns {
        public static final String tableName = NotifyDbContract.tableName;
        public static final String userId = "user_id";
        public static final String targetType = "target_type";
        public static final String id = "id";
        public static final String json = "json";
        public static final String updateTime = "update_time";
        public static final String useType = "use_type";
        public static final String notifyType = "notify_type";
        /**
         * Projection used by every query. _ID is the autoincrement row key from BaseColumns, while
         * id holds the target id the DAO binds.
         */
        public static final String[] projection = new String[]{_ID, userId, targetType, id, json, updateTime, useType, notifyType};
    }


}
