package app.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.ObdeNiaPlayListBean;

import java.sql.SQLException;

import app.video.db.DatabaseTables.PlayListTable;

/** Play history of series (play_list table): which episode was playing and how far it got. */
public class PlayHistoryManager {

    public static PlayHistoryManager instance;

    public VideoDatabase helper;
    public SQLiteDatabase db;

    public static synchronized PlayHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayHistoryManager(context.getApplicationContext());
        }
        return instance;
    }

    public PlayHistoryManager(Context context) {
        helper = new VideoDatabase(context);
        try {
            db = helper.getDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** The series' history row, or null when it was never played. */
    public synchronized ObdeNiaPlayListBean findBySeriesId(String seriesId) throws SQLException {
        if (db == null) {
            throw new SQLException("play history not open");
        }
        Cursor cursor = db.query(PlayListTable.TABLE_NAME, null, PlayListTable.COLUMN_SERIES_ID + " = ?",
                new String[]{seriesId == null ? "" : seriesId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ObdeNiaPlayListBean bean = new ObdeNiaPlayListBean();
            bean.setStrVideoId(string(cursor, PlayListTable.COLUMN_VIDEO_ID));
            bean.setStrVideoName(string(cursor, PlayListTable.COLUMN_VIDEO_NAME));
            bean.setStrSpeaker(string(cursor, PlayListTable.COLUMN_SPEAKER));
            bean.setStrCateId(string(cursor, PlayListTable.COLUMN_CATEGORY_ID));
            bean.setStrCoverName(string(cursor, PlayListTable.COLUMN_COVER_NAME));
            bean.setStrVideoFileName(string(cursor, PlayListTable.COLUMN_VIDEO_FILE_NAME));
            bean.setStrRemoteCoverUrl(string(cursor, PlayListTable.COLUMN_REMOTE_COVER_URL));
            bean.setStrVideoLocalPath(string(cursor, PlayListTable.COLUMN_VIDEO_LOCAL_PATH));
            bean.setStrM3u8Url(string(cursor, PlayListTable.COLUMN_M3U8_URL));
            bean.setStrSeriesId(string(cursor, PlayListTable.COLUMN_SERIES_ID));
            bean.setStrPlayTimes(string(cursor, PlayListTable.COLUMN_PLAYTIMES));
            bean.setStrScore(string(cursor, PlayListTable.COLUMN_SCORE));
            bean.setStrScoreCount(string(cursor, PlayListTable.COLUMN_SCORE_COUNT));
            bean.setStrAbstract(string(cursor, PlayListTable.COLUMN_VIDEO_ABSTRACT));
            bean.setnCurrentPlay(cursor.getInt(cursor.getColumnIndexOrThrow(PlayListTable.COLUMN_CURRENT_PLAY)));
            bean.setnCurrentPlayTime(cursor.getInt(cursor.getColumnIndexOrThrow(PlayListTable.COLUMN_CURRENT_PLAY_TIME)));
            bean.setnVideoType(cursor.getInt(cursor.getColumnIndexOrThrow(PlayListTable.COLUMN_VIDEO_TYPE)));
            return bean;
        } finally {
            cursor.close();
        }
    }

    /** Starts the history of a series with this item; a series already kept is left as it is. */
    public synchronized boolean insert(ObdeNiaPlayListBean bean) {
        if (db == null || bean == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(PlayListTable.COLUMN_VIDEO_ID, bean.getStrVideoId() == null ? bean.getStrSeriesId() : bean.getStrVideoId());
        values.put(PlayListTable.COLUMN_VIDEO_NAME, bean.getStrVideoName());
        values.put(PlayListTable.COLUMN_SPEAKER, bean.getStrSpeaker());
        values.put(PlayListTable.COLUMN_CATEGORY_ID, bean.getStrCateId());
        values.put(PlayListTable.COLUMN_COVER_NAME, bean.getStrCoverName());
        values.put(PlayListTable.COLUMN_VIDEO_FILE_NAME, bean.getStrVideoFileName());
        values.put(PlayListTable.COLUMN_REMOTE_COVER_URL, nonNull(bean.getStrRemoteCoverUrl()));
        values.put(PlayListTable.COLUMN_VIDEO_LOCAL_PATH, bean.getStrVideoLocalPath());
        values.put(PlayListTable.COLUMN_M3U8_URL, nonNull(bean.getStrM3u8Url()));
        values.put(PlayListTable.COLUMN_SERIES_ID, nonNull(bean.getStrSeriesId()));
        values.put(PlayListTable.COLUMN_PLAYTIMES, bean.getStrPlayTimes());
        values.put(PlayListTable.COLUMN_SCORE, bean.getStrScore());
        values.put(PlayListTable.COLUMN_SCORE_COUNT, bean.getStrScoreCount());
        values.put(PlayListTable.COLUMN_VIDEO_ABSTRACT, bean.getStrAbstract());
        values.put(PlayListTable.COLUMN_CURRENT_PLAY, bean.getnCurrentPlay());
        values.put(PlayListTable.COLUMN_CURRENT_PLAY_TIME, bean.getnCurrentPlayTime());
        values.put(PlayListTable.COLUMN_VIDEO_TYPE, bean.getnVideoType());
        return db.insertWithOnConflict(PlayListTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public synchronized boolean deleteBySeriesId(String seriesId) {
        if (db == null) {
            return false;
        }
        return db.delete(PlayListTable.TABLE_NAME, PlayListTable.COLUMN_SERIES_ID + " = ?",
                new String[]{seriesId == null ? "" : seriesId}) > 0;
    }

    /** Where a series stands: the episode, the time in it, the last position, how many episodes, and its name. */
    public synchronized boolean updatePlayProgress(String seriesId, int currentPlay, int currentPlayTime, int lastProgress,
                                                   int totalCount, int moduleId, String videoName) {
        ContentValues values = new ContentValues();
        values.put(PlayListTable.COLUMN_CURRENT_PLAY, currentPlay);
        values.put(PlayListTable.COLUMN_CURRENT_PLAY_TIME, currentPlayTime);
        values.put(PlayListTable.COLUMN_LAST_PROGRESS, lastProgress);
        values.put(PlayListTable.COLUMN_TOTAL_COUNT, totalCount);
        values.put(PlayListTable.COLUMN_MODULE_ID, moduleId);
        values.put(PlayListTable.COLUMN_VIDEO_NAME, videoName);
        return update(seriesId, values);
    }

    /** The episode now playing becomes the series' current and last played one. */
    public synchronized boolean updateCurrentPlay(String seriesId, int currentPlay, int moduleId) {
        ContentValues values = new ContentValues();
        values.put(PlayListTable.COLUMN_CURRENT_PLAY, currentPlay);
        values.put(PlayListTable.COLUMN_LAST_PLAY, currentPlay);
        values.put(PlayListTable.COLUMN_MODULE_ID, moduleId);
        return update(seriesId, values);
    }

    /** The episode and time reached when playback stops. */
    public synchronized boolean updatePlayRecord(String seriesId, int currentPlay, int currentPlayTime, int lastProgress) {
        ContentValues values = new ContentValues();
        values.put(PlayListTable.COLUMN_CURRENT_PLAY, currentPlay);
        values.put(PlayListTable.COLUMN_CURRENT_PLAY_TIME, currentPlayTime);
        values.put(PlayListTable.COLUMN_LAST_PROGRESS, lastProgress);
        return update(seriesId, values);
    }

    private boolean update(String seriesId, ContentValues values) {
        if (db == null) {
            return false;
        }
        return db.update(PlayListTable.TABLE_NAME, values, PlayListTable.COLUMN_SERIES_ID + " = ?",
                new String[]{seriesId == null ? "" : seriesId}) > 0;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
