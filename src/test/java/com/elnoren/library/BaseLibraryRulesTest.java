/*
 * Checks rules the library rests on: DatabaseManager upgrading an old main database, StringUtils2
 * conversions, and the LogcatLog line format. The database test writes a version-1 file by hand
 * and gives AccountManager an account. It then raises DatabaseManager.DEFAULT_VERSION to 2 and
 * clears the cached instance before init opens the file for the listed DAO classes. The result is
 * read back through NoticeFolderDao and raw SQL.
 */
package com.elnoren.library;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.android.log.LogcatLog;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseManager;
import notice.db.NoticeFolderDao;
import notice.db.NoticeFolderList;

import java.util.Arrays;
import java.util.List;

/** The rules the part's jobs rest on: the app's database upgrade, string and log formats. */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryRulesTest {

    /** An old install's main database opened by the app's DatabaseManager: its tables grow to the app's schemas, rows kept. */
    @Test
    public void anOldDatabaseIsUpgradedToTheAppsTablesKeepingItsRows() {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the file means the hand-built tables below are the only starting state.
        app.deleteDatabase("elnoren.db"); // the app's start made its own
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("elnoren.db"), null);
        // version 1: the notice folders before their later columns, and a note table of an older shape
        old.execSQL("CREATE TABLE list_noticefolder (_id INTEGER PRIMARY KEY AUTOINCREMENT, puid integer, folderId integer, folderName text, folderOrder integer)");
        old.execSQL("INSERT INTO list_noticefolder (puid, folderId, folderName, folderOrder) VALUES (9001, 7, 'Exams', 1)");
        // dropped_column is not among NoteDao's columns, so its absence afterwards shows the table
        // was rebuilt rather than altered.
        old.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, id text, user_id text, dropped_column text)");
        old.execSQL("INSERT INTO note (id, user_id, dropped_column) VALUES ('n-1', '9001', 'x')");
        // This writes SQLite's user_version. Opening the file later with version 2 counts as an
        // upgrade from 1.
        old.setVersion(1);
        // Closed so that DatabaseManager opens the file itself.
        old.close();

        // The account gets uid and puid 9001, the same value as the puid stored in the folder row.
        AccountManager.createInstance(app, null);
        Account account = new Account();
        account.setUid("9001");
        account.setPuid("9001");
        AccountManager.getInstance().account = account;
        // The version is raised above the file's 1, and instance2 is cleared before getInstance2
        // is called again.
        DatabaseManager.DEFAULT_VERSION = 2;
        DatabaseManager.instance2 = null;
        DatabaseManager.getInstance2(app).init("elnoren.db", new Class[]{NoticeFolderList.class, NoteDao.class});

        // the folder table gained its columns; the old row reads back, the new columns empty
        NoticeFolderDao folders = new NoticeFolderDao(app);
        Folders exams = folders.findById("7");
        assertEquals("Exams", exams.getFolderName());
        assertEquals(1, exams.getOrder());
        // The notice-count column was added by the upgrade, so the old row reads 0 there.
        assertEquals(0, exams.getNoticeCount());
        // Folder 8 was never inserted. Both lookups miss it, and the count of 1 is the
        // carried-over row alone.
        assertNull(folders.findById("8"));
        assertFalse(folders.existsById(8));
        assertEquals(1, folders.countFolders());

        // the note table (older than version 25) was built anew from NoteDao, its rows moved over
        SQLiteDatabase db = DatabaseManager.getInstance2(app).getReadDatabase();
        List<String> columns = Arrays.asList(DaoHelper.getColumnNames(db, NoteDao.TABLE_NAME));
        // Every column NoteDao declares must now exist in the rebuilt table.
        assertTrue(columns.containsAll(Arrays.asList(new NoteDao().getColumns())));
        assertFalse(columns.contains("dropped_column"));
        // The temporary table used while the rows are moved must be gone afterwards.
        assertFalse(DaoHelper.tableExists(db, NoteDao.TABLE_NAME + DaoHelper.TEMP_SUFFIX));
        // The row's user_id survived the rebuild. The cursor is closed once it has been read.
        Cursor c = db.rawQuery("SELECT user_id FROM note WHERE id = 'n-1'", null);
        assertTrue(c.moveToFirst());
        assertEquals("9001", c.getString(0));
        c.close();
    }

    @Test
    public void stringRules() {
        // bytesToHex writes lowercase, for example 0xff as "ff". hexToBytes accepts mixed case, so
        // "0AfF10" reads back as the same three bytes.
        assertEquals("0aff10", StringUtils2.bytesToHex(new byte[]{0x0a, (byte) 0xff, 0x10}));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x10}, StringUtils2.hexToBytes("0AfF10"));
        // Surrounding spaces are trimmed, while trailing letters make the whole value 0 rather
        // than 12.
        assertEquals(12, StringUtils2.toInt(" 12 "));
        assertEquals(0, StringUtils2.toInt("12a"));
        // Form-style encoding: '+' becomes %2B, a space becomes '+', and '@' becomes %40.
        assertEquals("a%2Bb+c%40x", StringUtils2.encode("a+b c@x"));
        assertEquals("1,2,3", StringUtils2.join(new String[]{"1", "2", "3"}, ","));
        // Whitespace alone counts as blank, but only a zero-length string counts as empty.
        assertTrue(StringUtils2.isBlank(" \t"));
        assertFalse(StringUtils2.isEmpty(" "));
        // The scheme is matched regardless of case, and a file path is not a URL.
        assertTrue(StringUtils2.isUrl("HTTPS://a.example/b"));
        assertFalse(StringUtils2.isUrl("/sdcard/a.jpg"));
    }

    @Test
    public void logcatLinesCarryLevelTagAndTrace() {
        // Priority 6 prints as 'E'. The line is a month-day time stamp with milliseconds, then
        // "E/tag: message", a newline and the stack trace. The pattern matches digits rather than
        // a fixed time, since time 0 renders according to the zone.
        String line = new LogcatLog(0L, 6, "net", "failed", new IllegalStateException("boom")).string();
        assertTrue(line, line.matches("(?s)\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} E/net: failed\\n.*IllegalStateException: boom.*"));
        // These follow Android's Log priorities: 2 is VERBOSE and 7 is ASSERT.
        assertEquals('V', LogcatLog.priorityLetter(2));
        assertEquals('A', LogcatLog.priorityLetter(7));
    }
}
