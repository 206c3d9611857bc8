/*
 * Stores the notice folder list for the signed-in account in the list_noticefolder table, using
 * the database opened through the inherited database field. Every read, write and delete adds a
 * puid condition read from AccountManager at call time, so switching accounts changes which rows
 * each method sees. Writes go through toContentValues and reads come back through folderMapper,
 * which use the same column names. save picks between updateFolder and insertFolder by first
 * calling existsById, and insertAll repeats save for each item.
 */
package notice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;
import app.database.MainDao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class NoticeFolderDao extends MainDao {

    public NoticeFolderDao(Context context) {
        super(context);
    }

    /**
     * Shared instance created lazily by getInstance; it stays null until the first call.
     */
    public static NoticeFolderDao instance;

    /**
     * Synchronized so two threads calling at once cannot each build an instance. The application
     * context is stored rather than ctx, so the singleton does not keep the caller's own context
     * alive.
     */
    public synchronized static NoticeFolderDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new NoticeFolderDao(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Removes the folder with this id for the current account only; a row with the same folderId
     * under another puid stays. Returns true whatever the number of rows matched, including none.
     */
    public boolean delete(String id) {
        final SQLiteDatabase db = database.openWritableDatabase();

        String[] args = new String[2];
        args[0] = id;
        args[1] = AccountManager.getInstance().getAccount().getPuid();
        // For a non-null db this instanceof test is always true, so the call goes to
        // NBSSQLiteInstrumentation.delete with the same table, clause and arguments. Every
        // database call below follows the same pattern.
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("list_noticefolder", "folderId =? and puid =?", args);
        } else {
            NBSSQLiteInstrumentation.delete(db, "list_noticefolder", "folderId =? and puid =?", args);
        }
        return true;
    }

    /**
     * Clears every folder row of the current account and leaves other accounts' rows in place;
     * always returns true.
     */
    public boolean deleteAll() {
        final SQLiteDatabase db = database.openWritableDatabase();
        String[] args = new String[1];
        args[0] = AccountManager.getInstance().getAccount().getPuid();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete("list_noticefolder", "puid =?", args);
        } else {
            NBSSQLiteInstrumentation.delete(db, "list_noticefolder", "puid =?", args);
        }
        return true;
    }

    /**
     * Takes the id as an int and binds its decimal string, e.g. 42 becomes "42". save relies on
     * this check before choosing update or insert, and the inherited exist helper turns the cursor
     * into the result.
     */
    public boolean existsById(int folderId) {
        final SQLiteDatabase db = database.openReadableDatabase();
        String[] args = new String[2];
        args[0] = "" + folderId;
        args[1] = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query("list_noticefolder", null, "folderId =? and puid =?", args, null, null, null);
        } else {
            c = NBSSQLiteInstrumentation.query(db, "list_noticefolder", null, "folderId =? and puid =?", args, null, null, null);
        }
        return exist(c);
    }


    /**
     * Counts the current account's folders with one count(1) query instead of loading rows;
     * returns 0 when the cursor is null or has no row.
     */
    public int countFolders() {
        final SQLiteDatabase db = database.openReadableDatabase();
        String[] args = new String[1];
        args[0] = AccountManager.getInstance().getAccount().getPuid();
        Cursor cursor = null;
        int count = 0;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery("select count(1) from list_noticefolder where puid =?", args);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, "select count(1) from list_noticefolder where puid =?", args);
        }
        // count(1) yields exactly one row, so a single moveToNext is enough to read the total from
        // column 0.
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        // The cursor is closed here because it is read directly rather than handed to a helper.
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the current account's folders with the highest folderOrder first, e.g. orders 5, 2,
     * 9 come back as 9, 5, 2, each row turned into a Folders by folderMapper.
     */
    public List<Folders> listAll() {
        final SQLiteDatabase db = database.openReadableDatabase();
        String[] args = new String[1];
        args[0] = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query("list_noticefolder", null, "puid =?", args, null, null, "folderOrder desc");
        } else {
            c = NBSSQLiteInstrumentation.query(db, "list_noticefolder", null, "puid =?", args, null, null, "folderOrder desc");
        }
        return query(c, folderMapper);
    }

    public List<Folders> searchByName(String name){
        final SQLiteDatabase db = database.openReadableDatabase();
        String[] args = new String[2];
        // The name is wrapped in % so LIKE matches it anywhere in folderName, e.g. "art" becomes
        // "%art%" and matches "Party". SQLite LIKE ignores case for ASCII letters by default.
        args[0] = "%" + name + "%";
        args[1] = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query("list_noticefolder", null, "folderName like ? " +
                    " and puid =?", args, null, null, null);
        } else {
            c = NBSSQLiteInstrumentation.query(db, "list_noticefolder", null, "folderName like ? " +
                    " and puid =?", args, null, null, null);
        }
        return query(c, folderMapper);
    }

    /**
     * Looks up one folder by id within the current account and maps it with folderMapper through
     * the inherited get helper.
     */
    public Folders findById(String id) {
        final SQLiteDatabase db = database.openReadableDatabase();
        String[] args = new String[2];
        args[0] = id;
        args[1] = AccountManager.getInstance().getAccount().getPuid();
        Cursor c;
        if (!(db instanceof SQLiteDatabase)) {
            c = db.query("list_noticefolder", null, "folderId =? and puid =?", args, null, null, null);
        } else {
            c = NBSSQLiteInstrumentation.query(db, "list_noticefolder", null, "folderId =? and puid =?", args, null, null, null);
        }
        return get(c, folderMapper);
    }

    /**
     * Builds the column map shared by insertFolder and updateFolder. puid comes from the current
     * account, not from the Folders object, so a saved folder belongs to whoever is signed in at
     * that moment. The names must match those folderMapper reads back.
     */
    public final ContentValues toContentValues(Folders o) {
        ContentValues cv = new ContentValues();
        cv.put("puid", AccountManager.getInstance().getAccount().getPuid());
        cv.put("folderId", o.getId());
        cv.put("createrPuid", o.getCreaterPuid());
        cv.put("folderTop", o.getTop());
        cv.put("folderName", o.getFolderName());
        cv.put("noticeCount", o.getNoticeCount());
        cv.put("folderOrder", o.getOrder());
        cv.put("folderUuid", o.getUuid());
        cv.put("unreadCount", o.getNoReadCount());
        cv.put("folderPid", o.getPid());
        cv.put("sendFolder", o.getSendFolder());
        return cv;
    }

    /**
     * SQLite insert returns the new row id or -1 on error, and new row ids are positive, so ret >
     * 0 means a row was added.
     */
    public boolean insertFolder(Folders o) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues cv = toContentValues(o);
        long ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.insert("list_noticefolder", null, cv);
        } else {
            ret = NBSSQLiteInstrumentation.insert(db, "list_noticefolder", null, cv);
        }
        return ret > 0;
    }

    /**
     * Rewrites every column of the row matching the folder id and current puid, folderId and puid
     * included with the values they already hold. Returns true when at least one row changed,
     * false when the folder is not stored yet.
     */
    public boolean updateFolder(Folders o) {
        SQLiteDatabase db = database.openWritableDatabase();
        ContentValues cv = toContentValues(o);
        String[] args = new String[2];
        args[0] = "" + o.getId();
        args[1] = AccountManager.getInstance().getAccount().getPuid();
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.update("list_noticefolder", cv, "folderId =? and puid =?", args);
        } else {
            ret = NBSSQLiteInstrumentation.update(db, "list_noticefolder", cv, "folderId =? and puid =?", args);
        }
        return ret > 0;
    }

    /**
     * Saves each folder through save, so known ids are updated and new ones inserted. A null or
     * empty list returns false. Any other list returns true even if some saves failed, because the
     * per-item results are ignored.
     */
    public boolean insertAll(List<Folders> lst) {
        if (lst != null && !lst.isEmpty()) {
            for (Folders o : lst) {
                save(o);
            }
            return true;
        }
        return false;
    }


    /**
     * Sets noticeCount to 0 on all of the current account's folders and leaves unreadCount and the
     * other columns unchanged. False means the account had no folder rows.
     */
    public boolean resetNoticeCount() {
        final SQLiteDatabase db = database.openWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("noticeCount", 0);
        String[] args = new String[1];
        args[0] = AccountManager.getInstance().getAccount().getPuid();
        int ret;
        if (!(db instanceof SQLiteDatabase)) {
            ret = db.update("list_noticefolder", cv, "puid =?", args);
        } else {
            ret = NBSSQLiteInstrumentation.update(db, "list_noticefolder", cv, "puid =?", args);
        }
        return ret > 0;
    }

    /**
     * Upsert by folder id: existsById decides whether updateFolder or insertFolder runs, so a
     * second call with the same folder updates instead of inserting again. A null folder is
     * ignored and returns false.
     */
    public boolean save(Folders o) {
        if (o == null) {
            return false;
        }
        if (existsById(o.getId())) {
            return updateFolder(o);
        }
        return insertFolder(o);
    }

    /**
     * Turns one cursor row back into a Folders using the column names written by toContentValues.
     * puid is not read back because every query already filters on it.
     */
    public static final RowMapper<Folders> folderMapper = new AbstractRowMapper<Folders>() {
        @Override
        public Folders mapRow(Cursor cursor) throws SQLiteException {
            Folders o = new Folders();
            o.setId(getInt(cursor, "folderId"));
            o.setCreaterPuid(getInt(cursor, "createrPuid"));
            o.setTop(getInt(cursor, "folderTop"));
            o.setFolderName(getString(cursor, "folderName"));
            o.setNoticeCount(getInt(cursor, "noticeCount"));
            o.setOrder(getInt(cursor, "folderOrder"));
            o.setUuid(getString(cursor, "folderUuid"));
            o.setNoReadCount(getInt(cursor, "unreadCount"));
            o.setPid(getInt(cursor, "folderPid"));
            o.setSendFolder(getInt(cursor, "sendFolder"));
            return o;
        }
    };
}
