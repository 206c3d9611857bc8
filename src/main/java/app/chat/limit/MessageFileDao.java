/*
 * Keeps per-message file records in the MessageFileInfo table and tracks them for sync using the
 * status and sync integers. Records enter through saveMessage, which updates or inserts by msg_id;
 * markDeleted flags a row with status 3 instead of removing it. listUnsynced collects rows with
 * status 1 or 3 whose sync is not 1. After an upload, handleSyncResult either settles those rows
 * or, on failure, resets their sync flag. Listing and search hide status 3 rows and sort by
 * top_time before send_time.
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
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

import app.database.ChatDao;

@NBSInstrumented
public class MessageFileDao extends ChatDao {
    /**
     * One shared instance per process, created lazily by getInstance with the application context.
     */
    public static MessageFileDao instance;

    public synchronized static MessageFileDao getInstance(Context context) {
        if(instance == null) {
            instance = new MessageFileDao(context.getApplicationContext());
        }
        return instance;
    }

    public MessageFileDao(Context context) {
        super(context);
    }

    /**
     * Every query and write below uses this one table; it is not split per account or per
     * conversation.
     */
    public final String getTableName() {
        return "MessageFileInfo";
    }

    /**
     * Reads the same ten columns that toContentValues writes, with attach going into attachStr. A
     * new column needs changes in both places.
     */
    public static final RowMapper<MessageFileInfo> rowMapper = new AbstractRowMapper<MessageFileInfo>() {
        @Override
        public MessageFileInfo mapRow(Cursor cursor) throws SQLiteException {
            MessageFileInfo vo = new MessageFileInfo();
            vo.setConversationId(getString(cursor, "conversation_id"));
            vo.setMsgId(getString(cursor, "msg_id"));
            vo.setAttachStr(getString(cursor, "attach"));
            vo.setName(getString(cursor, "name"));
            vo.setTuid(getString(cursor, "tuid"));

            vo.setSend_time(getLong(cursor, "send_time"));
            vo.setTitle(getString(cursor, "title"));
            vo.setStatus(getInt(cursor, "status"));
            vo.setSync(getInt(cursor, "sync"));
            vo.setTopTime(getLong(cursor, "top_time"));
            return vo;
        }
    };

    /**
     * Yields "msg_id = ?" bound to one msg_id; exist, updateMessage, findByMsgId and deleteByMsgId
     * share it.
     */
    public final String getMsgIdWhereClause() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("msg_id").append(" = ?");
        return whereClause.toString();
    }

    /**
     * An empty or null msgId returns false without querying; otherwise the inherited exist(cursor)
     * decides from the result.
     */
    public boolean exist(String msgId) {
        if(TextUtils.isEmpty(msgId)) return false;
        SQLiteDatabase h = database.getReadDatabase();
        String table = getTableName();
        String where = getMsgIdWhereClause();
        String[] whereValues = new String[]{msgId};
        Cursor cursor;
        if (h instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(h, table, null, where, whereValues, null, null, null);
        } else {
            cursor = h.query(table, null, where, whereValues, null, null, null);
        }
        return exist(cursor);
    }

    public final ContentValues toContentValues(MessageFileInfo param) {
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", param.getConversationId());
        cv.put("msg_id", param.getMsgId());
        cv.put("name", param.getName());
        cv.put("attach", param.getAttachStr());
        cv.put("title", param.getTitle());
        cv.put("tuid", param.getTuid());
        cv.put("send_time", param.getSend_time());
        cv.put("top_time", param.getTopTime());
        cv.put("status", param.getStatus());
        cv.put("sync", param.getSync());
        return cv;
    }

    /**
     * Both insertMessage and updateMessage lock the instance, so the two never run at the same
     * time on it. A row id above 0 counts as success.
     */
    public boolean insertMessage(MessageFileInfo messageInfo) {
        synchronized (this) {
            SQLiteDatabase h = database.getWriteDatabase();
            ContentValues cv = toContentValues(messageInfo);
            long rn;
            if(h instanceof SQLiteDatabase) {
                rn = NBSSQLiteInstrumentation.insert(h, getTableName(), null, cv);
            } else {
                rn = h.insert(getTableName(), null, cv);
            }
            return rn > 0;
        }
    }

    /**
     * Rewrites every column of the rows matching the message's msg_id, and returns false when no
     * row matches.
     */
    public boolean updateMessage(MessageFileInfo message) {
        synchronized (this) {
            SQLiteDatabase h = database.getWriteDatabase();
            ContentValues cv = toContentValues(message);
            String table = getTableName();
            String where = getMsgIdWhereClause();
            String[] whereValues = new String[]{message.getMsgId()};
            int rn;
            if(h instanceof SQLiteDatabase) {
                rn = NBSSQLiteInstrumentation.update(h, table, cv, where, whereValues);
            } else {
                rn = h.update(table, cv, where, whereValues);
            }
            return rn > 0;
        }
    }

    /**
     * An empty or null list returns false, and a failed sync only resets sync to 0 for every
     * listed row. On success each item is handled by its in-memory status, not the stored one:
     * status 1 becomes status 0 with sync 0, status 3 is deleted for good, and other statuses are
     * skipped. Everything runs in one transaction, and the result is true even if no row changed.
     */
    public boolean handleSyncResult(boolean success, List<MessageFileInfo> list) {
        if (list == null || list.isEmpty()) return false;
        if (!success) {
            return updateSyncStatus(list, 0);
        } else {
            SQLiteDatabase db = database.getWriteDatabase();
            db.beginTransaction();

            for (int i = 0; i < list.size(); ++i) {
                MessageFileInfo info = list.get(i);
                // Example: for items A with status 1, B with status 3 and C with status 0, A is
                // updated to 0/0, B is deleted and C is untouched.
                if (info.getStatus() == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("status", 0);
                    cv.put("sync", 0);
                    String whereClause = "msg_id=?";
                    String[] whereArgs = {info.getMsgId()};
                    NBSSQLiteInstrumentation.update(db, getTableName(), cv, whereClause, whereArgs);
                } else if (info.getStatus() == 3) {
                    String whereClause = "msg_id=?";
                    String[] whereArgs = {info.getMsgId()};
                    NBSSQLiteInstrumentation.delete(db, getTableName(), whereClause, whereArgs);
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        }
    }

    /**
     * Sets sync to syncstatus for each listed msg_id in one transaction and adds up the changed
     * rows. Example: three ids of which two exist give 2 and true, while none existing gives
     * false. endTransaction in the finally block rolls back if an update throws.
     */
    public boolean updateSyncStatus(List<MessageFileInfo> list, int syncstatus) {
        if (list == null || list.isEmpty()) return false;
        SQLiteDatabase h = database.getWriteDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sync", syncstatus);
        int rn = 0;
        String table = getTableName();
        String where = "msg_id=?";
        h.beginTransaction();
        try {
            for (int i = 0; i < list.size(); ++i) {
                String[] arr = new String[]{list.get(i).getMsgId()};
                if (h instanceof SQLiteDatabase) {
                    rn += NBSSQLiteInstrumentation.update(h, table, cv, where, arr);
                } else {
                    rn += h.update(table, cv, where, arr);
                }
            }
            h.setTransactionSuccessful();
        } finally {
            h.endTransaction();
        }
        return rn > 0;
    }

    // 所有未同步的文件
    public List<MessageFileInfo> listUnsynced() {
        SQLiteDatabase h = database.getReadDatabase();
        // Rows whose sync is null also drop out, since null != 1 is not true in SQL;
        // clearSyncFlags turns such nulls into 0.
        String selection = "(status=? or status=?) and sync!=?";
        String[] args = new String[]{
                "1"
                , "3"
                , "1"
        };

        Cursor cursor;
        if (h instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(h, getTableName(), null, selection, args, null, null, null);
        } else {
            cursor = h.query(getTableName(), null, selection, args, null, null, null);
        }
        return query(cursor, rowMapper);
    }

    /**
     * 清除同步状态
     */
    public void clearSyncFlags() {
        // Setting sync to 0 makes rows with status 1 or 3 visible to listUnsynced again.
        SQLiteDatabase h = database.getWriteDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sync", 0);
        // The null test matters, because sync=1 alone would skip rows whose sync was never set.
        String whereClause = "sync=? or sync is null";
        String[] whereArgs = {"1"};
        if (h instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.update(h, getTableName(), cv, whereClause, whereArgs);
        } else {
            h.update(getTableName(), cv, whereClause, whereArgs);
        }
    }


    /**
     * Hides status 3 rows and puts the largest top_time first, with ties broken by the newest
     * send_time.
     */
    public List<MessageFileInfo> listByConversation(String conversationId) {
        SQLiteDatabase h = database.getReadDatabase();
        String selection = "conversation_id=? and status!=?";
        String[] args = {
                conversationId
                , "3"
        };
        String orderBy = "top_time desc,send_time desc";

        Cursor cursor;
        if (h instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(h, getTableName(), null, selection, args, null, null, orderBy);
        } else {
            cursor = h.query(getTableName(), null, selection, args, null, null, orderBy);
        }
        return query(cursor, rowMapper);
    }

    public List<MessageFileInfo> searchByName(String conversationId, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return listByConversation(conversationId);
        }
        SQLiteDatabase h = database.getReadDatabase();
        String selection = "conversation_id=? and status!=? and name like ?";
        // Example: keyword "doc" becomes "%doc%" and matches a name such as "mydoc.pdf". A % or _
        // inside the keyword also acts as a wildcard.
        keyword = "%" + keyword + "%";
        String[] args = {
                conversationId,
                "3",
                keyword
        };
        String orderBy = "top_time desc,send_time desc";
        Cursor cursor;
        if (h instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(h, getTableName(), null, selection, args, null, null, orderBy);
        } else {
            cursor = h.query(getTableName(), null, selection, args, null, null, orderBy);
        }
        return query(cursor, rowMapper);
    }

    /**
     * Looks up by msg_id with no empty check; the inherited get reads the single result through
     * rowMapper.
     */
    public MessageFileInfo findByMsgId(String msgId) {
        SQLiteDatabase h = database.getReadDatabase();
        String where = getMsgIdWhereClause();
        String[] whereValues = {msgId};
        Cursor cursor;
        if (h instanceof SQLiteDatabase) {
            cursor = NBSSQLiteInstrumentation.query(h, getTableName(), null, where, whereValues, null, null, null);
        } else {
            cursor = h.query(getTableName(), null, where, whereValues, null, null, null);
        }
        return get(cursor, rowMapper);
    }

    /**
     * Soft delete: status 3 hides the row from listings while listUnsynced can still report it,
     * until a successful handleSyncResult removes it. Sync keeps its value.
     */
    public boolean markDeleted(String msgId) {
        SQLiteDatabase h = database.getWriteDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", 3);
        int rn;
        String table = getTableName();
        String where = "msg_id=?";
        String[] whereValues = {msgId};
        if (h instanceof SQLiteDatabase) {
            rn = NBSSQLiteInstrumentation.update(h, table, cv, where, whereValues);
        } else {
            rn = h.update(table, cv, where, whereValues);
        }
        return rn > 0;
    }

    /**
     * 强制重新添加为等待同步
     */
    public boolean reinsertAsPending(List<MessageFileInfo> list) {
        // Each item is deleted by msg_id and inserted again from its own fields with status and
        // sync both 0, all in one transaction. The passed objects are changed in place. Returns
        // true whenever the list is non-empty.
        if (list == null || list.isEmpty()) return false;
        SQLiteDatabase db = database.getWriteDatabase();
        db.beginTransaction();

        for (MessageFileInfo info : list) {
            String whereClause = "msg_id=?";
            String[] whereArgs = {info.getMsgId()};
            NBSSQLiteInstrumentation.delete(db, getTableName(), whereClause, whereArgs);
            info.setStatus(0);
            info.setSync(0);
            NBSSQLiteInstrumentation.insert(db, getTableName(), null, toContentValues(info));
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * Updates when a row with this msg_id exists, otherwise inserts. An empty msgId always leads
     * to insert, because exist returns false for it.
     */
    public boolean saveMessage(MessageFileInfo message) {
        if (exist(message.getMsgId())) {
            return updateMessage(message);
        } else {
            return insertMessage(message);
        }
    }

    /**
     * Removes the row outright, unlike markDeleted, so listUnsynced has nothing left to report for
     * it.
     */
    public boolean deleteByMsgId(String msgId) {
        SQLiteDatabase h = database.getWriteDatabase();
        int rn;
        String table = getTableName();
        String where = getMsgIdWhereClause();
        String[] whereValues = {msgId};
        if (h instanceof SQLiteDatabase) {
            rn = NBSSQLiteInstrumentation.delete(h, table, where, whereValues);
        } else {
            rn = h.delete(table, where, whereValues);
        }
        return rn > 0;
    }

    /**
     * Clears the whole table under the instance lock and always reports true.
     */
    public boolean deleteAll() {
        synchronized (this) {
            SQLiteDatabase h = database.getWriteDatabase();
            if (h instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.delete(h, getTableName(), null, null);
            } else {
                h.delete(getTableName(), null, null);
            }
            return true;
        }
    }

    /**
     * Removes only this conversation's rows with sync 0 and status 0. Rows with status 1 or 3 stay
     * and remain visible to listUnsynced. Always returns true.
     */
    public boolean deletePendingByChatId(String chatid) {
        SQLiteDatabase h = database.getWriteDatabase();
        String where = "conversation_id=? and sync=? and status=?";
        String[] whereValues = {chatid, "0", "0"};
        if (h instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(h, getTableName(), where, whereValues);
        } else {
            h.delete(getTableName(), where, whereValues);
        }
        return true;
    }

    /**
     * Deletes every row of the conversation whatever its status or sync, and returns false when
     * none matched.
     */
    public boolean deleteByConversationId(String chatid) {
        SQLiteDatabase h = database.getWriteDatabase();
        int rn;
        String table = getTableName();
        String where = "conversation_id=?";
        String[] whereValues = {chatid};
        if (h instanceof SQLiteDatabase) {
            rn = NBSSQLiteInstrumentation.delete(h, table, where, whereValues);
        } else {
            rn = h.delete(table, where, whereValues);
        }
        return rn > 0;
    }

    /**
     * Builds one placeholder per id. Example: three ids give "msg_id=? or msg_id=? or msg_id=?",
     * bound to the array in order. An empty or null array returns false.
     */
    public boolean deleteByMsgIds(String... messageIdList) {
        if (messageIdList == null || messageIdList.length == 0) return false;
        int rn = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messageIdList.length; ++i) {
            sb.append("msg_id");
            sb.append("=?");
            if (i < messageIdList.length - 1) {
                sb.append(" or ");
            }
        }
        SQLiteDatabase h = database.getWriteDatabase();
        String table = getTableName();
        String where = sb.toString();
        String[] whereValues = messageIdList;
        if (h instanceof SQLiteDatabase) {
            rn = NBSSQLiteInstrumentation.delete(h, table, where, whereValues);
        } else {
            rn = h.delete(table, where, whereValues);
        }
        return rn > 0;
    }
}
