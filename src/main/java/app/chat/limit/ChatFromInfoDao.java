/*
 * Stores one chat-origin record per uid in the ChatFromInfo table, with each row tagged with the
 * puid of the account signed in when it was written. Lookups by uid, updates and per-uid deletes
 * all go through getUidSelection, so they only see rows of the current account, while deleteAll
 * clears every account's rows. save runs exist first and then calls update or insert, and toValues
 * and mapper convert between ChatFromInfo and column values. getInstance builds a single shared
 * instance from the application context and keeps it in a static field.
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
import com.elnoren.mobile.chat.bean.ChatFromInfo;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.ChatDao;

@NBSInstrumented
public class ChatFromInfoDao extends ChatDao {
    /**
     * Filled lazily by getInstance; it is public and non-final, so whatever is stored here is what
     * getInstance keeps returning.
     */
    public static ChatFromInfoDao instance;

    public ChatFromInfoDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads calling at once still build only one instance; the application
     * context is kept instead of the caller's, so a short-lived context passed in is not retained.
     */
    public static synchronized ChatFromInfoDao getInstance(Context context) {
        if (instance == null)
            instance = new ChatFromInfoDao(context.getApplicationContext());
        return instance;
    }

    public boolean exist(String uid) {
        // A null or empty uid counts as absent without querying, so save sends such a record to
        // insert.
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        SQLiteDatabase db = database.getReadDatabase();
        String selection = getUidSelection();
        String[] selectionArgs = new String[]{uid};
        // db is typed SQLiteDatabase, so any non-null handle takes the instrumentation wrapper's
        // query; the cursor goes to the inherited exist(Cursor) helper.
        Cursor c = !(db instanceof SQLiteDatabase)
                ? db.query(getTableName(), null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, getTableName(), null, selection, selectionArgs, null, null, null);

        return exist(c);
    }

    public final ContentValues toValues(ChatFromInfo info) {
        ContentValues values = new ContentValues();
        // The owner column comes from the account signed in at write time and matches the mypuid
        // filter in getUidSelection, so a record saved under one account is not found by lookups
        // under another.
        values.put("mypuid", AccountManager.getInstance().getAccount().getPuid());
        values.put("uid", info.getUid());
        values.put("puid", info.getPuid());
        values.put("type", info.getType());
        values.put("data_info", info.getDataInfo());
        return values;
    }

    /**
     * No where clause, so rows of every account are removed; it reports true whatever the row
     * count.
     */
    public boolean deleteAll() {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                db.delete(getTableName(), null, null);
            } else {
                NBSSQLiteInstrumentation.delete(db, getTableName(), null, null);
            }

            return true;
        }
    }

    public ChatFromInfo getByUid(String uid) {
        SQLiteDatabase db = database.getReadDatabase();
        String selection = getUidSelection();
        String[] selectionArgs = new String[]{uid};
        Cursor c = !(db instanceof SQLiteDatabase)
                ? db.query(getTableName(), null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, getTableName(), null, selection, selectionArgs, null, null, null);
        // Any number of rows can match this selection; which result comes back from them is
        // decided by the inherited get helper using mapper.
        return get(c, mapper);
    }

    /**
     * Reads back every column toValues writes except mypuid, so a mapped ChatFromInfo carries no
     * owner.
     */
    public static final RowMapper<ChatFromInfo> mapper = new AbstractRowMapper<ChatFromInfo>() {
        @Override
        public ChatFromInfo mapRow(Cursor cursor) throws SQLiteException {
            ChatFromInfo info = new ChatFromInfo();
            info.setPuid(getString(cursor, "puid"));
            info.setUid(getString(cursor, "uid"));
            info.setType(getInt(cursor, "type"));
            info.setDataInfo(getString(cursor, "data_info"));

            return info;
        }
    };

    public final String getTableName() {
        return "ChatFromInfo";
    }

    public final String getUidSelection() {
        // uid is bound as the ? argument while the puid is spliced into the text inside quotes;
        // for puid 7 the clause becomes uid = ? and mypuid='7'.
        return "uid = ? and mypuid='" + AccountManager.getInstance().getAccount().getPuid() + "'";
    }

    public boolean insert(ChatFromInfo info) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toValues(info);
            long rows = !(db instanceof SQLiteDatabase)
                    ? db.insert(getTableName(), null, values)
                    : NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);

            // insert yields the new row id, or -1 on failure, so any positive id counts as
            // success.
            return rows > 0;
        }
    }

    public boolean save(ChatFromInfo info) {
        // The existence check and the write run as two separate calls; a uid already stored for
        // this account is rewritten in place rather than duplicated.
        if (exist(info.getUid())) {
            return update(info);
        } else {
            return insert(info);
        }
    }

    public boolean deleteByUid(String uid) {
        SQLiteDatabase db = database.getWriteDatabase();
        String where = getUidSelection();
        String[] whereArgs = new String[]{uid};
        int count = !(db instanceof SQLiteDatabase)
                ? db.delete(getTableName(), where, whereArgs)
                : NBSSQLiteInstrumentation.delete(db, getTableName(), where, whereArgs);

        // True only if at least one row of the current account with this uid was removed.
        return count > 0;
    }

    public boolean update(ChatFromInfo info) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toValues(info);
            int count;
            String where = getUidSelection();
            String[] whereArgs = new String[]{info.getUid()};
            count = !(db instanceof SQLiteDatabase)
                    ? db.update(getTableName(), values, where, whereArgs)
                    : NBSSQLiteInstrumentation.update(db, getTableName(), values, where, whereArgs);
            // Zero means no row matched this uid under the current account, for example when it
            // was deleted after save's exist check.
            if (count > 0)
                return true;
            else
                return false;
        }
    }
}
