/*
 * Stores and reads per-episode video playback progress in the SQLite table play_record. The
 * constructor opens the database through VideoDatabase and creates the table, and getInstance
 * hands out one lazily built shared object until close clears it. saveRecord looks up any row with
 * the same series id and episode through getRecord, then either inserts a new row or overwrites
 * the old one. getPagedRecords joins play_record with play_list and returns one page of rows,
 * newest first.
 */
package app.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.android.log.LogFacade;
import com.elnoren.video.document.VideoPlayRecordInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlayRecordDao {
	/**
	 * Filled lazily by getInstance; close clears it only when closing this same object, so the
	 * next getInstance builds a new one with a fresh connection.
	 */
	public static PlayRecordDao instance;
	/**
	 * Log tag used by saveRecord; it comes from PlayHistoryManager's simple name, not this
	 * class's.
	 */
	public static final String TAG = PlayHistoryManager.class.getSimpleName();
	public VideoDatabase dbHelper;
	public SQLiteDatabase database;
	
	public PlayRecordDao(Context context) {
		// The application context is used so the helper keeps no reference to the possibly
		// short-lived context passed in.
		dbHelper = new VideoDatabase(context.getApplicationContext());
		try {
			database = dbHelper.getDatabase();
			dbHelper.createPlayRecordTable(database);
			
		} catch (SQLException e) {
			e.printStackTrace();
			// Rethrown unchecked, so getInstance callers get a failure without handling a checked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	public static PlayRecordDao getInstance(Context context) {
		if (instance == null) {
			instance = new PlayRecordDao(context);
		}
		return instance;
	}
	
	public void close() {
		if (instance == this) {
			instance = null;
		}
		// Returns early when already closed, so a second close never reaches dbHelper.close.
		if(!database.isOpen()) {
			return;
		}
		try {
			database.close();
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * delete all play record in db.
	 */
	public boolean deleteAll() {
		// True only if at least one row was removed; an empty table gives false.
		return database.delete("play_record", null, null) > 0;
	}

	public boolean deleteBySeriesId(String seriesId) {
		return database.delete("play_record",
				"series_id" + " = ?", 
				new String[]{ seriesId }) > 0;
	}
	public LinkedList<VideoPlayRecordInfo> getAllRecords() {
		Cursor cursor = database.query("play_record", null, null,null,null, null,	null);
		LinkedList<VideoPlayRecordInfo> list = null;
		// The list is null only when the cursor is null; an empty table gives an empty list.
		if (cursor != null) {
			list = new LinkedList<VideoPlayRecordInfo>();
			while (cursor.moveToNext()) {
				list.add(parseRecord(cursor));
			}
			cursor.close();
		}
		return list;
	}
	
	public List<VideoPlayRecordInfo> getRecordsBySeriesId(String seriesId) throws SQLException {
		Cursor cursor = database.query("play_record", null, 
				"series_id" + " = ? ", 
				new String[] { seriesId },
				null, null, null);
		// Unlike getAllRecords, this list is created before the null check, so callers always get
		// a non-null list.
		List<VideoPlayRecordInfo> list = new ArrayList<VideoPlayRecordInfo>();
		if (cursor != null){
			while(cursor.moveToNext()){
				list.add(parseRecord(cursor));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Looks up the stored record with the same series id and episode.
	 * @param recordInfo the record to look up
	 * @return the stored record, or null if there is none
	 * @throws SQLException
	 */
	public VideoPlayRecordInfo getRecord(VideoPlayRecordInfo recordInfo) throws SQLException {
		// The episode is passed as its decimal string, for example 3 becomes "3", because
		// selection arguments are strings.
		Cursor cursor = database.query("play_record", null,
				"series_id" + " = ? AND " + "video_episode" + " = ?",
				new String[] { recordInfo.getSeriesId(), "" + recordInfo.getVideoEpisode() },
				null, null, null);
		VideoPlayRecordInfo info = null;
		if (cursor != null) {
			// If several rows match, only the first one is read.
			if (cursor.moveToFirst()) {
				info = parseRecord(cursor);
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * Columns are found by name, so this works with any query returning the full play_record row,
	 * whatever the column order.
	 */
	public final VideoPlayRecordInfo parseRecord(Cursor cursor) {
		VideoPlayRecordInfo info = new VideoPlayRecordInfo();
		info.setSeriesId(cursor.getString(cursor.getColumnIndex("series_id")));
		info.setVideoEpisode(cursor.getInt(cursor.getColumnIndex("video_episode")));
		info.setPlayLength(cursor.getInt(cursor.getColumnIndex("play_length")));
		info.setTotlaLength(cursor.getInt(cursor.getColumnIndex("total_length")));
		return info;
	}

	public List<VideoPlayRecordInfo> getPagedRecords(int limit, int currentPage) {
		// Two tables in the FROM clause form an inner join through the selection below; series_id
		// is qualified because both tables have it.
		String table = "play_list" + ", " + "play_record";
		String[] columns = {
				"play_record" + "." + "series_id",
				"video_name", "video_file_name",
				"video_episode", "play_length",
				"remote_cover_url" };

		// joins each play list entry with the record of its current episode
		String selection = "play_list" + "." + "series_id"
				+ " = " + "play_record" + "." + "series_id"
				+ " and " + "current_play" + " - 1 " + "= " + "video_episode"
				+ " and " + "module_id" + " = " + 1;

		// last_update is stamped by toContentValues on every insert and update, so the most
		// recently saved records come first.
		String sortOrder = "last_update desc";
		// pages count from 0: page 2 of 10 rows skips the newest 20
		Cursor cursor = database.query(table, columns, selection, null, null, null, sortOrder, currentPage * limit + "," + limit);
		// Null only when the cursor is null; a page past the end gives an empty list.
		List<VideoPlayRecordInfo> list = null;
		if (cursor != null){
			list = new ArrayList<VideoPlayRecordInfo>();
			while(cursor.moveToNext()){
				list.add(parseJoinedRecord(cursor));
			}
			cursor.close();
		}
        return list;
	}

	/**
	 * Total length is not in the projection of getPagedRecords, so it is never set here; name,
	 * file name and cover come from the play_list side.
	 */
	public final VideoPlayRecordInfo parseJoinedRecord(Cursor cursor) {
		VideoPlayRecordInfo info = new VideoPlayRecordInfo();
		info.setSeriesId(cursor.getString(cursor.getColumnIndex("series_id")));
		info.setVideoEpisode(cursor.getInt(cursor.getColumnIndex("video_episode")));
		info.setPlayLength(cursor.getInt(cursor.getColumnIndex("play_length")));
		info.setName(cursor.getString(cursor.getColumnIndex("video_name")));
		info.setVideoName(cursor.getString(cursor.getColumnIndex("video_file_name")));
		info.setVideoCover(cursor.getString(cursor.getColumnIndex("remote_cover_url")));
		return info;
	}

	public ContentValues toContentValues(VideoPlayRecordInfo localVideoBean) {
		ContentValues values = new ContentValues();
		// series_id is left out when null, and last_update always gets the current time.
		if (localVideoBean.getSeriesId() != null){
			values.put("series_id", localVideoBean.getSeriesId());
		}
		values.put("video_episode", localVideoBean.getVideoEpisode());
		values.put("play_length", localVideoBean.getPlayLength());
		values.put("total_length", localVideoBean.getTotlaLength());
		values.put("last_update", System.currentTimeMillis());
		return values;
	}

	/**
	 * Insert record into db.
	 */
	public long insertRecord(VideoPlayRecordInfo localVideoBean){
		// series_id is the column SQLite sets to null if the values are empty; the result is the
		// row id, or -1 on error.
		return database.insert("play_record", "series_id", toContentValues(localVideoBean));
	}

	/**
	 * 保存播放记录
	 * <p>如果此播放信息在数据库中存在，则只有当数据库中的播放长度和总长度都大于此次写入的值时，才不覆盖播放信息</p>
	 * @param playRecordInfo 播放记录
	 */
	public boolean saveRecord(VideoPlayRecordInfo playRecordInfo) {
		try {
			// A write is skipped only when both stored lengths are larger: stored 500/1000 against
			// new 300/900 returns false, while new 600/900 overwrites it.
			final VideoPlayRecordInfo recordInfo = getRecord(playRecordInfo);
			if (recordInfo == null) {
				LogFacade.createWriter().i(TAG, "insert record info:" + playRecordInfo.toString());
				return insertRecord(playRecordInfo) != -1;
			}

			// 存在播放记录
			if (recordInfo.getPlayLength() > playRecordInfo.getPlayLength()
					&& recordInfo.getTotlaLength() > playRecordInfo.getTotlaLength()) {
				// 数据库中播放记录 > 此次播放记录
				return false;
			}

			LogFacade.createWriter().i(TAG, "update record info:" + playRecordInfo.toString());
			// 覆盖播放记录
			return updateRecord(playRecordInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after an SQLException from the lookup, which is reported as a failed save.
		return false;
	}

	public boolean isSeriesMissing(String seriesId) {
		Cursor cursor = database.query("play_record", new String[] { "series_id" },
				"series_id" + " = ?", new String[] { seriesId }, null, null, null);
		// Starts true so that a null cursor makes the method return false, meaning not missing.
		boolean exsit = true;
		if(cursor != null) {
			exsit = cursor.getCount() > 0;
			cursor.close();
		}
		return !exsit;
	}
	
	/**
	 * record study record info in db.
	 */
	public boolean updateRecord(VideoPlayRecordInfo recordInfo) {
		final ContentValues values = toContentValues(recordInfo);
		// Matches on series id and episode as getRecord does; returns false when no row matched.
		return database.update("play_record", values, 
				"series_id" + " = ? AND "+"video_episode" + " = ?",
				new String[] { recordInfo.getSeriesId(), "" + recordInfo.getVideoEpisode() })
				> 0;
	}

}
