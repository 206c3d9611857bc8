/*
 * Implements the DAO on Room. The constructor builds two adapters that bind a PlayerRecord's eight
 * columns to prepared INSERT OR REPLACE and UPDATE OR REPLACE statements. Each write runs in its
 * own transaction. findRecord binds two arguments to a pooled query and maps the first row back
 * column by column. It returns null when no row matches. Every call runs on the calling thread,
 * which is why the repository moves writes onto the io scheduler.
 */
package com.elnoren.videoplayer.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class PlayerRecordDaoImpl implements PlayerRecordDao {
  /**
   * Database that owns both adapters and every transaction opened here.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<PlayerRecord> __insertionAdapterOfPlayerRecord;

  public final EntityDeletionOrUpdateAdapter<PlayerRecord> __updateAdapterOfPlayerRecord;

  public PlayerRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlayerRecord = new EntityInsertionAdapter<PlayerRecord>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, PlayerRecord value) {
        // Positions 1 to 8 follow the column order in createQuery. Null strings bind as SQL NULL.
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }
        if (value.getExtId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getExtId());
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
        // Primitive longs cannot be null, so they are always bound directly.
        stmt.bindLong(5, value.getDuration());
        stmt.bindLong(6, value.getPlayingTime());
        stmt.bindLong(7, value.getInsertTime());
        if (value.getExtract() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtract());
        }
      }

      @Override
      public String createQuery() {
        // Given the composite primary key, saving again under the same video_id, ext_id and puid
        // deletes the old row and inserts the new one. For example, saving 30000 and then 45000
        // for one video leaves a single row with playing_time 45000.
        return "INSERT OR REPLACE INTO `record_video` (`video_id`,`ext_id`,`puid`,`video_name`,`duration`,`playing_time`,`insert_time`,`extract`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    // Binds the eight SET values first, then the three WHERE key values at positions 9 to 11.
    this.__updateAdapterOfPlayerRecord = new EntityDeletionOrUpdateAdapter<PlayerRecord>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, PlayerRecord value) {
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }
        if (value.getExtId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getExtId());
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
        stmt.bindLong(7, value.getInsertTime());
        if (value.getExtract() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtract());
        }
        // The WHERE key comes from the same record, so only the row whose key equals the record's
        // key is updated. If no row has that key, nothing is written.
        if (value.getVideoId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVideoId());
        }
        if (value.getExtId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExtId());
        }
        if (value.getPuid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPuid());
        }
      }

      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `record_video` SET `video_id` = ?,`ext_id` = ?,`puid` = ?,`video_name` = ?,`duration` = ?,`playing_time` = ?,`insert_time` = ?,`extract` = ? WHERE `video_id` = ? AND `ext_id` = ? AND `puid` = ?";
      }
    };
  }

  /**
   * No type converters are needed because every column is a String or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PlayerRecord record) {
    // Room's guard against running this blocking call inside a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlayerRecord.insert(record);
      // Reached only if the insert did not throw; otherwise endTransaction in finally rolls the
      // write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PlayerRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the prepared UPDATE; the count of changed rows is discarded here.
      __updateAdapterOfPlayerRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PlayerRecord findRecord(final String videoId, final String puid) {
    final String _sql = "SELECT * FROM record_video WHERE video_id = ? AND puid = ?";
    // Takes a statement from Room's pool with two argument slots; it is returned in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds NULL, and video_id = NULL is never true in SQL, so the lookup then
    // returns null.
    if (videoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoId);
    }
    _argIndex = 2;
    if (puid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, puid);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, with no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is missing, so a schema mismatch fails before any row is
      // read.
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfExtId = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_id");
      final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
      final int _cursorIndexOfVideoName = CursorUtil.getColumnIndexOrThrow(_cursor, "video_name");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPlayingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playing_time");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
      final int _cursorIndexOfExtract = CursorUtil.getColumnIndexOrThrow(_cursor, "extract");
      final PlayerRecord _result;
      // Only the first row is mapped; any further matching rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new PlayerRecord();
        final String _tmpVideoId;
        if (_cursor.isNull(_cursorIndexOfVideoId)) {
          _tmpVideoId = null;
        } else {
          _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        }
        _result.setVideoId(_tmpVideoId);
        final String _tmpExtId;
        if (_cursor.isNull(_cursorIndexOfExtId)) {
          _tmpExtId = null;
        } else {
          _tmpExtId = _cursor.getString(_cursorIndexOfExtId);
        }
        _result.setExtId(_tmpExtId);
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
        _result.setDuration(_cursor.getLong(_cursorIndexOfDuration));
        _result.setPlayingTime(_cursor.getLong(_cursorIndexOfPlayingTime));
        _result.setInsertTime(_cursor.getLong(_cursorIndexOfInsertTime));
        final String _tmpExtract;
        if (_cursor.isNull(_cursorIndexOfExtract)) {
          _tmpExtract = null;
        } else {
          _tmpExtract = _cursor.getString(_cursorIndexOfExtract);
        }
        _result.setExtract(_tmpExtract);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement run even when mapping throws, so the pooled
      // statement is always returned.
      _cursor.close();
      _statement.release();
    }
  }
}
