/*
 * Keeps group-help records keyed by id in the ChatGroupInfo table, with one shared instance built
 * through getInstance. Unlike the chat-origin DAO there is no account column, so the id = ?
 * selection used by exist, getById, update and deleteById sees rows of every account. save probes
 * with exist and then updates or inserts. toValues and mapper write and read the same three
 * columns, so a saved record reads back with the same id, members and members_size.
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
import com.elnoren.mobile.chat.bean.ChatGroupHelp;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.ChatDao;

@NBSInstrumented
public class ChatGroupHelpDao extends ChatDao {
    /**
     * Filled lazily by getInstance; public and non-final, so whatever is stored here is what
     * getInstance keeps returning.
     */
    public static ChatGroupHelpDao instance;

    public ChatGroupHelpDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so concurrent first calls still create one instance; the application context is
     * kept rather than the caller's context.
     */
    public static synchronized ChatGroupHelpDao getInstance(Context context) {
        if (instance == null)
            instance = new ChatGroupHelpDao(context.getApplicationContext());
        return instance;
    }

    public boolean exist(String id) {
        // A null or empty id counts as absent without a query, so save inserts such a record.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = database.getReadDatabase();
        String selection = getIdSelection();
        String[] selectionArgs = new String[]{id};
        // db is typed SQLiteDatabase, so any non-null handle goes through the instrumentation
        // wrapper; the cursor is passed to the inherited exist(Cursor).
        Cursor c = !(db instanceof SQLiteDatabase)
                ? db.query(getTableName(), null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, getTableName(), null, selection, selectionArgs, null, null, null);

        return exist(c);
    }

    public final ContentValues toValues(ChatGroupHelp info) {
        ContentValues values = new ContentValues();
        // id is written as a column value too, so an update rewrites it with the same id it
        // matched on.
        values.put("id", info.getId());
        values.put("members", info.getMembers());
        values.put("members_size", info.getMembersSize());
        return values;
    }

    /**
     * Clears the whole table and returns true even if nothing was there.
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

    public ChatGroupHelp getById(String id) {
        SQLiteDatabase db = database.getReadDatabase();
        String selection = getIdSelection();
        String[] selectionArgs = new String[]{id};
        Cursor c = !(db instanceof SQLiteDatabase)
                ? db.query(getTableName(), null, selection, selectionArgs, null, null, null)
                : NBSSQLiteInstrumentation.query(db, getTableName(), null, selection, selectionArgs, null, null, null);
        // The inherited get converts the matching row with mapper.
        return get(c, mapper);
    }

    public static final RowMapper<ChatGroupHelp> mapper = new AbstractRowMapper<ChatGroupHelp>() {
        @Override
        public ChatGroupHelp mapRow(Cursor cursor) throws SQLiteException {
            ChatGroupHelp info = new ChatGroupHelp();
            info.setId(getString(cursor, "id"));
            info.setMembers(getString(cursor, "members"));
            // members_size is stored and read as its own int column; nothing here derives it from
            // the members string.
            info.setMembersSize(getInt(cursor, "members_size"));

            return info;
        }
    };

    public final String getTableName() {
        // Every query in this class targets ChatGroupInfo, not a table named after the class.
        return "ChatGroupInfo";
    }

    public final String getIdSelection() {
        // The id is always bound as an argument, never spliced into the SQL text.
        return "id = ?";
    }

    public boolean insert(ChatGroupHelp info) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toValues(info);
            long rows = !(db instanceof SQLiteDatabase)
                    ? db.insert(getTableName(), null, values)
                    : NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);

            // A positive row id means the insert succeeded; -1 signals failure.
            return rows > 0;
        }
    }

    public boolean save(ChatGroupHelp info) {
        // An id already present is overwritten by update instead of inserting a duplicate.
        if (exist(info.getId())) {
            return update(info);
        } else {
            return insert(info);
        }
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = database.getWriteDatabase();
        String where = getIdSelection();
        String[] whereArgs = new String[]{id};
        int count = !(db instanceof SQLiteDatabase)
                ? db.delete(getTableName(), where, whereArgs)
                : NBSSQLiteInstrumentation.delete(db, getTableName(), where, whereArgs);

        // True only if at least one row with this id was removed.
        return count > 0;
    }

    public boolean update(ChatGroupHelp info) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toValues(info);
            int count;
            String where = getIdSelection();
            String[] whereArgs = new String[]{info.getId()};
            count = !(db instanceof SQLiteDatabase)
                    ? db.update(getTableName(), values, where, whereArgs)
                    : NBSSQLiteInstrumentation.update(db, getTableName(), values, where, whereArgs);
            // Zero means no row with this id existed when the update ran.
            if (count > 0)
                return true;
            else
                return false;
        }
    }
}
