/*
 * Stores NoteGroup rows in the note_group table, one per puid, each with id, group_id and name.
 * saveGroup first calls exist, which also removes duplicate rows for the puid, and then updates or
 * inserts under the instance lock. updateGroup checks again with findByPuid before writing. Rows
 * come back as NoteGroup objects through noteGroupMapper.
 */
package com.elnoren.mobile.note.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.note.NoteGroup;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.database.NoteDao;

@NBSInstrumented
public class NoteGroupDao extends NoteDao {
    public static NoteGroupDao instance;
    public static final RowMapper<NoteGroup> noteGroupMapper = new AbstractRowMapper<NoteGroup>() {
        @Override
        public NoteGroup mapRow(Cursor cursor) throws SQLiteException {
            NoteGroup noteGroup = new NoteGroup();
            noteGroup.setId(getInt(cursor, "id"));
            noteGroup.setPuid(getString(cursor, "puid"));
            noteGroup.setGroupId(getString(cursor, "group_id"));
            noteGroup.setName(getString(cursor, "name"));
            return noteGroup;
        }
    };

    public NoteGroupDao(Context context) {
        super(context);
    }

    /**
     * Lazily creates the single shared instance with the application context.
     */
    public synchronized static NoteGroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteGroupDao(context.getApplicationContext());
        }
        return instance;
    }

    public boolean exist(String puid) {
        // A null or empty puid never matches, so saveGroup goes straight to insertGroup for it.
        if (TextUtils.isEmpty(puid)) {
            return false;
        }
        SQLiteDatabase db = database.getReadDatabase();
        // Only rowid is selected, since that is all the duplicate cleanup needs.
        Cursor cursor = db.query("note_group", new String[]{"rowid"}, getPuidWhereClause(),
                new String[]{puid}, null, null, null);
        try {
            int i = 0;
            int count = cursor.getCount();
            if (count == 0) {
                return false;
            }
            // duplicates for this puid: keep only the last row
            if (count > 1) {
                // The local variable shadows the field, which is why the field is reached as
                // this.database.
                SQLiteDatabase database = this.database.getWriteDatabase();
                while (cursor.moveToNext()) {
                    // There is no ORDER BY, so the row that survives is whichever one SQLite
                    // returns last. Example: with count 3, the rows at i = 0 and 1 are deleted and
                    // the row at i = 2 stays.
                    if (i < count - 1) {
                        database.delete("note_group", "rowid=?", new String[]{cursor.getLong(0) + ""});
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even one partway through the cleanup, returns false, so saveGroup would
            // then try an insert.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the puid has rows; any extra rows were deleted above.
        return true;
    }

    public final ContentValues toContentValues(NoteGroup noteInfo) {
        ContentValues contentValues = new ContentValues();
        // id is written as well, so an update also overwrites the stored id with the value from
        // the bean.
        contentValues.put("id", noteInfo.getId());
        contentValues.put("puid", noteInfo.getPuid());
        contentValues.put("group_id", noteInfo.getGroupId());
        contentValues.put("name", noteInfo.getName());
        return contentValues;
    }

    public NoteGroup findByPuid(String puid) {
        SQLiteDatabase db = database.getReadDatabase();
        Cursor cursor = db.query("note_group", null, getPuidWhereClause(),
                new String[]{puid}, null, null, null);
        return get(cursor, noteGroupMapper);
    }

    public final String getPuidWhereClause() {
        return "puid = ?";
    }

    public final boolean insertGroup(NoteGroup noteGroup) {
        synchronized (this) {
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(noteGroup);
            long result = db.insert("note_group", null, values);
            return result > 0;
        }
    }

    public boolean saveGroup(NoteGroup noteGroup) {
        synchronized (this) {
            // exist runs first, so duplicates are removed before updateGroup writes by puid.
            if (exist(noteGroup.getPuid())) {
                return updateGroup(noteGroup);
            }
            return insertGroup(noteGroup);
        }
    }

    public boolean updateGroup(NoteGroup noteGroup) {
        synchronized (this) {
            NoteGroup currentGroup = findByPuid(noteGroup.getPuid());
            // With no current row there is nothing to update, and false is returned instead of
            // inserting.
            if (currentGroup == null) {
                return false;
            }
            SQLiteDatabase db = database.getWriteDatabase();
            ContentValues values = toContentValues(noteGroup);
            int result = db.update("note_group", values, getPuidWhereClause(),
                    new String[]{noteGroup.getPuid()});
            return result > 0;
        }
    }
}
