/*
 * Declares the GroupChatInfo table schema and also takes part in upgrades. When the stored
 * database is older than version 216, the table is dropped and recreated empty; otherwise the
 * upgrade leaves it alone.
 */
package app.chat.limit;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

public class GroupChatInfoTable extends TableSchema {

	public static final String TABLE_NAME = "GroupChatInfo";

	public static final String COL_ID = "id";
	public static final String COL_CIRCLE_ID = "circle_id";
	public static final String COL_CIRCLE_NAME = "circle_name";
	public static final String COL_LC_GROUP_CHAT_TYPE = "lc_group_chat_type";

	public static final String[] COLUMNS = new String[] {
		COL_ID, COL_CIRCLE_ID, COL_CIRCLE_NAME, COL_LC_GROUP_CHAT_TYPE
	};

	public static final String[] COLUMN_TYPES = new String[] {
		" text", " integer", " text", " text"
	};

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }

    /**
     * Logs the old version first. Example: oldVersion 215 drops and recreates the table and
     * returns true, while 216 or later leaves it untouched and returns false. Dropping discards
     * every stored row.
     */
    @Override
	public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogFacade.createWriter().log("oldVersion == " + oldVersion);
		// 旧版本的表结构不兼容，直接删表重建
		if (oldVersion < 216) {
			DaoHelper.dropTable(db, getTableName());
			DaoHelper.createTable(db, this, getTableName());
			return true;
		}
		return false;
	}
}
