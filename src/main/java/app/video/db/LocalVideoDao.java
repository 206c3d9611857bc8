/*
 * Persists locally downloaded video records as ObdeNiaLocalVideoBean rows in LocalVideoTable, and
 * looks them up by video id, file name, video name, category, series, or module with download
 * status. Every read maps rows through fromCursor, and every insert or full update builds its
 * values through toContentValues, so both must stay in step with the table's columns. A shared
 * instance from getInstance keeps one database handle; close releases it and clears the instance
 * so the next getInstance opens a new one. All writing methods are synchronized on the instance.
 */
package app.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.ObdeNiaLocalVideoBean;

import java.sql.SQLException;
import java.util.LinkedList;

import app.video.db.DatabaseTables.LocalVideoTable;

/*本地下载视频存储数据库表操作*/
public class LocalVideoDao {

    public VideoDatabase helper;
    public SQLiteDatabase db;
    /**
     * Cleared by close, so it may be rebuilt several times in a process.
     */
    public static LocalVideoDao instance;

    public static LocalVideoDao getInstance(Context context) {
        if (null == instance) {
            // The application context keeps the shared instance from holding a shorter-lived
            // context.
            instance = new LocalVideoDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Unlike DownloadThreadDao it creates no table, so LocalVideoTable has to exist by the time
     * queries run.
     */
    public LocalVideoDao(Context context) {
        helper = new VideoDatabase(context);
        try {
            db = helper.getDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        // After close, the shared instance is dropped so getInstance opens a fresh one.
        if (instance == this) {
            instance = null;
        }
        // If the handle is already closed, the method returns here after clearing instance, so a
        // second call does no further work.
        if (!db.isOpen()) return;
        try {
            db.close();
            // The database is closed before its helper; an exception from either is only printed.
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    synchronized public boolean deleteAll() {
        // A null where clause deletes every row in the table.
        int result = db.delete(LocalVideoTable.TABLE_NAME, null, null);
        return result > 0 ? true : false;
    }

    synchronized public boolean deleteByVideoId(String videoid) {
        String whereString = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        String[] whereArgs = new String[]{videoid};
        // Every row with this video id is removed, and the result is true when at least one was.
        int result = db.delete(LocalVideoTable.TABLE_NAME, whereString, whereArgs);
        return result > 0 ? true : false;
    }

    synchronized public boolean deleteByFilePath(String videoname) {
        // Matches on the file-name column, the same one getByFullName queries, not on the local
        // path column.
        String whereString = LocalVideoTable.COLUMN_VIDEO_FILE_NAME + " = ?";
        String[] whereArgs = new String[]{videoname};
        int result = db.delete(LocalVideoTable.TABLE_NAME, whereString, whereArgs);
        return result > 0 ? true : false;
    }

    public boolean existsByVideoId(String videoid) {
        boolean result = false;
        String selection = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        String[] selectionArgs = new String[]{videoid};
        // All columns are fetched although only the row count is used; any number of matches above
        // zero gives true.
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        cursor.close();
        if (count > 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public LinkedList<ObdeNiaLocalVideoBean> getAll() {
        // Stays null only if the query returns no cursor; an empty table gives an empty list.
        LinkedList<ObdeNiaLocalVideoBean> result = null;
        // No ORDER BY is given, so rows come back in the order SQLite returns them.
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, null, null, null, null, null, null);
        if (cursor != null) {
            result = new LinkedList<>();
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
            cursor.close();
        }
        return result;
    }

    public ObdeNiaLocalVideoBean getByFullName(String videoFullName) {

        ObdeNiaLocalVideoBean result = null;
        String selection = LocalVideoTable.COLUMN_VIDEO_FILE_NAME + " = ?";
        String[] selectionArgs = new String[]{videoFullName};
        // With several rows of the same file name, only the first is returned; none gives null.
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = fromCursor(cursor);
            }
            cursor.close();
        }
        return result;
    }
    public LinkedList<ObdeNiaLocalVideoBean> getByCateId(String cateId) throws SQLException {
        String selection = LocalVideoTable.COLUMN_CATEGORY_ID + " = ?";
        String[] selectionArgs = new String[]{cateId};
        // Unlike the single-row lookups, this one has no null check on the cursor; no match gives
        // an empty list.
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        LinkedList<ObdeNiaLocalVideoBean> result = new LinkedList<ObdeNiaLocalVideoBean>();
        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    public ObdeNiaLocalVideoBean getByVideoName(String videoName) throws SQLException {

        ObdeNiaLocalVideoBean result = null;
        String selection = LocalVideoTable.COLUMN_VIDEO_NAME + " = ?";
        String[] selectionArgs = new String[]{videoName};
        // First row of that name, or null.
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = fromCursor(cursor);
            }
            cursor.close();
        }
        return result;

    }
    public ObdeNiaLocalVideoBean getByVideoId(String videoId) {
        ObdeNiaLocalVideoBean result = null;
        String selection = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        String[] selectionArgs = new String[]{videoId};
        // First row with that video id, or null when none exists.
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = fromCursor(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /** The first video kept of the series, or null. */
    public ObdeNiaLocalVideoBean findBySeriesId(String seriesId) {
        ObdeNiaLocalVideoBean result = null;
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, null, LocalVideoTable.COLUMN_SERIES_ID + " = ?",
                new String[]{seriesId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = fromCursor(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * @param module_id
     * @return 根据module_id获取下载状态为0的视频
     */
    public LinkedList<ObdeNiaLocalVideoBean> getUnfinishedByModuleId(int module_id) {
        // The status literal is written into the clause and only the module id is bound. For
        // module 3 the query is "status = 0 and module = ?" with argument "3".
        String selection = LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS
                + " = 0" + " and "
                + LocalVideoTable.COLUMN_MODULE_ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(module_id)};
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, null
                , selection, selectionArgs, null, null, null);
        LinkedList<ObdeNiaLocalVideoBean> result = new LinkedList<ObdeNiaLocalVideoBean>();
        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * @param module_id
     * @return 根据module_id获取下载状态大于0的视频
     */
    public LinkedList<ObdeNiaLocalVideoBean> getFinishedByModuleId(int module_id) {
        // Any status above zero matches, so rows at status 1 or 2 (the two values
        // resetDownloadingStatus works with) both land here and not in getUnfinishedByModuleId.
        String selection = LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS
                + " > 0" + " and "
                + LocalVideoTable.COLUMN_MODULE_ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(module_id)};
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, null
                , selection, selectionArgs, null, null, null);
        LinkedList<ObdeNiaLocalVideoBean> result = new LinkedList<ObdeNiaLocalVideoBean>();
        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Columns are looked up by name, so the cursor must carry every listed column; every query
     * here that feeds this method passes a null projection, which selects all columns.
     */
    public ObdeNiaLocalVideoBean fromCursor(Cursor c) {
        ObdeNiaLocalVideoBean result = new ObdeNiaLocalVideoBean();
        result.setSeriesId(c.getString(c.getColumnIndex(LocalVideoTable.COLUMN_SERIES_ID)));
        result.setVideoId(c.getString(c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_ID)));
        result.setVideoName(c.getString(c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_NAME)));
        result.setSpeaker(c.getString(c.getColumnIndex(LocalVideoTable.COLUMN_SPEAKER)));
        result.setCateId(c.getString(c.getColumnIndex(LocalVideoTable.COLUMN_CATEGORY_ID)));
        result.setCoverName((c.getString(c.getColumnIndex(LocalVideoTable.COLUMN_COVER_NAME))));
        result.setFileName(c.getString(c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_FILE_NAME)));
        result.setLocalPath(c.getString(c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_LOCAL_PATH)));
        result.setFileLength(c.getInt(c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_FILE_LENGTH)));
        result.setDownloadStatus(c.getInt((c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS))));
        result.setDownloadProgress(c.getInt((c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_PROGRESS))));
        result.setRemoteCoverUrl(c.getString(
                c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_COVER_URL)));
        result.setRemoteFileUrl(c.getString(
                c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL)));
        result.setAbstracts(c.getString(c.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_ABSTRACT)));
        result.setModuleId(c.getInt(c.getColumnIndex(LocalVideoTable.COLUMN_MODULE_ID)));
        return result;
    }

    /**
     * Null fields are left out, so an update leaves those columns as they were and an insert
     * leaves them to the table's defaults. The module id alone is always put. A bean with only a
     * video id and status 2 gives values for video id, status and module id.
     */
    public ContentValues toContentValues(ObdeNiaLocalVideoBean object) {
        ContentValues result = new ContentValues();
        if (object.getSeriesId() != null) {
            result.put(LocalVideoTable.COLUMN_SERIES_ID, object.getSeriesId());
        }
        if (object.getVideoId() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_ID, object.getVideoId());
        }
        if (object.getVideoName() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_NAME, object.getVideoName());
        }
        if (object.getSpeaker() != null) {
            result.put(LocalVideoTable.COLUMN_SPEAKER, object.getSpeaker());
        }
        if (object.getCateId() != null) {
            result.put(LocalVideoTable.COLUMN_CATEGORY_ID, object.getCateId());
        }
        if (object.getCoverName() != null) {
            result.put(LocalVideoTable.COLUMN_COVER_NAME, object.getCoverName());
        }
        if (object.getFileName() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_FILE_NAME, object.getFileName());
        }
        if (object.getLocalPath() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_LOCAL_PATH, object.getLocalPath());
        }
        if (object.getDownloadStatus() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS, object.getDownloadStatus());
        }
        if (object.getDownloadProgress() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_PROGRESS, object.getDownloadProgress());
        }
        if (object.getRemoteCoverUrl() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_COVER_URL, object.getRemoteCoverUrl());
        }
        if (object.getFileLength() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_FILE_LENGTH, object.getFileLength());
        }
        if (object.getRemoteFileUrl() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL, object.getRemoteFileUrl());
        }
        if (object.getAbstracts() != null) {
            result.put(LocalVideoTable.COLUMN_VIDEO_ABSTRACT, object.getAbstracts());
        }
        result.put(LocalVideoTable.COLUMN_MODULE_ID, object.getModuleId());

        return result;
    }

    synchronized public long insert(ObdeNiaLocalVideoBean localVideoBean) {
        ContentValues initialValues = toContentValues(localVideoBean);

        long result = -1L;
        // The null-column argument only matters for empty values, which toContentValues never
        // produces because it always adds the module id. The result is the new row id, or -1 when
        // the insert fails.
        result = db.insert(LocalVideoTable.TABLE_NAME, LocalVideoTable.COLUMN_VIDEO_ID, initialValues);
        return result;
    }

    public boolean isEmpty() {
        // getAll更耗时
        String table = LocalVideoTable.TABLE_NAME + " limit 1";
        String[] columns = {LocalVideoTable.COLUMN_VIDEO_ID};
        Cursor cursor = db.query(table, columns, null, null, null, null, null);
        boolean result = false;
        if (cursor != null) {
            // A null cursor leaves result false, so the table is then reported as not empty.
            result = cursor.getCount() > 0 ? false : true;
            cursor.close();
        }
        return result;
    }

    public boolean notExistsByVideoId(String videoid) {
        boolean result = false;
        String selection = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        // Only three columns are fetched, because just the row count matters here.
        String[] columns = {LocalVideoTable.COLUMN_VIDEO_ID,
                LocalVideoTable.COLUMN_VIDEO_NAME,
                LocalVideoTable.COLUMN_SPEAKER
        };
        String[] selectionArgs = new String[]{videoid};
        Cursor cursor = db.query(LocalVideoTable.TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            // Zero matching rows gives true; a null cursor leaves false.
            result = cursor.getCount() > 0 ? false : true;
            cursor.close();
        }
        return result;
    }


    synchronized public boolean update(ObdeNiaLocalVideoBean localVideoBean) {
        // The bean's own video id picks the rows, so the id has to be set on it before calling.
        return updateByVideoId(localVideoBean.getVideoId(), localVideoBean);
    }

    public synchronized boolean updateByRemoteFileUrl(String remoteFilePath, ObdeNiaLocalVideoBean localVideoBean) {
        String whereClause = LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL + " = ?";
        String[] whereArgs = new String[]{remoteFilePath};
        ContentValues values = toContentValues(localVideoBean);
        // Every row with this remote file URL gets the same non-null fields from the bean.
        int result = db.update(LocalVideoTable.TABLE_NAME,
                values,
                whereClause,
                whereArgs);
        return result > 0 ? true : false;
    }

    public synchronized boolean updateByVideoId(String videoid, ObdeNiaLocalVideoBean localVideoBean) {
        String whereClause = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        String[] whereArgs = new String[]{videoid};
        // Only the bean's non-null fields and its module id are written; the result is true when
        // any row matched.
        ContentValues values = toContentValues(localVideoBean);
        int result = db.update(LocalVideoTable.TABLE_NAME,
                values,
                whereClause,
                whereArgs);
        return result > 0 ? true : false;
    }

    public synchronized boolean updateDownloadStatus(String video_id, int status) {
        String whereClause = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        String[] whereArgs = new String[]{video_id};
        ContentValues values = new ContentValues();
        // Only the status column changes, and the other fields of the row stay as they are.
        values.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS, status);
        int result = db.update(LocalVideoTable.TABLE_NAME,
                values,
                whereClause,
                whereArgs);
        return result > 0 ? true : false;
    }

    public synchronized boolean resetDownloadingStatus() {
        String whereClause = LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS + " = 1"; // 将download_status为1的记录改为2
        ContentValues values = new ContentValues();
        values.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS
                , 2);
        // The clause holds its own literal, so no where arguments are passed; the result is true
        // when at least one row had status 1.
        int result = db.update(LocalVideoTable.TABLE_NAME,
                values,
                whereClause,
                null);
        return result > 0 ? true : false;
    }

    public synchronized boolean updateFileLength(String video_id, int fileLength) {
        String whereClause = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        String[] whereArgs = new String[]{video_id};
        ContentValues values = new ContentValues();
        // Only the file-length column is written for rows with this video id.
        values.put(LocalVideoTable.COLUMN_VIDEO_FILE_LENGTH, fileLength);
        int result = db.update(LocalVideoTable.TABLE_NAME,
                values,
                whereClause,
                whereArgs);
        return result > 0 ? true : false;
    }

}
