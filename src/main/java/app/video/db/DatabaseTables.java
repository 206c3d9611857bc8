/*
 * Declares the database file name and version plus one schema class per table, each describing its
 * table as a name and two parallel arrays of column names and SQL type clauses. VideoDatabase
 * reads these through the TableSchema getters. It concatenates each name with the type at the same
 * index to build CREATE TABLE statements. On a version change it compares the names against the
 * live table and adds any that are missing. Because both steps pair entries by position, the two
 * arrays of a class must have equal length and matching order.
 */
package app.video.db;

import android.provider.BaseColumns;

public class DatabaseTables {
    /**
     * Opened by VideoDatabase.OpenHelper; changing this name makes the helper open or create a
     * separate file rather than migrate the existing one.
     */
    public static final String DATABASE_NAME = "obdenia.db";
    /**
     * Passed to SQLiteOpenHelper. Any change from the version stored in the file, up or down,
     * makes VideoDatabase run its column-adding pass over every existing table, so a new column
     * only reaches installed databases if this number changes.
     */
    public static final int DATABASE_VERSION = 6;

    public DatabaseTables() 
    {
    }
    
    /**
     * Implementing BaseColumns only brings in its _ID and _COUNT name constants; none of the
     * column arrays below lists _ID, so no such column is created from them.
     */
    public static abstract class TableSchema implements BaseColumns
    {
    	/**
    	 * Order matters: entry i is paired with getColumnTypes()[i] both when the table is created
    	 * and during the upgrade pass.
    	 */
    	public abstract String[] getColumnNames();
    	public abstract String getTableName();
    	/**
    	 * Each entry begins with a space because it is appended directly after its column name,
    	 * e.g. "category_id" + " VARCHAR PRIMARY KEY".
    	 */
    	public abstract String[] getColumnTypes();
    }
    
    public static final class LocalVideoTable extends TableSchema
    {
    	public LocalVideoTable(){}
    	
    	/**
    	 * These name fields are not final. COLUMN_NAMES below copies their values when the class
    	 * initializes, so reassigning one at runtime would not change the array used to build or
    	 * upgrade the table.
    	 */
    	public static String TABLE_NAME="local_video";
    	public static String COLUMN_SERIES_ID="series_id";
    	public static String COLUMN_VIDEO_ID="video_id";
    	public static String COLUMN_VIDEO_NAME="video_name";
    	public static String COLUMN_VIDEO_FILE_LENGTH="video_file_length";
    	public static String COLUMN_SPEAKER="speaker";
    	public static String COLUMN_CATEGORY_ID="category_id";
    	public static String COLUMN_COVER_NAME="cover_name";
    	public static String COLUMN_VIDEO_FILE_NAME="video_file_name";
    	public static String COLUMN_VIDEO_LOCAL_PATH="video_local_path";
    	public static String COLUMN_VIDEO_DOWNLOAD_STATUS="video_download_status";
    	public static String COLUMN_VIDEO_DOWNLOAD_PROGRESS="video_download_progress";
    	public static String COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL="video_download_remote_file_url";
    	public static String COLUMN_VIDEO_DOWNLOAD_REMOTE_COVER_URL="video_download_remote_cover_url";
    	public static String COLUMN_VIDEO_ABSTRACT="video_abstract";
    	public static String COLUMN_MODULE_ID="module_id";
    	
    	/**
    	 * Fifteen columns. Paired with COLUMN_TYPES, video_file_length, video_download_status and
    	 * video_download_progress are integers defaulting to 0, module_id is a plain INTEGER, and
    	 * the rest are VARCHAR, with the two remote URL columns defaulting to 0.
    	 */
    	public final static String[] COLUMN_NAMES={COLUMN_SERIES_ID,COLUMN_VIDEO_ID,COLUMN_VIDEO_NAME,COLUMN_VIDEO_FILE_LENGTH,COLUMN_SPEAKER,COLUMN_CATEGORY_ID,COLUMN_COVER_NAME,COLUMN_VIDEO_FILE_NAME,COLUMN_VIDEO_LOCAL_PATH,COLUMN_VIDEO_DOWNLOAD_STATUS,COLUMN_VIDEO_DOWNLOAD_PROGRESS,COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL,COLUMN_VIDEO_DOWNLOAD_REMOTE_COVER_URL,COLUMN_VIDEO_ABSTRACT,COLUMN_MODULE_ID};
    	public  final static String[] COLUMN_TYPES={" VARCHAR "," VARCHAR "," VARCHAR"," INTEGER NOT NULL DEFAULT 0"
			," VARCHAR"," VARCHAR"," VARCHAR"," VARCHAR"," VARCHAR"," INTEGER NOT NULL  DEFAULT 0"
					," INTEGER NOT NULL  DEFAULT 0"," VARCHAR DEFAULT 0"," VARCHAR DEFAULT 0",
					" VARCHAR"," INTEGER"};
    	
    	@Override
		public String[] getColumnNames() {
			// Returns the shared static array itself, so a caller that writes into it changes the
			// schema seen by every later create or upgrade.
			return COLUMN_NAMES;
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}
    }

    /**
     * video_id is this table's primary key, so the created table holds at most one row per video.
     */
    public static final class PlayListTable extends TableSchema {
        public PlayListTable() {

        }

        public static final String TABLE_NAME = "play_list";
        public static final String COLUMN_VIDEO_ID = "video_id";
        public static final String COLUMN_VIDEO_NAME = "video_name";
        public static final String COLUMN_SPEAKER = "speaker";
        public static final String COLUMN_CATEGORY_ID = "category_id";
        public static final String COLUMN_COVER_NAME = "cover_name";
        public static final String COLUMN_VIDEO_FILE_NAME = "video_file_name";
        public static final String COLUMN_CURRENT_PLAY_TIME = "current_play_time";
        public static final String COLUMN_VIDEO_TYPE = "video_type";
        public static final String COLUMN_REMOTE_COVER_URL = "remote_cover_url";
        public static final String COLUMN_VIDEO_LOCAL_PATH = "video_local_path";
        public static final String COLUMN_M3U8_URL = "m3u8_url";
        public static final String COLUMN_SERIES_ID = "series_id";
        public static final String COLUMN_CURRENT_PLAY = "current_play";
        public static final String COLUMN_PLAYTIMES = "playtimes";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_SCORE = "score";
        public static final String COLUMN_SCORE_COUNT = "scoreCount";
        public static final String COLUMN_VIDEO_ABSTRACT = "video_abstract";
        public static final String COLUMN_LAST_PLAY = "last_play";
        public static final String COLUMN_LAST_PROGRESS = "last_progress";
        public static final String COLUMN_TOTAL_COUNT = "total_count";
        public static final String COLUMN_MODULE_ID = "module_id";
        /**
         * Twenty-two columns; the type at each index below belongs to the name at the same index.
         * For example, index 6 current_play_time and index 12 current_play are both INTEGER NOT
         * NULL DEFAULT 0.
         */
        public static final String[] COLUMN_NAMES = {
                COLUMN_VIDEO_ID, COLUMN_VIDEO_NAME, COLUMN_SPEAKER, COLUMN_CATEGORY_ID, COLUMN_COVER_NAME,
                COLUMN_VIDEO_FILE_NAME, COLUMN_CURRENT_PLAY_TIME, COLUMN_VIDEO_TYPE, COLUMN_REMOTE_COVER_URL,
                COLUMN_VIDEO_LOCAL_PATH, COLUMN_M3U8_URL,
                COLUMN_SERIES_ID, COLUMN_CURRENT_PLAY,
                COLUMN_PLAYTIMES, COLUMN_DATE, COLUMN_SCORE, COLUMN_SCORE_COUNT, COLUMN_VIDEO_ABSTRACT, COLUMN_LAST_PLAY,
                COLUMN_LAST_PROGRESS, COLUMN_TOTAL_COUNT, COLUMN_MODULE_ID
        };
        /**
         * playtimes, date, score and scoreCount are stored as VARCHAR, not numbers. last_play,
         * last_progress, total_count and module_id are plain INTEGER columns that may hold NULL.
         */
        public final static String[] COLUMN_TYPES = {
                " VARCHAR PRIMARY KEY", " VARCHAR", " VARCHAR", " VARCHAR", " VARCHAR",
                " VARCHAR", " INTEGER NOT NULL  DEFAULT 0", " INTEGER NOT NULL  DEFAULT 0", " VARCHAR NOT NULL  DEFAULT 0",
                " VARCHAR", " VARCHAR NOT NULL  DEFAULT 0", " VARCHAR NOT NULL  DEFAULT 0",
                " INTEGER NOT NULL  DEFAULT 0", " VARCHAR", " VARCHAR",
                " VARCHAR DEFAULT 0", " VARCHAR DEFAULT 0", " VARCHAR",
                " INTEGER", " INTEGER", " INTEGER", " INTEGER"
        };

        @Override
        public String[] getColumnNames() {
            return COLUMN_NAMES;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }
    }


    public static final class VideoCategoryTable extends TableSchema {
        public VideoCategoryTable() {

        }

        public static final String TABLE_NAME = "video_category";
        public static final String COLUMN_CATEGORY_ID = "category_id";
        public static final String COLUMN_CATEGORY_NAME = "category_name";
        public final static String[] COLUMN_NAMES = {COLUMN_CATEGORY_ID, COLUMN_CATEGORY_NAME};
        /**
         * category_id is the primary key; VideoCategoryDao looks rows up by it and passes it as
         * the null-column hack on insert.
         */
        public final static String[] COLUMN_TYPES = {" VARCHAR PRIMARY KEY", " VARCHAR"};

        @Override
        public String[] getColumnNames() {
            return COLUMN_NAMES;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }
    }
    
    public static final class PlayRecordTable extends TableSchema
    {
    	public PlayRecordTable(){}
    	
    	public static final String TABLE_NAME="play_record";
    	public static final String COLUMN_SERIES_ID="series_id";
    	public static final String COLUMN_VIDEO_EPISODE="video_episode";
    	public static final String COLUMN_PLAY_LENGTH="play_length";
    	public static final String COLUMN_TOTAL_LENGTH="total_length";
    	public static final String COLUMN_LAST_UPDATE="last_update";
    	
    	public final static String[] COLUMN_NAMES={COLUMN_SERIES_ID,COLUMN_VIDEO_EPISODE,COLUMN_PLAY_LENGTH,COLUMN_TOTAL_LENGTH,COLUMN_LAST_UPDATE};
    	/**
    	 * Only last_update is declared NOT NULL with a default of 0; the other four columns,
    	 * including the two lengths, are VARCHAR.
    	 */
    	public  final static String[] COLUMN_TYPES={" VARCHAR"," VARCHAR"," VARCHAR"," VARCHAR"," LONG NOT NULL  DEFAULT 0"};
    	
    	@Override
		public String[] getColumnNames() {
			return COLUMN_NAMES;
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}
    }
    
    public static final class VideoSeriesTable extends TableSchema
    {
    	public VideoSeriesTable(){}
    	
    	public static String TABLE_NAME="video_series";
    	/**
    	 * Column names here use camelCase, unlike the other tables, and the upgrade pass compares
    	 * them to the live columns with case-sensitive String.equals.
    	 */
    	public static String COLUMN_CATE_ID="cateId";
    	public static String COLUMN_ID="id";
    	public static String COLUMN_TITLE="title";
    	public static String COLUMN_KEYWORDS="keywords";
    	public static String COLUMN_SEARCH_TAG="searchTag";
    	public static String COLUMN_INSTITUTION="institution";
    	public static String COLUMN_LECTURER="lecturer";
    	public static String COLUMN_LECTURER_POS="lecturerPos";
    	public static String COLUMN_LECTURER_IMG="lecturerImg";
    	public static String COLUMN_LECTURER_INTRO="lecturerIntro";
    	public static String COLUMN_SOURCE="source";
    	public static String COLUMN_SUMMARY="summary";
    	public static String COLUMN_COVER="cover";
    	public static String COLUMN_COVER_LARGE="coverLarge";
    	
    	public final static String[] COLUMN_NAMES={COLUMN_CATE_ID,COLUMN_ID,
			COLUMN_TITLE,COLUMN_KEYWORDS,COLUMN_SEARCH_TAG,COLUMN_INSTITUTION
			,COLUMN_LECTURER,COLUMN_LECTURER_POS,COLUMN_LECTURER_IMG
			,COLUMN_LECTURER_INTRO,COLUMN_SOURCE,COLUMN_SUMMARY,COLUMN_COVER
			,COLUMN_COVER_LARGE};
    	/**
    	 * Fourteen columns, all declared as text, so every value, ids included, is stored with
    	 * text affinity.
    	 */
    	public  final static String[] COLUMN_TYPES={" text", " text", " text", " text",
			" text", " text", " text", " text", " text", " text", " text",
			" text", " text", " text"};
    	
    	@Override
		public String[] getColumnNames() {
			return COLUMN_NAMES;
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}
    }
    
    public static final class DownloadTable extends TableSchema
    {
    	public DownloadTable(){}
    	
    	public static String TABLE_NAME="download_data";
    	public static String COLUMN_VIDEO_ID="video_id";
    	public static String COLUMN_THREAD_ID="thread_id";
    	public static String COLUMN_THREAD_POS="thread_pos";
    	public static String COLUMN_THREAD_TOTAL="thread_total";
    	
    	/**
    	 * Four columns, all NOT NULL with no default, so every insert must supply all of them.
    	 */
    	public final static String[] COLUMN_NAMES={COLUMN_VIDEO_ID,COLUMN_THREAD_ID,COLUMN_THREAD_POS,COLUMN_THREAD_TOTAL};
    	/**
    	 * thread_id is TEXT while video_id, thread_pos and thread_total are integers.
    	 */
    	public  final static String[] COLUMN_TYPES={" INTEGER NOT NULL"," TEXT NOT NULL"," INTEGER NOT NULL"," INTEGER NOT NULL"};
    	
    	@Override
		public String[] getColumnNames() {
			return COLUMN_NAMES;
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}
    }
}
