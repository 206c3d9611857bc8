/*
 * Persists conversation entries in the ConversationItem table, where each entry is keyed by its id
 * and type together with the current account's uid. toContentValues stamps the signed-in uid on
 * every written row, and itemMapper turns rows back into beans. idTypeWhereClause supplies the
 * id-and-type match used by lookups, updates and deletes. save and saveAll choose insert or update
 * by first checking for an existing row, and saveAll does this inside one transaction. Bulk
 * deletes filter on folderId, and some also filter on status. Writers lock on the shared singleton
 * instance.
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
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.ConversationDao;

import java.util.List;

@NBSInstrumented
public class ConversationItemDao extends ConversationDao {
    public static ConversationItemDao instance;
    /**
     * Maps seven columns onto a bean. uid is stored but not read back, so these keys must match
     * those in toContentValues.
     */
    public static final RowMapper<ConversationItem> itemMapper = new AbstractRowMapper<ConversationItem>() {
        @Override
        public ConversationItem mapRow(Cursor cursor) throws SQLiteException {
            ConversationItem item = new ConversationItem();
            item.setId(getString(cursor, "id"));
            item.setType(getInt(cursor, "type"));
            item.setUpdateTime(getLong(cursor, "update_time"));
            item.setInsertTime(getLong(cursor, "insert_time"));
            item.setFolderId(getString(cursor, "folderId"));
            item.setStatus(getInt(cursor, "status"));
            item.setIsDelConversation(getInt(cursor, "isDelConversation"));
            return item;
        }
    };

    public ConversationItemDao(Context context) {
        super(context);
    }

    /**
     * Lazily builds one shared instance from the application context, guarded by the class lock.
     */
    public synchronized static ConversationItemDao getInstance(Context context) {
        if (instance == null)
            instance = new ConversationItemDao(context.getApplicationContext());
        return instance;
    }

    public final String getTableName() {
        return "ConversationItem";
    }

    // The current user's uid is appended to the clause as a literal
    public final String idTypeWhereClause() {
        // For uid 42 this is "id = ? and type = ? and uid = 42", so callers bind two arguments:
        // the id and the type as text.
        return "id = ? and type = ? and uid = " + AccountManager.getInstance().getAccount().getUid();
    }

    public final ContentValues toContentValues(ConversationItem conversationItem) {
        ContentValues values = new ContentValues();
        values.put("id", conversationItem.getId());
        values.put("type", conversationItem.getType());
        values.put("update_time", conversationItem.getUpdateTime());
        values.put("insert_time", conversationItem.getInsertTime());
        values.put("folderId", conversationItem.getFolderId());
        values.put("status", conversationItem.getStatus());
        values.put("isDelConversation", conversationItem.getIsDelConversation());
        String uid = AccountManager.getInstance().getAccount().getUid();
        values.put("uid", uid);
        return values;
    }

    public boolean deleteAllExceptSystemFolders() {
    	synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		// Affects rows of every uid and keeps only entries in the two named folders. Rows with
    		// a NULL folderId fail != in SQL, so they are kept too. The method always returns
    		// true.
    		NBSSQLiteInstrumentation.delete(db, getTableName(), "folderId!=? and folderId!=?", new String[]{"ROOT_SYSTEM_MSG", "SYSTEM_MSG_FOLDER"});
    		return true;
    	}
    }

    public boolean existsByIdAndType(String id, int type) {
        // A null or empty id returns false before any query runs.
        if (TextUtils.isEmpty(id)) return false;
        SQLiteDatabase db = database.getReadDatabase();
        // The int type is bound as its decimal string; for example, type 2 becomes "2".
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, idTypeWhereClause(), new String[]{id, "" + type}, null, null, null);
        return exist(cursor);
    }

    public List<ConversationItem> getAll() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        SQLiteDatabase db = database.getReadDatabase();
        // Unlike getAll for folders, this does not return rows with a NULL uid.
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "ConversationItem", null, "uid = ?", new String[]{uid},
                null, null, null);
        return query(cursor, itemMapper);
    }

    public ConversationItem getByIdAndType(String id, int type) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "ConversationItem", null, idTypeWhereClause(), new String[]{id, "" + type}, null, null, null);
        return get(cursor, itemMapper);
    }

    public boolean insert(ConversationItem conversationItem) {
        synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		ContentValues values = toContentValues(conversationItem);
    		return NBSSQLiteInstrumentation.insert(db, "ConversationItem", null, values) > 0;
    	}
    }

    public boolean save(ConversationItem conversationItem) {
        // Existence is judged on id, type and current uid, so the same id with a different type is
        // a separate row.
        if (existsByIdAndType(conversationItem.getId(), conversationItem.getType())) {
            return update(conversationItem);
        } else {
            return insert(conversationItem);
        }
    }

    public boolean deleteByIdAndType(String id, int type) {
        synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		int count = NBSSQLiteInstrumentation.delete(db, "ConversationItem", idTypeWhereClause(), new String[]{id, "" + type});
    		return count > 0;
    	}
    }

    public boolean deleteReadInFolders() {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            String uid = AccountManager.getInstance().getAccount().getUid();
            // Deletes the current user's status-1 rows that have a non-null folderId other than
            // "0". Returns true only if at least one row was removed.
            int count = NBSSQLiteInstrumentation.delete(db, "ConversationItem", "folderId != ? and folderId is not null and status =1 and uid = ?", new String[]{"0", uid});
            return count > 0;
        }
    }

    public boolean deleteReadOutsideFolders() {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            String uid = AccountManager.getInstance().getAccount().getUid();
            // The counterpart of deleteReadInFolders for the same uid and status: it deletes rows
            // whose folderId is "0" or NULL. The parentheses stop the "or" from overriding the
            // "and" conditions.
            int count = NBSSQLiteInstrumentation.delete(db, "ConversationItem", "(folderId = ? or folderId is null) and status = 1 and uid = ?", new String[]{"0", uid});
            return count > 0;
        }
    }

    public boolean deleteByFolderId(String folderId) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            String uid = AccountManager.getInstance().getAccount().getUid();
            // Removes every entry of the current user that is filed under the given folder id.
            int count = NBSSQLiteInstrumentation.delete(db, "ConversationItem", "folderId = ? and uid = ?", new String[]{folderId, uid});
            return count > 0;
        }
    }

    public boolean update(ConversationItem conversationItem) {
    	synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		ContentValues values = toContentValues(conversationItem);
    		// The key arguments come from the bean itself, so update cannot change an entry's id
    		// or type. The whole row, including uid, is rewritten.
    		int count = NBSSQLiteInstrumentation.update(db, "ConversationItem", values, idTypeWhereClause(), new String[]{conversationItem.getId(), "" + conversationItem.getType()});
    		return count > 0;
    	}
    }

    /**
     * Upserts each item inside one transaction; the first failed insert or update rolls back all
     * of them. A null list throws, and its transaction is rolled back.
     */
    public boolean saveAll(List<ConversationItem> conversationItemList) {
    	synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		boolean success = false;
    		db.beginTransaction();
    		try {
    		success = true;
    		for (ConversationItem item : conversationItemList) {
    			ContentValues values = toContentValues(item);
    			// Each item is looked up by id, type and current uid to choose between insert and
    			// update.
    			ConversationItem dbItem = getByIdAndType(item.getId(), item.getType());
    			if (dbItem == null) {
    				if (NBSSQLiteInstrumentation.insert(db, "ConversationItem", null, values) <= 0) {
    					success = false;
    					break;
    				}
    			} else {
    				if (NBSSQLiteInstrumentation.update(db, "ConversationItem", values, idTypeWhereClause(), new String[]{item.getId(), "" + item.getType()}) <= 0) {
    					success = false;
    					break;
    				}
    			}
    		}
    		// Example: with two items where updating the second changes no rows, success becomes
    		// false and the loop stops. endTransaction then also undoes the first item's write. An
    		// empty list commits nothing and returns true.
    		if (success) {
    			db.setTransactionSuccessful();
    		}
    		} finally {
    			db.endTransaction();
    		}
    		return success;
    	}
    }

    public boolean updateStatus(String id, int type, int status) {
    	synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		ContentValues values = new ContentValues();
    		// Only the status column is written, so the other fields and the stored uid stay as
    		// they are. True means a row matching id, type and current uid was changed.
    		values.put("status", status);
    		int count = NBSSQLiteInstrumentation.update(db, "ConversationItem", values, idTypeWhereClause(), new String[]{id, "" + type});
    		return count > 0;
    	}
    }

}
