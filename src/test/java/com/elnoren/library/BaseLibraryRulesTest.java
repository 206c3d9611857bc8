package com.elnoren.library;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.android.log.LogcatLog;
import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;
import com.elnoren.core.util.StringUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The rules the part's jobs rest on: table schemas, row mapping, string and log formats. */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryRulesTest {

    static class NoteSchema extends TableSchema {
        final String[] columns;
        final String[] types;
        final String[] defaults;

        NoteSchema(String[] columns, String[] types, String[] defaults) {
            this.columns = columns;
            this.types = types;
            this.defaults = defaults;
        }

        @Override public String getTableName() { return "note"; }
        @Override public String[] getColumns() { return columns; }
        @Override public String[] getUniqueColumns() { return types; }
        @Override public String[] getIndexColumns() { return defaults; }
    }

    static class Note {
        String title;
        int stars;
    }

    static final AbstractRowMapper<Note> MAPPER = new AbstractRowMapper<Note>() {
        @Override
        public Note mapRow(Cursor cursor) {
            Note n = new Note();
            n.title = getString(cursor, "title");
            n.stars = getInt(cursor, "stars");
            return n;
        }
    };

    @Test
    public void tablesAreCreatedUpgradedAndRebuiltFromTheirSchema() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DaoHelper.createTable(db, new NoteSchema(new String[]{"title"}, new String[]{" text"}, null), null);
        assertTrue(DaoHelper.tableExists(db, "note"));
        ContentValues cv = new ContentValues();
        cv.put("title", "old");
        db.insert("note", null, cv);

        // a newer schema adds a column with its default; existing rows keep their data
        NoteSchema v2 = new NoteSchema(new String[]{"title", "stars"}, new String[]{" text", " integer"}, new String[]{"", " DEFAULT 3"});
        DaoHelper.upgradeTable(db, v2, null);
        assertEquals(Arrays.asList("_id", "title", "stars"), Arrays.asList(DaoHelper.getColumnNames(db, "note")));
        List<Note> rows = new BaseDao() { }.query(db.rawQuery("select * from note", null), MAPPER);
        assertEquals(1, rows.size());
        assertEquals("old", rows.get(0).title);
        assertEquals(3, rows.get(0).stars);

        // renaming aside and creating anew keeps the rows
        DaoHelper.renameTable(db, "note");
        assertFalse(DaoHelper.tableExists(db, "note"));
        DaoHelper.createNewTable(db, v2, "note");
        assertFalse(DaoHelper.tableExists(db, "note" + DaoHelper.TEMP_SUFFIX));
        Note back = new BaseDao() { }.get(db.rawQuery("select * from note", null), MAPPER);
        assertEquals("old", back.title);
    }

    @Test
    public void countsAndMissingRowsReadAsZeroOrNull() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table t (a integer)");
        BaseDao dao = new BaseDao() { };
        assertEquals(0, dao.queryForInt(db.rawQuery("select count(1) from t", null)));
        assertNull(dao.get(db.rawQuery("select a as title, a as stars from t", null), MAPPER));
        assertFalse(dao.exist(db.rawQuery("select * from t", null)));
        db.execSQL("insert into t values (41)");
        assertEquals(41L, dao.queryForLong(db.rawQuery("select max(a) from t", null)));
        assertTrue(dao.exist(db.rawQuery("select * from t", null)));
    }

    @Test
    public void stringRules() {
        assertEquals("0aff10", StringUtils2.bytesToHex(new byte[]{0x0a, (byte) 0xff, 0x10}));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x10}, StringUtils2.hexToBytes("0AfF10"));
        assertEquals(12, StringUtils2.toInt(" 12 "));
        assertEquals(0, StringUtils2.toInt("12a"));
        assertEquals("a%2Bb+c%40x", StringUtils2.encode("a+b c@x"));
        assertEquals("1,2,3", StringUtils2.join(new String[]{"1", "2", "3"}, ","));
        assertTrue(StringUtils2.isBlank(" \t"));
        assertFalse(StringUtils2.isEmpty(" "));
        assertTrue(StringUtils2.isUrl("HTTPS://a.example/b"));
        assertFalse(StringUtils2.isUrl("/sdcard/a.jpg"));
    }

    @Test
    public void logcatLinesCarryLevelTagAndTrace() {
        String line = new LogcatLog(0L, 6, "net", "failed", new IllegalStateException("boom")).string();
        assertTrue(line, line.matches("(?s)\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} E/net: failed\\n.*IllegalStateException: boom.*"));
        assertEquals('V', LogcatLog.priorityLetter(2));
        assertEquals('A', LogcatLog.priorityLetter(7));
    }
}
