/*
 * Stores, queries, observes and deletes download records in SQLite through Room. Reads build a
 * pooled statement with query(), which binds string arguments, then run it once through list() or
 * keep rerunning it through observe(); both turn rows into DownCloudData with readRows. Writes run
 * inside explicit transactions, so a failure before setTransactionSuccessful rolls the work back.
 * Every lookup and delete is scoped to one puid, while the update statement finds its row by id
 * alone.
 */
package com.elnoren.mobile.dalnetia.persistence.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.weltarix.facesdk.util.CloseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the `cloud_down` table (the cloud disk's download records), in the form Room generates:
 * one row a DownCloudData, columns as CloudDownDatabase_Impl creates them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownCloudDaoImpl implements DownCloudDao {
  // The column order matches bind indexes 1 to 13 in bindRow; adding a column means changing this
  // list, the placeholders and bindRow together.
  private static final String COLUMNS = "`id`,`type`,`resId`,`objectId`,`localPath`,`name`,`downState`,`totalSize`,`downSize`,`puid`,`lastInsertTime`,`remoteUrl`,`content`";

  public final RoomDatabase database;

  // Runs INSERT OR REPLACE, so an existing row that conflicts with the new one is replaced instead
  // of raising an error.
  public final EntityInsertionAdapter<DownCloudData> insertionAdapter;

  // Rewrites every column of the row whose id matches; its handle() returns the number of rows
  // changed.
  public final EntityDeletionOrUpdateAdapter<DownCloudData> updateAdapter;

  public DownCloudDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DownCloudData>(database) {
      @Override
      public String createQuery() {
        // Thirteen placeholders, one for each name in COLUMNS, in the same order.
        return "INSERT OR REPLACE INTO `cloud_down` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownCloudData value) {
        bindRow(stmt, value);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DownCloudData>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `cloud_down` SET `id` = ?,`type` = ?,`resId` = ?,`objectId` = ?,`localPath` = ?,`name` = ?,`downState` = ?,`totalSize` = ?,`downSize` = ?,`puid` = ?,`lastInsertTime` = ?,`remoteUrl` = ?,`content` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownCloudData value) {
        bindRow(stmt, value);
        // Parameter 14 is the WHERE id. Binding the same id as parameter 1 leaves the key
        // unchanged while every other column is overwritten.
        bindText(stmt, 14, value.getId());
      }
    };
  }

  // A null string is bound as SQL NULL and is never passed to bindString.
  static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  static void bindRow(SupportSQLiteStatement stmt, DownCloudData value) {
    bindText(stmt, 1, value.getId());
    // Numeric fields are bound with bindLong, so int values such as type and downState are widened
    // to long.
    stmt.bindLong(2, value.getType());
    bindText(stmt, 3, value.getResId());
    bindText(stmt, 4, value.getObjectId());
    bindText(stmt, 5, value.getLocalPath());
    bindText(stmt, 6, value.getName());
    stmt.bindLong(7, value.getDownState());
    stmt.bindLong(8, value.getTotalSize());
    stmt.bindLong(9, value.getDownSize());
    bindText(stmt, 10, value.getPuid());
    stmt.bindLong(11, value.getLastInsertTime());
    bindText(stmt, 12, value.getRemoteUrl());
    bindText(stmt, 13, value.getContent());
  }

  // Looks up each column index by name once, so the column order of SELECT * does not matter, and
  // throws if a column is missing. It then copies every row after the cursor's current position
  // into a new DownCloudData.
  static List<DownCloudData> readRows(Cursor cursor) {
    final int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int type = CursorUtil.getColumnIndexOrThrow(cursor, "type");
    final int resId = CursorUtil.getColumnIndexOrThrow(cursor, "resId");
    final int objectId = CursorUtil.getColumnIndexOrThrow(cursor, "objectId");
    final int localPath = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
    final int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
    final int downState = CursorUtil.getColumnIndexOrThrow(cursor, "downState");
    final int totalSize = CursorUtil.getColumnIndexOrThrow(cursor, "totalSize");
    final int downSize = CursorUtil.getColumnIndexOrThrow(cursor, "downSize");
    final int puid = CursorUtil.getColumnIndexOrThrow(cursor, "puid");
    final int lastInsertTime = CursorUtil.getColumnIndexOrThrow(cursor, "lastInsertTime");
    final int remoteUrl = CursorUtil.getColumnIndexOrThrow(cursor, "remoteUrl");
    final int content = CursorUtil.getColumnIndexOrThrow(cursor, "content");
    // The list is sized to the cursor's row count up front, so filling it never needs to grow it.
    final List<DownCloudData> result = new ArrayList<>(cursor.getCount());
    while (cursor.moveToNext()) {
      DownCloudData item = new DownCloudData();
      // The numeric columns and id are read without an isNull check, while the other text columns
      // map SQL NULL to a null field.
      item.setId(cursor.getString(id));
      item.setType(cursor.getInt(type));
      item.setResId(cursor.isNull(resId) ? null : cursor.getString(resId));
      item.setObjectId(cursor.isNull(objectId) ? null : cursor.getString(objectId));
      item.setLocalPath(cursor.isNull(localPath) ? null : cursor.getString(localPath));
      item.setName(cursor.isNull(name) ? null : cursor.getString(name));
      item.setDownState(cursor.getInt(downState));
      item.setTotalSize(cursor.getLong(totalSize));
      item.setDownSize(cursor.getLong(downSize));
      item.setPuid(cursor.isNull(puid) ? null : cursor.getString(puid));
      item.setLastInsertTime(cursor.getLong(lastInsertTime));
      item.setRemoteUrl(cursor.isNull(remoteUrl) ? null : cursor.getString(remoteUrl));
      item.setContent(cursor.isNull(content) ? null : cursor.getString(content));
      result.add(item);
    }
    return result;
  }

  // Every column maps to a plain type, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Binds args to placeholders 1..n in the order given, turning a null argument into SQL NULL. The
  // statement comes from Room's shared pool through acquire and is returned to it with release.
  private static RoomSQLiteQuery query(String sql, String... args) {
    RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null) {
        statement.bindNull(i + 1);
      } else {
        statement.bindString(i + 1, args[i]);
      }
    }
    return statement;
  }

  // Runs the statement once on the calling thread. The cursor is closed and the statement released
  // in finally, even if readRows throws, so the pooled statement must not be reused afterwards.
  private List<DownCloudData> list(RoomSQLiteQuery statement) {
    database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      return readRows(cursor);
    } finally {
      cursor.close();
      statement.release();
    }
  }

  // Room's invalidation tracker reruns this same statement each time a write touches cloud_down.
  // The statement is never released here because every rerun needs its bound arguments again.
  private LiveData<List<DownCloudData>> observe(final RoomSQLiteQuery statement) {
    return database.getInvalidationTracker().createLiveData(new String[]{"cloud_down"}, false, () -> {
      final Cursor cursor = DBUtil.query(database, statement, false, null);
      try {
        return readRows(cursor);
      } finally {
        cursor.close();
      }
    });
  }

  // Compiles one write statement, binds the string args to 1..n, and runs it in a transaction. It
  // returns the number of rows affected, which is 0 when nothing matched. The statement is closed
  // only after the transaction has ended.
  private int update(String sql, String... args) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement stmt = database.compileStatement(sql);
    for (int i = 0; i < args.length; i++) {
      bindText(stmt, i + 1, args[i]);
    }
    database.beginTransaction();
    try {
      final int result = stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return result;
    } finally {
      database.endTransaction();
      CloseUtil.close(stmt);
    }
  }

  @Override
  public void insert(final DownCloudData file) {
    database.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(file);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<DownCloudData> clouds) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All rows are inserted in one transaction, so a failure on any row leaves none of them
      // stored.
      insertionAdapter.insert(clouds);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<DownCloudData> getByUser(final String userId) {
    return list(query("SELECT * FROM cloud_down WHERE puid = ?", userId));
  }

  @Override
  public DownCloudData getByObjectId(final String puid, final String objectId) {
    List<DownCloudData> rows = list(query("SELECT * FROM cloud_down WHERE puid = ? AND objectId = ?", puid, objectId));
    // Returns null when no row matches; if several rows match, the first row the cursor returns is
    // used.
    return rows.isEmpty() ? null : rows.get(0);
  }

  @Override
  public List<DownCloudData> getByObjectIds(final String puid, final List<String> objectIds) {
    // Builds one placeholder for each id, with puid bound first. For example, ids [a, b, c] give
    // "objectId in (?,?,?)" with args [puid, a, b, c].
    final StringBuilder sql = StringUtil.newStringBuilder();
    sql.append("SELECT * FROM cloud_down WHERE puid = ? AND objectId in (");
    StringUtil.appendPlaceholders(sql, objectIds.size());
    sql.append(")");
    String[] args = new String[objectIds.size() + 1];
    args[0] = puid;
    for (int i = 0; i < objectIds.size(); i++) {
      args[i + 1] = objectIds.get(i);
    }
    return list(query(sql.toString(), args));
  }

  @Override
  public LiveData<DownCloudData> observeByObjectId(final String puid, final String objectId) {
    // The statement is built once and reused on every rerun; the LiveData emits null while no
    // matching row exists.
    final RoomSQLiteQuery statement = query("SELECT * FROM cloud_down WHERE puid = ? AND objectId = ?", puid, objectId);
    return database.getInvalidationTracker().createLiveData(new String[]{"cloud_down"}, false, () -> {
      final Cursor cursor = DBUtil.query(database, statement, false, null);
      try {
        List<DownCloudData> rows = readRows(cursor);
        return rows.isEmpty() ? null : rows.get(0);
      } finally {
        cursor.close();
      }
    });
  }

  @Override
  public LiveData<List<DownCloudData>> observeByUser(final String userId) {
    return observe(query("SELECT * FROM cloud_down WHERE puid = ?", userId));
  }

  @Override
  public LiveData<List<DownCloudData>> observeByUserAndDownState(final String userId, final int downState) {
    // query() binds only strings, so downState is passed as its decimal text; for example, 2 is
    // bound as "2".
    return observe(query("SELECT * FROM cloud_down WHERE puid = ? AND downState = ?", userId, String.valueOf(downState)));
  }

  @Override
  public int updateDownCloud(final DownCloudData downCloudData) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the number of rows updated, which is 0 when no row has this id.
      final int result = updateAdapter.handle(downCloudData);
      database.setTransactionSuccessful();
      return result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int deleteByUser(final String userId) {
    // Returns how many rows were deleted for this user.
    return update("DELETE FROM cloud_down WHERE puid = ?", userId);
  }

  @Override
  public int deleteByDownState(final String userId, final int downState) {
    return update("DELETE FROM cloud_down WHERE puid = ? AND downState = ?", userId, String.valueOf(downState));
  }

  @Override
  public int deleteByObjectId(final String userId, final String objectId) {
    return update("DELETE FROM cloud_down WHERE puid = ? AND objectId=?", userId, objectId);
  }
}
