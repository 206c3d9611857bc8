/*
 * Implements CoursePlayRecordDao against a RoomDatabase using Room adapters and queries. The
 * constructor builds two adapters whose SQL binds a record's eight fields to positional
 * parameters. insert and update each run their adapter inside a single transaction. findRecord
 * binds the three key values into a pooled query and maps the first row back to a
 * CoursePlayRecord, with video_id, chapter_id and puid together identifying a row in
 * records_coursePlay.
 */
package pe;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CoursePlayRecordDaoImpl implements CoursePlayRecordDao {
    // Database shared by all three operations; every method asserts it is not inside a suspending
    // transaction before touching it.
    public final RoomDatabase __db;

    // Holds the INSERT OR REPLACE statement; a row whose key conflicts with an existing one is
    // replaced entirely rather than failing.
    public final EntityInsertionAdapter<CoursePlayRecord> __insertionAdapterOfCoursePlayRecord;

    public final EntityDeletionOrUpdateAdapter<CoursePlayRecord> __updateAdapterOfCoursePlayRecord;

    public CoursePlayRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCoursePlayRecord = new EntityInsertionAdapter<CoursePlayRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `records_coursePlay` (`video_id`,`chapter_id`,`puid`,`video_name`,`duration`,`playing_time`,`max_played_time`,`insert_time`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             CoursePlayRecord value) {
                // Null strings are bound as SQL NULL explicitly instead of being passed to
                // bindString.
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
                if (value.getChapterId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getChapterId());
                }
                if (value.getPuid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPuid());
                }
                if (value.getVideoName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoName());
                }
                // Parameters 1 to 8 must stay in the same order as the column list in createQuery;
                // the long fields are primitives and need no null check.
                stmt.bindLong(5, value.getDuration());
                stmt.bindLong(6, value.getPlayingTime());
                stmt.bindLong(7, value.getMaxPlayedTime());
                stmt.bindLong(8, value.getInsertTime());
            }
        };
        // The SET clause writes all eight fields (parameters 1 to 8) and the WHERE clause matches
        // the row by the record's own key (9 to 11), so keys are rewritten with their current
        // values. A record with no matching row changes nothing.
        this.__updateAdapterOfCoursePlayRecord = new EntityDeletionOrUpdateAdapter<CoursePlayRecord>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `records_coursePlay` SET `video_id` = ?,`chapter_id` = ?,`puid` = ?,`video_name` = ?,`duration` = ?,`playing_time` = ?,`max_played_time` = ?,`insert_time` = ? WHERE `video_id` = ? AND `chapter_id` = ? AND `puid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             CoursePlayRecord value) {
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
                if (value.getChapterId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getChapterId());
                }
                if (value.getPuid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPuid());
                }
                if (value.getVideoName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoName());
                }
                stmt.bindLong(5, value.getDuration());
                stmt.bindLong(6, value.getPlayingTime());
                stmt.bindLong(7, value.getMaxPlayedTime());
                stmt.bindLong(8, value.getInsertTime());
                // Key values are bound a second time for the WHERE clause from the same getters as
                // parameters 1 to 3; a null key here makes the update match nothing.
                if (value.getVideoId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getVideoId());
                }
                if (value.getChapterId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getChapterId());
                }
                if (value.getPuid() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPuid());
                }
            }
        };
    }

    // No type converters are needed because every column is a string or a long.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }


    @Override
    public void update(final CoursePlayRecord record) {
        __db.assertNotSuspendingTransaction();
        // setTransactionSuccessful is reached only if handle returns normally, so an exception
        // leaves the transaction unmarked and endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __updateAdapterOfCoursePlayRecord.handle(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public CoursePlayRecord findRecord(final String videoId,
                                       final String chapterId, final String puid) {
        final String _sql = "SELECT * FROM records_coursePlay WHERE video_id = ? AND chapter_id = ? AND puid = ?";
        // Takes a pooled statement sized for three arguments; it must be released, which the
        // finally block does after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Arguments are bound by 1-based position in the order of the placeholders in _sql.
        int _argIndex = 1;
        if (videoId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, videoId);
        }
        _argIndex = 2;
        if (chapterId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, chapterId);
        }
        _argIndex = 3;
        if (puid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, puid);
        }
        __db.assertNotSuspendingTransaction();
        // No cursor copy and no cancellation signal are requested; the cursor is read directly on
        // the calling thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved by name once before reading; a missing column throws
            // instead of reading the wrong field.
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
            final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
            final int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPlayingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playing_time");
            final int _cursorIndexOfMaxPlayedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "max_played_time");
            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
            final CoursePlayRecord _result;
            // Only the first row is mapped; for keys (v1, c1, u1) with no stored row the cursor is
            // empty and null is returned.
            if (_cursor.moveToFirst()) {
                _result = new CoursePlayRecord();
                final String _tmpVideoId;
                // String columns keep SQL NULL as Java null; the long columns below are read
                // without a null check because the entity fields are primitive.
                if (_cursor.isNull(_cursorIndexOfVideoId)) {
                    _tmpVideoId = null;
                } else {
                    _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                }
                _result.setVideoId(_tmpVideoId);
                final String _tmpChapterId;
                if (_cursor.isNull(_cursorIndexOfChapterId)) {
                    _tmpChapterId = null;
                } else {
                    _tmpChapterId = _cursor.getString(_cursorIndexOfChapterId);
                }
                _result.setChapterId(_tmpChapterId);
                final String _tmpPuid;
                if (_cursor.isNull(_cursorIndexOfPuid)) {
                    _tmpPuid = null;
                } else {
                    _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
                }
                _result.setPuid(_tmpPuid);
                final String _tmpVideoName;
                if (_cursor.isNull(_cursorIndexOfVideoName)) {
                    _tmpVideoName = null;
                } else {
                    _tmpVideoName = _cursor.getString(_cursorIndexOfVideoName);
                }
                _result.setVideoName(_tmpVideoName);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _result.setDuration(_tmpDuration);
                final long _tmpPlayingTime;
                _tmpPlayingTime = _cursor.getLong(_cursorIndexOfPlayingTime);
                _result.setPlayingTime(_tmpPlayingTime);
                final long _tmpMaxPlayedTime;
                _tmpMaxPlayedTime = _cursor.getLong(_cursorIndexOfMaxPlayedTime);
                _result.setMaxPlayedTime(_tmpMaxPlayedTime);
                final long _tmpInsertTime;
                _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                _result.setInsertTime(_tmpInsertTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement here returns both resources even when
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(final CoursePlayRecord record) {
        __db.assertNotSuspendingTransaction();
        // Same transaction pattern as update; with the replace strategy, inserting a record whose
        // key already exists overwrites that row.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCoursePlayRecord.insert(record);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

}
