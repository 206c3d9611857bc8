/*
 * Declares the MessageFileInfo table for TableSchema: its name and ten columns from msg_id to
 * top_time, each with an SQL type at the matching index of COLUMN_TYPES.
 */
package app.chat.limit;

import com.elnoren.core.dao.TableSchema;

public class MessageFileInfoTable extends TableSchema {

    public static final String TABLE_NAME = "MessageFileInfo";

    public static final String MSG_ID_COLUMN = "msg_id";
    public static final String ATTACH_COLUMN = "attach";
    public static final String SEND_TIME_COLUMN = "send_time";
    public static final String TITLE_COLUMN = "title";
    public static final String TUID_COLUMN = "tuid";
    public static final String NAME_COLUMN = "name";
    public static final String STATUS_COLUMN = "status";
    public static final String SYNC_COLUMN = "sync";
    public static final String CONVERSATION_ID_COLUMN = "conversation_id";
    public static final String TOP_TIME_COLUMN = "top_time";

    /**
     * A new column needs its name here and its SQL type at the same index in COLUMN_TYPES; for
     * example send_time is third in both lists and is stored as integer.
     */
    public final static String[] COLUMN_NAMES = new String[]{
            MSG_ID_COLUMN, ATTACH_COLUMN, SEND_TIME_COLUMN, TITLE_COLUMN, TUID_COLUMN,
            NAME_COLUMN, STATUS_COLUMN, SYNC_COLUMN, CONVERSATION_ID_COLUMN, TOP_TIME_COLUMN
    };
    // SQL types, in the same order as COLUMN_NAMES
    public final static String[] COLUMN_TYPES = new String[]{
            " text", " text", " integer", " text", " text",
            " text", " integer", " integer", " text", " integer"
    };

    @Override
    public String[] getColumns() {
        // Returns the shared static array itself, so a write into it is seen by every user of this
        // class.
        return COLUMN_NAMES;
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
