/*
 * Caches group chat details in the GroupChatInfo table, keyed by group chat id with no per-account
 * column. chatInfoMapper and toContentValues convert between rows and GroupChatInfo beans over the
 * same four columns. save picks update or insert by calling exist. Writers lock on the singleton
 * instance returned by getInstance.
 */
package app.chat.limit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.ChatDao;

@NBSInstrumented
public class GroupChatInfoDao extends ChatDao {
    public static GroupChatInfoDao instance;
    public static final RowMapper<GroupChatInfo> chatInfoMapper = new AbstractRowMapper<GroupChatInfo>() {
        @Override
        public GroupChatInfo mapRow(Cursor cursor) throws SQLiteException {
            GroupChatInfo groupChatInfo = new GroupChatInfo();
            groupChatInfo.setGroupChatId(getString(cursor, "id"));
            groupChatInfo.setCircleId(getInt(cursor, "circle_id"));
            groupChatInfo.setCircleName(getString(cursor, "circle_name"));
            groupChatInfo.setLcGroupChatType(getString(cursor, "lc_group_chat_type"));
            return groupChatInfo;
        }
    };

    public GroupChatInfoDao(Context context) {
        super(context);
    }

    /**
     * Lazily builds one shared instance from the application context, guarded by the class lock.
     */
    public static synchronized GroupChatInfoDao getInstance(Context context) {
        if (instance == null)
            instance = new GroupChatInfoDao(context.getApplicationContext());
        return instance;
    }

    public final ContentValues toContentValues(GroupChatInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getGroupChatId());
        // circle_id is written from an int, while getByCircleId binds its argument as a string.
        values.put("circle_id", info.getCircleId());
        values.put("circle_name", info.getCircleName());
        values.put("lc_group_chat_type", info.getLcGroupChatType());
        return values;
    }

    public boolean deleteAll() {
    	synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		// A null where clause deletes every row of every chat. The method always returns true.
    		NBSSQLiteInstrumentation.delete(db, "GroupChatInfo", null, null);
    		return true;
    	}
    }

    public GroupChatInfo getByCircleId(String circleId) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "GroupChatInfo", null, "circle_id = ?", new String[]{circleId}, null, null, null);
        return get(cursor, chatInfoMapper);
    }

    public GroupChatInfo getById(String id) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "GroupChatInfo", null, "id = ?", new String[]{id}, null, null, null);
        return get(cursor, chatInfoMapper);
    }

    public boolean insert(GroupChatInfo info) {
    	synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		ContentValues values = toContentValues(info);
    		return NBSSQLiteInstrumentation.insert(db, "GroupChatInfo", null, values) > 0;
    	}
    }

    public boolean save(GroupChatInfo info) {
        // A null or empty id makes exist return false, so such a bean always goes to insert.
        if (exist(info.getGroupChatId())) {
            return update(info);
        } else {
            return insert(info);
        }
    }

    public boolean delete(String id) {
    	synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		int count = NBSSQLiteInstrumentation.delete(db, "GroupChatInfo", "id = ?", new String[]{id});
    		return count > 0;
    	}
    }

    public boolean update(GroupChatInfo info) {
    	synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		ContentValues values = toContentValues(info);
    		// The id is both written and matched, so update cannot move a row to a different id.
    		int count = NBSSQLiteInstrumentation.update(db, "GroupChatInfo", values, "id = ?", new String[]{info.getGroupChatId()});
    		return count > 0;
    	}
    }

    public boolean exist(String groupChatId) {
    	// Matches on id alone, since these rows carry no uid.
    	if (TextUtils.isEmpty(groupChatId)) return false;
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "GroupChatInfo", null, "id = ?", new String[]{groupChatId}, null, null, null);
        return exist(cursor);
    }

}
