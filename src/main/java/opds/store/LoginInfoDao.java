/*
 * Keeps per-library login data (username, password and main URL) in the login_info table, keyed by
 * the uuid column, using the same open check, cursor handling and exists-then-update-or-insert
 * upsert as LibraryDao. A static instance made by getInstance lets callers share one connection,
 * though the public constructor can still open more. Column names are written as string literals
 * that have to match OpdsDbContract.LoginInfoTable. On a closed database writes and lookups return
 * false, null or 0, while getAllLogins returns null instead of a list.
 */
package opds.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LoginInfoDao {

    public SQLiteDatabase database;
    public OpdsDbHelper dbHelper;

    /**
     * Set lazily by getInstance; close() does not clear it, so a later getInstance returns the
     * same, now closed, object.
     */
    public static LoginInfoDao instance;

    public LoginInfoDao(Context context) {
        // The application context is kept, so a long-lived static instance holds no reference to
        // the caller's own context.
        dbHelper = new OpdsDbHelper(context.getApplicationContext());
        try {
            database = dbHelper.openDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call only; the context passed on later calls is ignored.
     */
    public static LoginInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new LoginInfoDao(context);
        }
        return instance;
    }

    public void close() {
        if (!database.isOpen()) {
            return;
        }
        // Closes the connection for every holder of the shared instance; afterwards each method
        // takes its not-open return.
        dbHelper.close();
    }

    public boolean insertLogin(OpdsLoginInfo loginInfo) {
        if (!database.isOpen()) {
            return false;
        }
        ContentValues cv = new ContentValues();
        // These literal keys must equal the LoginInfoTable column names; renaming a column means
        // changing them here and in every query below.
        cv.put("username", loginInfo.getUsername());
        cv.put("password", loginInfo.getPassword());
        cv.put("main", loginInfo.getMainUrl());
        cv.put("uuid", loginInfo.getUuid());

        long rowId;
        if (database instanceof SQLiteDatabase) {
            // insert gives -1 on failure and rowids start at 1, so rowId > 0 means the row was
            // stored.
            rowId = NBSSQLiteInstrumentation.insert(database, OpdsDbContract.LoginInfoTable.TABLE_NAME, null, cv);
        } else {
            rowId = database.insert(OpdsDbContract.LoginInfoTable.TABLE_NAME, null, cv);
        }
        return rowId > 0;
    }

    public boolean updateLogin(OpdsLoginInfo loginInfo) {
        if (!database.isOpen()) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("username", loginInfo.getUsername());
        cv.put("password", loginInfo.getPassword());
        cv.put("main", loginInfo.getMainUrl());

        // uuid is not rewritten; it only selects the rows, and String.valueOf turns a null uuid
        // into the text "null".
        String whereClause = "uuid = ?";
        String[] whereArgs = {String.valueOf(loginInfo.getUuid())};

        int ret;
        if (database instanceof SQLiteDatabase) {
            ret = NBSSQLiteInstrumentation.update(database, OpdsDbContract.LoginInfoTable.TABLE_NAME, cv, whereClause, whereArgs);
        } else {
            ret = database.update(OpdsDbContract.LoginInfoTable.TABLE_NAME, cv, whereClause, whereArgs);
        }
        return ret > 0;
    }

    public boolean deleteLogin(String uuid) {
        if (!database.isOpen()) {
            return false;
        }

        // Deletes every row with this uuid and reports whether any matched.
        String whereClause = "uuid = ?";
        String[] whereArgs = {String.valueOf(uuid)};

        int ret;
        if (database instanceof SQLiteDatabase) {
            ret = NBSSQLiteInstrumentation.delete(database, OpdsDbContract.LoginInfoTable.TABLE_NAME, whereClause, whereArgs);
        } else {
            ret = database.delete(OpdsDbContract.LoginInfoTable.TABLE_NAME, whereClause, whereArgs);
        }
        return ret > 0;
    }

    public boolean deleteAll() {
        if (!database.isOpen()) {
            return false;
        }

        int ret;
        if (database instanceof SQLiteDatabase) {
            // Zero rows deleted counts as failure, so an empty table returns false.
            ret = NBSSQLiteInstrumentation.delete(database, OpdsDbContract.LoginInfoTable.TABLE_NAME, null, null);
        } else {
            ret = database.delete(OpdsDbContract.LoginInfoTable.TABLE_NAME, null, null);
        }
        return ret > 0;
    }

    public boolean exists(String uuid) {
        if (!database.isOpen()) {
            return false;
        }

        String selection = "uuid = ?";
        String selectionArgs[] = {String.valueOf(uuid)};

        Cursor c;
        if (database instanceof SQLiteDatabase) {
            c = NBSSQLiteInstrumentation.query(database, OpdsDbContract.LoginInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        } else {
            c = database.query(OpdsDbContract.LoginInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        }
        if (c == null) {
            return false;
        }
        // Any number of matching rows, duplicates included, counts as present.
        int count = c.getCount();
        c.close();

        return count > 0;
    }

    public OpdsLoginInfo getLogin(String uuid) {
        if (!database.isOpen()) {
            return null;
        }

        String selection = "uuid = ?";
        String selectionArgs[] = {String.valueOf(uuid)};

        Cursor c;
        if (database instanceof SQLiteDatabase) {
            c = NBSSQLiteInstrumentation.query(database, OpdsDbContract.LoginInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        } else {
            c = database.query(OpdsDbContract.LoginInfoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        }
        if (c == null) {
            return null;
        }
        if (c.getCount() == 0) {
            c.close();
            return null;
        }
        OpdsLoginInfo info = new OpdsLoginInfo();
        // When several rows share the uuid only the first is used.
        if (c.moveToFirst()) {
            info.setUuid(c.getString(c.getColumnIndex("uuid")));
            info.setUsername(c.getString(c.getColumnIndex("username")));
            info.setPassword(c.getString(c.getColumnIndex("password")));
            info.setMainUrl(c.getString(c.getColumnIndex("main")));
        }
        c.close();
        return info;
    }

    public List<OpdsLoginInfo> getAllLogins() {
        if (!database.isOpen()) {
            // Unlike the other reads, a closed database gives null here, while a null cursor or no
            // rows give an empty list.
            return null;
        }
        List<OpdsLoginInfo> infos = new ArrayList<OpdsLoginInfo>();
        Cursor c;
        if (database instanceof SQLiteDatabase) {
            // Rows come back ordered by the uuid text, descending.
            c = NBSSQLiteInstrumentation.query(database, OpdsDbContract.LoginInfoTable.TABLE_NAME, null, null, null, null, null, " uuid desc");
        } else {
            c = database.query(OpdsDbContract.LoginInfoTable.TABLE_NAME, null, null, null, null, null, " uuid desc");
        }
        if (c == null) {
            return infos;
        }
        if (c.getCount() == 0) {
            c.close();
            return infos;
        }
        while (c.moveToNext()) {
            OpdsLoginInfo info = new OpdsLoginInfo();
            info.setUuid(c.getString(c.getColumnIndex("uuid")));
            info.setUsername(c.getString(c.getColumnIndex("username")));
            info.setPassword(c.getString(c.getColumnIndex("password")));
            info.setMainUrl(c.getString(c.getColumnIndex("main")));
            infos.add(info);
        }
        c.close();
        return infos;
    }

    /**
     * Upsert by uuid: update when exists finds a row, otherwise insert; the two steps run outside
     * any transaction.
     */
    public boolean saveLogin(OpdsLoginInfo loginInfo) {
        if (exists(loginInfo.getUuid())) {
            return updateLogin(loginInfo);
        }
        return insertLogin(loginInfo);
    }

    /**
     * Counts rows by reading the size of an unfiltered cursor; 0 on a closed database or null
     * cursor.
     */
    public int getCount() {
        if (!database.isOpen()) {
            return 0;
        }

        Cursor c;
        if (database instanceof SQLiteDatabase) {
            c = NBSSQLiteInstrumentation.query(database, OpdsDbContract.LoginInfoTable.TABLE_NAME, null, null, null, null, null, null);
        } else {
            c = database.query(OpdsDbContract.LoginInfoTable.TABLE_NAME, null, null, null, null, null, null);
        }
        if (c == null) {
            return 0;
        }
        int count = c.getCount();
        c.close();
        return count;
    }
}
