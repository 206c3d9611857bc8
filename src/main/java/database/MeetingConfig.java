/*
 * Single instance that opens the video database once and reads one row of its video series table
 * into a VideoSeriesInfo. getInstance creates the instance on first use from the application
 * context. If opening the database throws SQLException, db stays null and every lookup returns
 * null.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.document.VideoSeriesInfo;

import java.sql.SQLException;

import app.video.db.DatabaseTables.VideoSeriesTable;
import app.video.db.VideoDatabase;

/**
 * Reads the video series kept in the video database's video_series table (the open course
 * download screen opens a downloaded video with its series).
 */
public class MeetingConfig {
    /**
     * Set by getInstance on its first call and then reused.
     */
    public static MeetingConfig instance;
    public SQLiteDatabase db;

    public MeetingConfig(Context context) {
        try {
            // On SQLException the trace is printed and construction still completes, leaving db
            // null.
            db = new VideoDatabase(context).getDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Only the application
     * context is kept, never the caller's context.
     */
    public static synchronized MeetingConfig getInstance(Context context) {
        if (instance == null) {
            instance = new MeetingConfig(context.getApplicationContext());
        }
        return instance;
    }

    /** The series with this id, or null when it isn't stored. */
    public VideoSeriesInfo getSeriesInfo(String seriesId) {
        // Returns null without querying when there is no database or no id.
        if (db == null || seriesId == null) return null;
        // The id is bound as a query argument, not spliced into the SQL. The cursor closes when
        // the block ends, including on exceptions.
        try (Cursor c = db.query(VideoSeriesTable.TABLE_NAME, null, VideoSeriesTable.COLUMN_ID + " = ?", new String[]{seriesId}, null, null, null)) {
            // Only the first matching row is read; if no row matches, the result is null.
            if (!c.moveToFirst()) return null;
            VideoSeriesInfo info = new VideoSeriesInfo();
            // Each column is looked up by name, so a missing column throws
            // IllegalArgumentException instead of reading the wrong value.
            info.setSerid(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_ID)));
            info.setTitle(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_TITLE)));
            info.setKeywords(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_KEYWORDS)));
            info.setSearchtag(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_SEARCH_TAG)));
            info.setInstitution(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_INSTITUTION)));
            info.setKeySpeaker(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_LECTURER)));
            info.setSpeakerPosition(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_LECTURER_POS)));
            info.setSpeakerPhoto(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_LECTURER_IMG)));
            info.setSpeakerIntroduction(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_LECTURER_INTRO)));
            info.setSource(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_SOURCE)));
            info.setAbstracts(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_SUMMARY)));
            info.setCover(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_COVER)));
            info.setCoverLarge(c.getString(c.getColumnIndexOrThrow(VideoSeriesTable.COLUMN_COVER_LARGE)));
            return info;
        }
    }
}
