/*
 * Stores conversation folders in the ConversationFolder table. Each row is one folder id for one
 * signed-in user. Writes build rows through toContentValues, which stamps the current account's
 * uid, and reads turn cursor rows back into ConversationFolder beans through folderMapper. Most
 * lookups and changes are scoped to that uid, either through idWhereClause or a bound uid
 * argument. save picks update or insert by calling exist first, and replaceAll swaps the user's
 * whole folder set inside one transaction. Most writers lock on the shared singleton instance, so
 * callers should obtain it through getInstance.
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
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.database.ConversationDao;

import java.util.List;

@NBSInstrumented
public class ConversationFolderDao extends ConversationDao {
    public static ConversationFolderDao instance;
    /**
     * Reads back the seven columns that toContentValues writes. The uid column is stored but not
     * mapped, so the column keys here and in toContentValues must stay in step.
     */
    public static final RowMapper<ConversationFolder> folderMapper = new AbstractRowMapper<ConversationFolder>() {
        @Override
        public ConversationFolder mapRow(Cursor cursor) throws SQLiteException {
            ConversationFolder folder = new ConversationFolder();
            folder.setId(getString(cursor, "id"));
            folder.setName(getString(cursor, "name"));
            folder.setCreateTime(getLong(cursor, "create_time"));
            folder.setUpdateTime(getLong(cursor, "update_time"));
            folder.setPid(getString(cursor, "pid"));
            folder.setLevel(getInt(cursor, "level"));
            folder.setIgnored(getInt(cursor, "ignored"));
            return folder;
        }
    };

    public ConversationFolderDao(Context context) {
        super(context);
    }

    /**
     * Lazily builds one shared instance from the application context. The static lock ensures that
     * concurrent first calls create only one instance.
     */
    public synchronized static ConversationFolderDao getInstance(Context context) {
        if (instance == null)
            instance = new ConversationFolderDao(context.getApplicationContext());
        return instance;
    }

    public boolean exist(String id) {
        // A null or empty id returns false without querying. Otherwise a row must match both the
        // id and the current uid.
        if (TextUtils.isEmpty(id)) return false;
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, idWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }

    public final String getTableName() {
        return "ConversationFolder";
    }

    // The current user's uid is appended to the clause as a literal
    public final String idWhereClause() {
        // For uid 42 this yields "id = ? and uid = 42", so callers bind only the id as the single
        // argument.
        return "id = ? and uid = " + AccountManager.getInstance().getAccount().getUid();
    }

    public final ContentValues toContentValues(ConversationFolder conversationFolder) {
        ContentValues values = new ContentValues();
        values.put("id", conversationFolder.getId());
        values.put("name", conversationFolder.getName());
        values.put("create_time", conversationFolder.getCreateTime());
        values.put("update_time", conversationFolder.getUpdateTime());
        values.put("pid", conversationFolder.getPid());
        values.put("level", conversationFolder.getLevel());
        values.put("ignored", conversationFolder.getIgnored());
        // Every written row is tagged with the uid of the account signed in at call time, not with
        // any owner carried by the bean.
        String uid = AccountManager.getInstance().getAccount().getUid();
        values.put("uid", uid);
        return values;
    }

    public boolean deleteAllExceptRoot() {
    	synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		// Matches rows of every uid and keeps only the row whose id is ROOT_SYSTEM_MSG. The
    		// method returns true no matter how many rows were removed.
    		NBSSQLiteInstrumentation.delete(db, getTableName(), "id!=?", new String[]{"ROOT_SYSTEM_MSG"});
    		return true;
		}
    }

    public boolean existsByName(String name) {
        if (TextUtils.isEmpty(name)) return false;
        SQLiteDatabase db = database.getReadDatabase();
        String uid = AccountManager.getInstance().getAccount().getUid();
        // Unlike idWhereClause, this binds the uid as a second argument.
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, "name = ? and uid = ?", new String[]{name, uid}, null, null, null);
        return exist(cursor);
    }

    public List<ConversationFolder> getAll() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        SQLiteDatabase db = database.getReadDatabase();
        // Rows with a NULL uid are returned as well, so ownerless folders appear for every
        // account.
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "ConversationFolder", null, "uid = ? or uid is NULL", new String[]{uid},
                null, null, null);
        return query(cursor, folderMapper);
    }

    public ConversationFolder getById(String id) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "ConversationFolder", null, idWhereClause(), new String[]{id}, null, null, null);
        return get(cursor, folderMapper);
    }

    public boolean insert(ConversationFolder conversationFolder) {
        synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		ContentValues values = toContentValues(conversationFolder);
    		// SQLite insert returns the new row ID, or -1 on failure, so any positive value counts
    		// as success.
    		return NBSSQLiteInstrumentation.insert(db, "ConversationFolder", null, values) > 0;
    	}
    }

    public boolean save(ConversationFolder conversationFolder) {
        // The existence check uses the id and the current uid: a match updates that row, and
        // otherwise a new row is inserted.
        if (exist(conversationFolder.getId())) {
            return update(conversationFolder);
        } else {
            return insert(conversationFolder);
        }
    }

    public boolean deleteById(String id) {
        SQLiteDatabase db = database.getWriteDatabase();
        int count = NBSSQLiteInstrumentation.delete(db, "ConversationFolder", idWhereClause(), new String[]{id});
        return count > 0;
    }

    public boolean update(ConversationFolder conversationFolder) {
        synchronized (this) {
    		SQLiteDatabase db = database.getWriteDatabase();
    		ContentValues values = toContentValues(conversationFolder);
    		// The count is the number of rows changed; zero means no row with this id exists for
    		// the current uid.
    		int count = NBSSQLiteInstrumentation.update(db, "ConversationFolder", values, idWhereClause(), new String[]{conversationFolder.getId()});
    		return count > 0;
    	}
    }

    public boolean replaceAll(List<ConversationFolder> conversationFolderList) {
        if (conversationFolderList == null) {
            return false;
        }
        boolean success = false;
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            db.beginTransaction();
            // Clears the same set that getAll reads (the current user's rows plus ownerless rows)
            // before inserting, so the list fully replaces it.
            NBSSQLiteInstrumentation.delete(db, "ConversationFolder", "uid =? or uid is NULL", new String[]{AccountManager.getInstance().getAccount().getUid()});
            success = true;
            for (ConversationFolder conversationFolder : conversationFolderList) {
                ContentValues values = toContentValues(conversationFolder);
                if (NBSSQLiteInstrumentation.insert(db, "ConversationFolder", null, values) <= 0) {
                    success = false;
                    break;
                }
            }
            // Example: with three folders where the second insert returns -1, the loop stops and
            // the transaction is not marked successful. endTransaction then rolls back both the
            // delete and the first insert, leaving the old folders in place. An empty list commits
            // the delete and returns true.
            if (success) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
        return success;
    }
}
