/*
 * Stores cloud file records in one Room/SQLite table and reads them back, using a single flattened
 * row layout. insertAll writes a batch through the insertion adapter, whose bind method maps each
 * DalneTiaFile1 and its optional FolderShare, FolderShare.Rw and FolderAuthority onto 56 numbered
 * parameters. deleteByCfid removes the rows for one (cloudUserId, cloudType, cfid) key.
 * observeByCfid returns LiveData that reruns a SELECT on the same key and rebuilds the same object
 * graph from the cursor. All three work through one shared RoomDatabase, and both writes run
 * inside its transactions. A nested object reads back as null only when every one of its columns
 * is NULL, which is exactly what bind writes for a null object.
 */
package com.elnoren.mobile.dalnetia.persistence.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.FolderAuthority;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the `cloud_belrafen` table. Each row is a flat record: the file's own columns, then the
 * fields of its FolderShare (with its nested Rw) and its FolderAuthority, stored under
 * `folder_share_` and `unit_folder_` prefixes. Writing and reading must agree on this layout
 * column for column.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DalneTiaFileDaoImpl implements DalneTiaFileDao {
  // Shared by every method here. insertAll and deleteByCfid open transactions on it, and the
  // anonymous Callable in observeByCfid reaches it through getDatabase to run its query.
  public final RoomDatabase database;

  // Built once in the constructor. It pairs the INSERT statement with the bind logic, and
  // insertAll hands each entity to it.
  public final EntityInsertionAdapter<DalneTiaFile1> insertionAdapter;

  // A single compiled DELETE that deleteByCfid reuses across calls. Each use must acquire it, bind
  // it and then release it, or later calls cannot reuse it.
  public final SharedSQLiteStatement deleteStatement;

  // Only stores the database and defines the two statement holders. No SQL runs here.
  public DalneTiaFileDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DalneTiaFile1>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes an incoming row replace any existing row that collides with it
        // on a key or unique constraint, instead of failing. The 56 column names and 56
        // placeholders must stay in the same order as the bind indices below, so adding a column
        // means updating this list, the bind method and the reader together.
        return "INSERT OR REPLACE INTO `cloud_belrafen` (`puid`,`size`,`uploadDate`,`crc`,`isfile`,`name`,`resid`,`objectId`,`downUrl`,`parentPath`,`isempty`,`suffix`,`thumbnail`,`local_path`,`preview`,`restype`,`filetype`,`filepath`,`cfid`,`cloudUserId`,`cloudType`,`sort`,`topsort`,`extinfo`,`duration`,`restypevalue`,`creator`,`deleteDate`,`expireDate`,`folder_share_owner`,`folder_share_restype`,`folder_share_fType`,`folder_share_weburl`,`folder_share_name`,`folder_share_shareid`,`folder_share_end`,`folder_share_type`,`folder_share_begin`,`folder_share_folder_share_rw_joinpage`,`folder_share_folder_share_rw_inviteCode`,`folder_share_folder_share_rw_shareid`,`folder_share_folder_share_rw_startTime`,`folder_share_folder_share_rw_endTime`,`folder_share_folder_share_rw_resid`,`unit_folder_create`,`unit_folder_delete`,`unit_folder_download`,`unit_folder_edit`,`unit_folder_forward`,`unit_folder_move`,`unit_folder_open`,`unit_folder_rename`,`unit_folder_role`,`unit_folder_roleStr`,`unit_folder_save`,`unit_folder_upload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DalneTiaFile1 value) {
        if (value.getPuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPuid());
        }
        if (value.getSize() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSize());
        }
        if (value.getUploadDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUploadDate());
        }
        if (value.getCrc() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCrc());
        }
        // isfile is stored as 1 or 0. The reader turns it back with != 0, so any non-zero value in
        // the column reads as true.
        final int _tmp;
        _tmp = value.isIsfile() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getResid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResid());
        }
        if (value.getObjectId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getObjectId());
        }
        if (value.getDownUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDownUrl());
        }
        if (value.getParentPath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getParentPath());
        }
        final int _tmp_1;
        _tmp_1 = value.isIsempty() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getSuffix() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSuffix());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getThumbnail());
        }
        if (value.getLocal_path() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLocal_path());
        }
        if (value.getPreview() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPreview());
        }
        if (value.getRestype() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getRestype());
        }
        if (value.getFiletype() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getFiletype());
        }
        if (value.getFilepath() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getFilepath());
        }
        if (value.getCfid() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCfid());
        }
        if (value.getCloudUserId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCloudUserId());
        }
        // cloudType, sort and topsort are primitives. They are widened to long for bindLong and
        // never written as NULL from this path.
        stmt.bindLong(21, value.getCloudType());
        stmt.bindLong(22, value.getSort());
        stmt.bindLong(23, value.getTopsort());
        if (value.getExtinfo() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getExtinfo());
        }
        stmt.bindLong(25, value.getDuration());
        if (value.getRestypevalue() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getRestypevalue());
        }
        if (value.getCreator() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getCreator());
        }
        if (value.getDeleteDate() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getDeleteDate());
        }
        if (value.getExpireDate() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getExpireDate());
        }
        // Columns 30 to 44 belong to the share. 30 to 38 come from FolderShare itself and 39 to 44
        // from its nested Rw.
        final FolderShare shareInfo = value.getShareInfo();
        if (shareInfo != null) {
          if (shareInfo.getOwner() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, shareInfo.getOwner());
          }
          if (shareInfo.getRestype() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, shareInfo.getRestype());
          }
          if (shareInfo.getFType() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, shareInfo.getFType());
          }
          if (shareInfo.getWeburl() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, shareInfo.getWeburl());
          }
          if (shareInfo.getName() == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, shareInfo.getName());
          }
          if (shareInfo.getShareid() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, shareInfo.getShareid());
          }
          if (shareInfo.getEnd() == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, shareInfo.getEnd());
          }
          if (shareInfo.getType() == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, shareInfo.getType());
          }
          // When shareInfo is non-null, begin is always bound as a number. That means a present
          // share never leaves all 15 share columns NULL, and the reader relies on this to rebuild
          // it as non-null. For example, a share whose Strings are all null and whose begin is 0
          // still reads back as a FolderShare.
          stmt.bindLong(38, shareInfo.getBegin());
          // startTime and endTime are always bound as numbers when rw is non-null. A present Rw
          // therefore keeps columns 42 and 43 non-null and reads back as a non-null Rw.
          final FolderShare.Rw rw = shareInfo.getRw();
          if (rw != null) {
            if (rw.getJoinpage() == null) {
              stmt.bindNull(39);
            } else {
              stmt.bindString(39, rw.getJoinpage());
            }
            if (rw.getInviteCode() == null) {
              stmt.bindNull(40);
            } else {
              stmt.bindString(40, rw.getInviteCode());
            }
            if (rw.getShareid() == null) {
              stmt.bindNull(41);
            } else {
              stmt.bindString(41, rw.getShareid());
            }
            stmt.bindLong(42, rw.getStartTime());
            stmt.bindLong(43, rw.getEndTime());
            if (rw.getResid() == null) {
              stmt.bindNull(44);
            } else {
              stmt.bindString(44, rw.getResid());
            }
          } else {
            // A null Rw writes all six of its columns as NULL, including the numeric columns 42
            // and 43. The reader then sees them all NULL and sets rw to null while still
            // rebuilding the share.
            stmt.bindNull(39);
            stmt.bindNull(40);
            stmt.bindNull(41);
            stmt.bindNull(42);
            stmt.bindNull(43);
            stmt.bindNull(44);
          }
        } else {
          // A null share writes all 15 share columns as NULL, including begin (38) and the whole
          // Rw block. This is the only way all 15 become NULL, so the share reads back as null.
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
        }
        // Columns 45 to 56 hold the authority. Every field except roleStr is an int, so a non-null
        // authority always leaves 11 columns non-null and reads back as non-null.
        final FolderAuthority folderAuthorization = value.getFolderAuthorization();
        if (folderAuthorization != null) {
          stmt.bindLong(45, folderAuthorization.getCreate());
          stmt.bindLong(46, folderAuthorization.getDelete());
          stmt.bindLong(47, folderAuthorization.getDownload());
          stmt.bindLong(48, folderAuthorization.getEdit());
          stmt.bindLong(49, folderAuthorization.getForward());
          stmt.bindLong(50, folderAuthorization.getMove());
          stmt.bindLong(51, folderAuthorization.getOpen());
          stmt.bindLong(52, folderAuthorization.getRename());
          stmt.bindLong(53, folderAuthorization.getRole());
          if (folderAuthorization.getRoleStr() == null) {
            stmt.bindNull(54);
          } else {
            stmt.bindString(54, folderAuthorization.getRoleStr());
          }
          stmt.bindLong(55, folderAuthorization.getSave());
          stmt.bindLong(56, folderAuthorization.getUpload());
        } else {
          // A null authority writes all 12 columns as NULL. This matches the reader's all-NULL
          // test, which restores it as null.
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
          stmt.bindNull(56);
        }
      }
    };
    // The row must match all three values to be deleted. observeByCfid filters on the same three
    // columns, so a delete on a key empties exactly what that key's LiveData shows.
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cloud_belrafen WHERE cloudUserId = ? AND cloudType = ? AND cfid = ?";
        return _query;
      }
    };
  }

  // Lets the anonymous Callable in observeByCfid reach the database field from inside its own
  // class body.
  public static RoomDatabase getDatabase(DalneTiaFileDaoImpl dao) {
    return dao.database;
  }

  // No type converters are declared, because every column here is a String or a number handled
  // directly by the bind and reader code.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<DalneTiaFile1> entities) {
    // Room's check that this blocking call is not made inside a suspending (coroutine)
    // transaction. It fails fast instead of running the call there.
    database.assertNotSuspendingTransaction();
    // The whole batch runs in one transaction. If an insert throws, setTransactionSuccessful is
    // never reached and endTransaction rolls back. For example, with three entities where the
    // second fails, none of them is kept. An empty list begins and commits a transaction that
    // writes nothing.
    database.beginTransaction();
    try {
      // The adapter binds and executes its statement once for each element, in list order. If two
      // entities collide, the later one replaces the earlier one because of OR REPLACE.
      insertionAdapter.insert(entities);
      database.setTransactionSuccessful();
    } finally {
      // Runs even when an insert throws, so the transaction is always closed, either committed or
      // rolled back.
      database.endTransaction();
    }
  }

  @Override
  public int deleteByCfid(final String cloudUserId, final int cloudType, final String cfid) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _argIndex = 1;
    // A null cloudUserId or cfid is bound as SQL NULL. Because "= NULL" is never true in SQL, such
    // a call matches no rows and returns 0.
    if (cloudUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cloudUserId);
    }
    _argIndex = 2;
    // cloudType is an int and is widened to long, so it always matches rows stored through
    // bindLong at index 21.
    _stmt.bindLong(_argIndex, cloudType);
    _argIndex = 3;
    if (cfid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cfid);
    }
    // Binding happens before the transaction starts. Only the execution itself runs inside the
    // transaction.
    database.beginTransaction();
    try {
      // Returns the number of rows removed. For example, if three rows share ("u1", 2, "f9"), the
      // call returns 3, and a key with no rows returns 0.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // The transaction ends first and the statement is released after it. Both steps sit in
      // finally, so the shared statement goes back to reuse even when the delete throws.
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<com.elnoren.mobile.dalnetia.bean.DalneTiaFile1>> observeByCfid(
      final String cloudUserId, final int cloudType, final String cfid) {
    // SELECT * returns every column. The reader below locates each column by name, so its code
    // does not depend on the table's column order.
    final String _sql = "SELECT * FROM cloud_belrafen WHERE cloudUserId = ? AND cloudType = ? AND cfid = ?";
    // Takes a pooled query that holds room for three arguments. The same bound instance is reused
    // on every rerun of the LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // As in deleteByCfid, a null cloudUserId or cfid binds NULL and no row can match. The LiveData
    // then emits an empty list.
    if (cloudUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cloudUserId);
    }
    _argIndex = 2;
    // Bound as long to match how cloudType is written.
    _statement.bindLong(_argIndex, cloudType);
    _argIndex = 3;
    if (cfid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cfid);
    }
    // The LiveData watches the whole `cloud_belrafen` table. Any write to the table reruns the query,
    // even writes to rows outside this key. The `false` means the query does not run inside a
    // transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"cloud_belrafen"}, false, new Callable<List<com.elnoren.mobile.dalnetia.bean.DalneTiaFile1>>() {
      public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

      @Override
      public List<com.elnoren.mobile.dalnetia.bean.DalneTiaFile1> call() throws Exception {
        NBSRunnableInstrumentation.preRunMethod(this);
        List<com.elnoren.mobile.dalnetia.bean.DalneTiaFile1> _list = loadFiles();
        NBSRunnableInstrumentation.sufRunMethod(this);
        return _list;
      }

      @Override
      public void finalize() {
        _statement.release();
      }

      // Runs the bound SELECT and turns each cursor row into a DalneTiaFile1, together with its
      // nested share, Rw and authority objects.
      public List<com.elnoren.mobile.dalnetia.bean.DalneTiaFile1> loadFiles() throws Exception {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Opens the cursor through the database returned by getDatabase. The false asks Room not
        // to copy the cursor first, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(DalneTiaFileDaoImpl.getDatabase(DalneTiaFileDaoImpl.this), _statement, false, null);
        final List<com.elnoren.mobile.dalnetia.bean.DalneTiaFile1> _result;
        try {
          // Every column index is resolved once, before the row loop, and the loop then works only
          // with ints. getColumnIndexOrThrow throws if a name is missing, so renaming a column in
          // the table without renaming it here fails on the first load instead of returning wrong
          // data.
          final int _cursorIndexOfPuid = CursorUtil.getColumnIndexOrThrow(_cursor, "puid");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfUploadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadDate");
          final int _cursorIndexOfCrc = CursorUtil.getColumnIndexOrThrow(_cursor, "crc");
          final int _cursorIndexOfIsfile = CursorUtil.getColumnIndexOrThrow(_cursor, "isfile");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfResid = CursorUtil.getColumnIndexOrThrow(_cursor, "resid");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfDownUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downUrl");
          final int _cursorIndexOfParentPath = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPath");
          final int _cursorIndexOfIsempty = CursorUtil.getColumnIndexOrThrow(_cursor, "isempty");
          final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_path");
          final int _cursorIndexOfPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
          final int _cursorIndexOfRestype = CursorUtil.getColumnIndexOrThrow(_cursor, "restype");
          final int _cursorIndexOfFiletype = CursorUtil.getColumnIndexOrThrow(_cursor, "filetype");
          final int _cursorIndexOfFilepath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
          final int _cursorIndexOfCfid = CursorUtil.getColumnIndexOrThrow(_cursor, "cfid");
          final int _cursorIndexOfCloudUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudUserId");
          final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudType");
          final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final int _cursorIndexOfTopsort = CursorUtil.getColumnIndexOrThrow(_cursor, "topsort");
          final int _cursorIndexOfExtinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "extinfo");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfRestypevalue = CursorUtil.getColumnIndexOrThrow(_cursor, "restypevalue");
          final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfDeleteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteDate");
          final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expireDate");
          // Watch the _1 suffixes. _cursorIndexOfRestype_1 and _cursorIndexOfName_1 point at share
          // columns, while _cursorIndexOfShareid_1 and _cursorIndexOfResid_1 point at Rw columns.
          // The _tmp locals below use _1 the other way for shareid, restype and resid, so pair
          // values by index and not by suffix.
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_owner");
          final int _cursorIndexOfRestype_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_restype");
          final int _cursorIndexOfFType = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_fType");
          final int _cursorIndexOfWeburl = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_weburl");
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_name");
          final int _cursorIndexOfShareid = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_shareid");
          final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_end");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_type");
          final int _cursorIndexOfBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_begin");
          final int _cursorIndexOfJoinpage = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_folder_share_rw_joinpage");
          final int _cursorIndexOfInviteCode = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_folder_share_rw_inviteCode");
          final int _cursorIndexOfShareid_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_folder_share_rw_shareid");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_folder_share_rw_startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_folder_share_rw_endTime");
          final int _cursorIndexOfResid_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_share_folder_share_rw_resid");
          final int _cursorIndexOfCreate = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_create");
          final int _cursorIndexOfDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_delete");
          final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_download");
          final int _cursorIndexOfEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_edit");
          final int _cursorIndexOfForward = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_forward");
          final int _cursorIndexOfMove = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_move");
          final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_open");
          final int _cursorIndexOfRename = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_rename");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_role");
          final int _cursorIndexOfRoleStr = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_roleStr");
          final int _cursorIndexOfSave = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_save");
          final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_folder_upload");
          // The list is sized to the row count up front. When no row matches, it stays empty
          // rather than null.
          _result = new ArrayList<com.elnoren.mobile.dalnetia.bean.DalneTiaFile1>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final com.elnoren.mobile.dalnetia.bean.FolderShare _tmpShareInfo;
            // The share is rebuilt unless all 15 of its columns are NULL. A row written with
            // shareInfo null fails this test, so _tmpShareInfo becomes null. A row with a share
            // but no Rw still has begin set and passes.
            if (! (_cursor.isNull(_cursorIndexOfOwner) && _cursor.isNull(_cursorIndexOfRestype_1) && _cursor.isNull(_cursorIndexOfFType) && _cursor.isNull(_cursorIndexOfWeburl) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfShareid) && _cursor.isNull(_cursorIndexOfEnd) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfBegin) && _cursor.isNull(_cursorIndexOfJoinpage) && _cursor.isNull(_cursorIndexOfInviteCode) && _cursor.isNull(_cursorIndexOfShareid_1) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfResid_1))) {
              final com.elnoren.mobile.dalnetia.bean.FolderShare.Rw _tmpRw;
              // Rw is tested on its own six columns only, which are a subset of the share test. A
              // share whose Rw columns are all NULL gets rw set to null below.
              if (! (_cursor.isNull(_cursorIndexOfJoinpage) && _cursor.isNull(_cursorIndexOfInviteCode) && _cursor.isNull(_cursorIndexOfShareid_1) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfResid_1))) {
                _tmpRw = new com.elnoren.mobile.dalnetia.bean.FolderShare.Rw();
                final String _tmpJoinpage;
                if (_cursor.isNull(_cursorIndexOfJoinpage)) {
                  _tmpJoinpage = null;
                } else {
                  _tmpJoinpage = _cursor.getString(_cursorIndexOfJoinpage);
                }
                _tmpRw.setJoinpage(_tmpJoinpage);
                final String _tmpInviteCode;
                if (_cursor.isNull(_cursorIndexOfInviteCode)) {
                  _tmpInviteCode = null;
                } else {
                  _tmpInviteCode = _cursor.getString(_cursorIndexOfInviteCode);
                }
                _tmpRw.setInviteCode(_tmpInviteCode);
                final String _tmpShareid;
                if (_cursor.isNull(_cursorIndexOfShareid_1)) {
                  _tmpShareid = null;
                } else {
                  _tmpShareid = _cursor.getString(_cursorIndexOfShareid_1);
                }
                _tmpRw.setShareid(_tmpShareid);
                final long _tmpStartTime;
                // startTime and endTime are read with getLong without a null check, because bind
                // writes them as numbers whenever an Rw is present.
                _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                _tmpRw.setStartTime(_tmpStartTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _tmpRw.setEndTime(_tmpEndTime);
                final String _tmpResid;
                if (_cursor.isNull(_cursorIndexOfResid_1)) {
                  _tmpResid = null;
                } else {
                  _tmpResid = _cursor.getString(_cursorIndexOfResid_1);
                }
                _tmpRw.setResid(_tmpResid);
              } else {
                _tmpRw = null;
              }
              // The FolderShare is created after its Rw so the finished Rw, or null, can be
              // attached through setRw at the end of this block.
              _tmpShareInfo = new com.elnoren.mobile.dalnetia.bean.FolderShare();
              final String _tmpOwner;
              if (_cursor.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null;
              } else {
                _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
              }
              _tmpShareInfo.setOwner(_tmpOwner);
              final String _tmpRestype;
              if (_cursor.isNull(_cursorIndexOfRestype_1)) {
                _tmpRestype = null;
              } else {
                _tmpRestype = _cursor.getString(_cursorIndexOfRestype_1);
              }
              _tmpShareInfo.setRestype(_tmpRestype);
              final String _tmpFType;
              if (_cursor.isNull(_cursorIndexOfFType)) {
                _tmpFType = null;
              } else {
                _tmpFType = _cursor.getString(_cursorIndexOfFType);
              }
              _tmpShareInfo.setFType(_tmpFType);
              final String _tmpWeburl;
              if (_cursor.isNull(_cursorIndexOfWeburl)) {
                _tmpWeburl = null;
              } else {
                _tmpWeburl = _cursor.getString(_cursorIndexOfWeburl);
              }
              _tmpShareInfo.setWeburl(_tmpWeburl);
              final String _tmpName_1;
              if (_cursor.isNull(_cursorIndexOfName_1)) {
                _tmpName_1 = null;
              } else {
                _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
              }
              _tmpShareInfo.setName(_tmpName_1);
              final String _tmpShareid_1;
              if (_cursor.isNull(_cursorIndexOfShareid)) {
                _tmpShareid_1 = null;
              } else {
                _tmpShareid_1 = _cursor.getString(_cursorIndexOfShareid);
              }
              _tmpShareInfo.setShareid(_tmpShareid_1);
              final String _tmpEnd;
              if (_cursor.isNull(_cursorIndexOfEnd)) {
                _tmpEnd = null;
              } else {
                _tmpEnd = _cursor.getString(_cursorIndexOfEnd);
              }
              _tmpShareInfo.setEnd(_tmpEnd);
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              _tmpShareInfo.setType(_tmpType);
              final long _tmpBegin;
              // begin is read without a null check. For shares written by bind it is never NULL,
              // since bind always writes a number for a present share.
              _tmpBegin = _cursor.getLong(_cursorIndexOfBegin);
              _tmpShareInfo.setBegin(_tmpBegin);
              _tmpShareInfo.setRw(_tmpRw);
            } else {
              _tmpShareInfo = null;
            }
            final com.elnoren.mobile.dalnetia.bean.FolderAuthority _tmpFolderAuthorization;
            // The authority is rebuilt unless all 12 of its columns are NULL. For example, a row
            // with role 2 and 0 in the other int columns has every column non-null, so the object
            // is created.
            if (! (_cursor.isNull(_cursorIndexOfCreate) && _cursor.isNull(_cursorIndexOfDelete) && _cursor.isNull(_cursorIndexOfDownload) && _cursor.isNull(_cursorIndexOfEdit) && _cursor.isNull(_cursorIndexOfForward) && _cursor.isNull(_cursorIndexOfMove) && _cursor.isNull(_cursorIndexOfOpen) && _cursor.isNull(_cursorIndexOfRename) && _cursor.isNull(_cursorIndexOfRole) && _cursor.isNull(_cursorIndexOfRoleStr) && _cursor.isNull(_cursorIndexOfSave) && _cursor.isNull(_cursorIndexOfUpload))) {
              _tmpFolderAuthorization = new com.elnoren.mobile.dalnetia.bean.FolderAuthority();
              final int _tmpCreate;
              // The int flags are read with getInt without null checks. bind writes all of them
              // whenever an authority is present.
              _tmpCreate = _cursor.getInt(_cursorIndexOfCreate);
              _tmpFolderAuthorization.setCreate(_tmpCreate);
              final int _tmpDelete;
              _tmpDelete = _cursor.getInt(_cursorIndexOfDelete);
              _tmpFolderAuthorization.setDelete(_tmpDelete);
              final int _tmpDownload;
              _tmpDownload = _cursor.getInt(_cursorIndexOfDownload);
              _tmpFolderAuthorization.setDownload(_tmpDownload);
              final int _tmpEdit;
              _tmpEdit = _cursor.getInt(_cursorIndexOfEdit);
              _tmpFolderAuthorization.setEdit(_tmpEdit);
              final int _tmpForward;
              _tmpForward = _cursor.getInt(_cursorIndexOfForward);
              _tmpFolderAuthorization.setForward(_tmpForward);
              final int _tmpMove;
              _tmpMove = _cursor.getInt(_cursorIndexOfMove);
              _tmpFolderAuthorization.setMove(_tmpMove);
              final int _tmpOpen;
              _tmpOpen = _cursor.getInt(_cursorIndexOfOpen);
              _tmpFolderAuthorization.setOpen(_tmpOpen);
              final int _tmpRename;
              _tmpRename = _cursor.getInt(_cursorIndexOfRename);
              _tmpFolderAuthorization.setRename(_tmpRename);
              final int _tmpRole;
              _tmpRole = _cursor.getInt(_cursorIndexOfRole);
              _tmpFolderAuthorization.setRole(_tmpRole);
              final String _tmpRoleStr;
              if (_cursor.isNull(_cursorIndexOfRoleStr)) {
                _tmpRoleStr = null;
              } else {
                _tmpRoleStr = _cursor.getString(_cursorIndexOfRoleStr);
              }
              _tmpFolderAuthorization.setRoleStr(_tmpRoleStr);
              final int _tmpSave;
              _tmpSave = _cursor.getInt(_cursorIndexOfSave);
              _tmpFolderAuthorization.setSave(_tmpSave);
              final int _tmpUpload;
              _tmpUpload = _cursor.getInt(_cursorIndexOfUpload);
              _tmpFolderAuthorization.setUpload(_tmpUpload);
            } else {
              _tmpFolderAuthorization = null;
            }
            final com.elnoren.mobile.dalnetia.bean.DalneTiaFile1 _item;
            // The top-level item is built after both nested objects, which are attached to it at
            // the end of the row.
            _item = new com.elnoren.mobile.dalnetia.bean.DalneTiaFile1();
            final String _tmpPuid;
            if (_cursor.isNull(_cursorIndexOfPuid)) {
              _tmpPuid = null;
            } else {
              _tmpPuid = _cursor.getString(_cursorIndexOfPuid);
            }
            _item.setPuid(_tmpPuid);
            final String _tmpSize;
            if (_cursor.isNull(_cursorIndexOfSize)) {
              _tmpSize = null;
            } else {
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
            }
            _item.setSize(_tmpSize);
            final String _tmpUploadDate;
            if (_cursor.isNull(_cursorIndexOfUploadDate)) {
              _tmpUploadDate = null;
            } else {
              _tmpUploadDate = _cursor.getString(_cursorIndexOfUploadDate);
            }
            _item.setUploadDate(_tmpUploadDate);
            final String _tmpCrc;
            if (_cursor.isNull(_cursorIndexOfCrc)) {
              _tmpCrc = null;
            } else {
              _tmpCrc = _cursor.getString(_cursorIndexOfCrc);
            }
            _item.setCrc(_tmpCrc);
            final boolean _tmpIsfile;
            final int _tmp;
            // Reverses the 1-or-0 encoding used in bind. For example, a stored 1 gives true and a
            // stored 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfIsfile);
            _tmpIsfile = _tmp != 0;
            _item.setIsfile(_tmpIsfile);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final String _tmpResid_1;
            if (_cursor.isNull(_cursorIndexOfResid)) {
              _tmpResid_1 = null;
            } else {
              _tmpResid_1 = _cursor.getString(_cursorIndexOfResid);
            }
            _item.setResid(_tmpResid_1);
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            _item.setObjectId(_tmpObjectId);
            final String _tmpDownUrl;
            if (_cursor.isNull(_cursorIndexOfDownUrl)) {
              _tmpDownUrl = null;
            } else {
              _tmpDownUrl = _cursor.getString(_cursorIndexOfDownUrl);
            }
            _item.setDownUrl(_tmpDownUrl);
            final String _tmpParentPath;
            if (_cursor.isNull(_cursorIndexOfParentPath)) {
              _tmpParentPath = null;
            } else {
              _tmpParentPath = _cursor.getString(_cursorIndexOfParentPath);
            }
            _item.setParentPath(_tmpParentPath);
            final boolean _tmpIsempty;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsempty);
            _tmpIsempty = _tmp_1 != 0;
            _item.setIsempty(_tmpIsempty);
            final String _tmpSuffix;
            if (_cursor.isNull(_cursorIndexOfSuffix)) {
              _tmpSuffix = null;
            } else {
              _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
            }
            _item.setSuffix(_tmpSuffix);
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            _item.setThumbnail(_tmpThumbnail);
            final String _tmpLocal_path;
            if (_cursor.isNull(_cursorIndexOfLocalPath)) {
              _tmpLocal_path = null;
            } else {
              _tmpLocal_path = _cursor.getString(_cursorIndexOfLocalPath);
            }
            _item.setLocal_path(_tmpLocal_path);
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            _item.setPreview(_tmpPreview);
            final String _tmpRestype_1;
            if (_cursor.isNull(_cursorIndexOfRestype)) {
              _tmpRestype_1 = null;
            } else {
              _tmpRestype_1 = _cursor.getString(_cursorIndexOfRestype);
            }
            _item.setRestype(_tmpRestype_1);
            final String _tmpFiletype;
            if (_cursor.isNull(_cursorIndexOfFiletype)) {
              _tmpFiletype = null;
            } else {
              _tmpFiletype = _cursor.getString(_cursorIndexOfFiletype);
            }
            _item.setFiletype(_tmpFiletype);
            final String _tmpFilepath;
            if (_cursor.isNull(_cursorIndexOfFilepath)) {
              _tmpFilepath = null;
            } else {
              _tmpFilepath = _cursor.getString(_cursorIndexOfFilepath);
            }
            _item.setFilepath(_tmpFilepath);
            final String _tmpCfid;
            if (_cursor.isNull(_cursorIndexOfCfid)) {
              _tmpCfid = null;
            } else {
              _tmpCfid = _cursor.getString(_cursorIndexOfCfid);
            }
            _item.setCfid(_tmpCfid);
            final String _tmpCloudUserId;
            if (_cursor.isNull(_cursorIndexOfCloudUserId)) {
              _tmpCloudUserId = null;
            } else {
              _tmpCloudUserId = _cursor.getString(_cursorIndexOfCloudUserId);
            }
            _item.setCloudUserId(_tmpCloudUserId);
            final int _tmpCloudType;
            // The primitive columns are read back with the widths their setters take: cloudType
            // and topsort as int, sort and duration as long.
            _tmpCloudType = _cursor.getInt(_cursorIndexOfCloudType);
            _item.setCloudType(_tmpCloudType);
            final long _tmpSort;
            _tmpSort = _cursor.getLong(_cursorIndexOfSort);
            _item.setSort(_tmpSort);
            final int _tmpTopsort;
            _tmpTopsort = _cursor.getInt(_cursorIndexOfTopsort);
            _item.setTopsort(_tmpTopsort);
            final String _tmpExtinfo;
            if (_cursor.isNull(_cursorIndexOfExtinfo)) {
              _tmpExtinfo = null;
            } else {
              _tmpExtinfo = _cursor.getString(_cursorIndexOfExtinfo);
            }
            _item.setExtinfo(_tmpExtinfo);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final String _tmpRestypevalue;
            if (_cursor.isNull(_cursorIndexOfRestypevalue)) {
              _tmpRestypevalue = null;
            } else {
              _tmpRestypevalue = _cursor.getString(_cursorIndexOfRestypevalue);
            }
            _item.setRestypevalue(_tmpRestypevalue);
            final String _tmpCreator;
            if (_cursor.isNull(_cursorIndexOfCreator)) {
              _tmpCreator = null;
            } else {
              _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
            }
            _item.setCreator(_tmpCreator);
            final String _tmpDeleteDate;
            if (_cursor.isNull(_cursorIndexOfDeleteDate)) {
              _tmpDeleteDate = null;
            } else {
              _tmpDeleteDate = _cursor.getString(_cursorIndexOfDeleteDate);
            }
            _item.setDeleteDate(_tmpDeleteDate);
            final String _tmpExpireDate;
            if (_cursor.isNull(_cursorIndexOfExpireDate)) {
              _tmpExpireDate = null;
            } else {
              _tmpExpireDate = _cursor.getString(_cursorIndexOfExpireDate);
            }
            _item.setExpireDate(_tmpExpireDate);
            // The nested objects built at the top of this iteration are attached here. A null
            // passed to either setter means that object's columns were all NULL.
            _item.setShareInfo(_tmpShareInfo);
            _item.setFolderAuthorization(_tmpFolderAuthorization);
            _result.add(_item);
          }
        } finally {
          // The cursor is closed even when reading throws, before the post hook and the return.
          _cursor.close();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return _result;
      }
    });
  }
}
