/*
 * Describes local database tables as DbTable subclasses, one nested class per table. Each class
 * gives its table name, its column names and a parallel array of SQL column types. COLUMNS and
 * COLUMN_TYPES pair up by index: the type at position i belongs to the column at position i, so
 * the two arrays must keep the same length and order. Every table answers getIndexNames with null.
 * CommentTable is the only one that also carries a ready-made CREATE TABLE statement.
 */
package app.database2;

import app.book2.DbTable;

/**
 * 数据库表集合类
 */

public class DatabaseTables {

    /**
     * 电子笔记
     */
    public static class BookNoteTable extends DbTable {
        /**
         * Table name reported by getTableName; the constants below are the column names gathered
         * into COLUMNS.
         */
        public static final String TABLE_NAME = "bookNote";

        public static final String BOOK_ID = "bookID";
        public static final String FILE_ID = "fileID";
        public static final String BEGIN_OFFSET = "boffset";
        public static final String END_OFFSET = "eoffset";
        public static final String NOTE = "note";
        public static final String BEGIN_CONTENT_ID = "bcontentID";
        public static final String END_CONTENT_ID = "econtentID";

        /**
         * 类型
         */
        public static final String TYPE = "type";

        /**
         * 颜色
         */
        public static final String COLOR = "color";

        /**
         * 表示当前系统时间，记录时间
         */
        public static final String TIME = "time";
        /**
         * 表示修改的日期
         */
        public static final String DATE = "date";

        /**
         * Paired by position with COLUMN_TYPES: bookID TEXT, fileID INTEGER, boffset and eoffset
         * TEXT, bcontentID and econtentID TEXT, note TEXT, type and color INTEGER, time and date
         * LONG. A new column must be appended to both arrays at the same index.
         */
        public static String[] COLUMNS = {BOOK_ID,FILE_ID,BEGIN_OFFSET, END_OFFSET, BEGIN_CONTENT_ID, END_CONTENT_ID,
                NOTE,TYPE,COLOR,TIME,DATE};

        /**
         * Each entry begins with a space and holds the SQL type, plus any constraints, for the
         * column at the same index in COLUMNS.
         */
        public static String[] COLUMN_TYPES = {" TEXT"," INTEGER"," TEXT"," TEXT"," TEXT"," TEXT",
                " TEXT"," INTEGER"," INTEGER"," LONG"," LONG"};



        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            // Hands out the static array itself rather than a copy, so any change to it is seen by
            // every caller.
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            // Returned as is; its length must match COLUMNS, which is eleven here.
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            // Null here means no index names are declared for this table.
            return null;
        }
    }



    /**
     * 评论
     */
    public static class CommentTable extends DbTable {
        /**
         * getTableName reports this name, while CREATE_TABLE_SQL is built from SQL_TABLE_NAME,
         * which differs only in the case of its first letter.
         */
        public static final String TABLE_NAME = "commentTable";

        public static final String SQL_TABLE_NAME = "CommentTable";

        /**
         * 用于关联书籍
         */
        public static final String SSID = "ssid";
        public static final String TITLE = "title";

        public static final String TIMER = "timer";//评论时间
        public static final String PUBLISHER = "publisher";

        /**
         * Produces "CREATE TABLE CommentTable(ssid int , title TEXT ,timer TEXT ,publisher TEXT);"
         * from its own literal types, independently of COLUMN_TYPES. Changing one does not update
         * the other.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE " + SQL_TABLE_NAME + "(" +
                SSID + " int , " +
                TITLE + " TEXT ," +
                TIMER + " TEXT ," +
                PUBLISHER + " TEXT" +
                ");";
        public static String[] COLUMNS = {SSID, TITLE, TIMER, PUBLISHER };
        /**
         * All four columns are typed TEXT here, ssid included.
         */
        public static String[] COLUMN_TYPES = {" TEXT"," TEXT"," TEXT"," TEXT"};


        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            return null;
        }
    }





    /**
     * 阅读设置-字体表
     */
    public static class BookFontTable extends DbTable {
        public static final String TABLE_NAME = "bookFont";

        /**
         * 字体名称
         */
        public static final String FONT_TITLE = "fontTitle";
        /**
         * 字体
         */
        public static final String FONT_NAME = "fontName";


        /**
         * 默认字体标记
         */
        public static final String FONT_DEFAULT = "fontDefault";

        /**
         * insertTime and updateTime reuse the column names that the book DAO writes into
         * recent-book records.
         */
        public static final String INSERT_TIME = "insertTime";

        public static final String UPDATE_TIME = "updateTime";

        public static String[] COLUMNS = { FONT_TITLE, FONT_NAME, FONT_DEFAULT,
                INSERT_TIME, UPDATE_TIME };
        /**
         * fontDefault is the only constrained column: NOT NULL with default 0, so a row inserted
         * without it gets 0. The two time columns are LONG.
         */
        public static String[] COLUMN_TYPES = {" TEXT"," TEXT"," INTEGER NOT NULL DEFAULT 0"," LONG"," LONG"};

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            return null;
        }
    }

    /**
     * 数据库版本记录表
     */
    public static class DbVersionTable extends DbTable{
        public static final String TABLE_NAME = "db_version";

        public static final String VERSION = "version";


        public static final String REMARK = "remark";

        /**
         * 表示当前系统时间，记录时间
         */
        public static final String UPDATE_TIME = "update_time";

        public static String[] COLUMNS = {VERSION, REMARK,UPDATE_TIME};

        /**
         * By position: version int, remark TEXT, update_time INTEGER.
         */
        public static String[] COLUMN_TYPES = {" int"," TEXT"," INTEGER"};

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            return null;
        }
    }




    /**
     * 阅读设置表
     */
    public static class ReadSettingsTable extends DbTable {
        public static final String TABLE_NAME = "read_settings";

        public static final String FONT = "font";
        public static final String FONT_NAME = "font_name";
        public static final String FONT_PATH = "font_path";
        public static final String  FONT_DEFAULT = "font_default";
        public static final String FONT_SIZE = "font_size";
        public static final String LINE_SPACE = "line_space";
        public static final String WORD_SPACE = "word_space";
        public static final String PAGE_LEFT_SPACE = "page_left_space";
        public static final String PAGE_RIGHT_SPACE = "page_right_space";
        public static final String PAGE_TOP_SPACE = "page_top_space";
        public static final String PAGE_BOTTOM_SPACE = "page_bottom_space";
        public static final String FOREGROUND_COLOR = "foreground_color";
        public static final String BACKGROUND_COLOR = "background_color";
        public static final String BACKGROUND= "background";
        public static final String PAGE_TURN_MODE = "page_turn_mode";

        /**
         * 修改时间
         */
        public static final String UPDATE_TIME = "update_time";

        /**
         * Sixteen columns, so COLUMN_TYPES must list sixteen types in the same order.
         */
        public static String[] COLUMNS = {FONT, FONT_NAME, FONT_PATH, FONT_DEFAULT, FONT_SIZE,
                LINE_SPACE, WORD_SPACE,
                PAGE_LEFT_SPACE, PAGE_RIGHT_SPACE,
                PAGE_TOP_SPACE, PAGE_BOTTOM_SPACE,
                FOREGROUND_COLOR, BACKGROUND_COLOR, BACKGROUND,
                PAGE_TURN_MODE,
                UPDATE_TIME};

        /**
         * By position: font, font_name and font_path are TEXT. font_default through
         * background_color are int, covering size, line and word spacing, the four page margins
         * and both colours. background is TEXT, page_turn_mode is int and update_time is INTEGER.
         */
        public static String[] COLUMN_TYPES = {" TEXT"," TEXT"," TEXT"," int"," int",
                " int"," int",
                " int"," int",
                " int"," int",
                " int"," int"," TEXT",
                " int",
                " INTEGER"};

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            return null;
        }
    }




    /**
     * 云同步分享记录表
     */
    public static class ShareRecordsTable extends DbTable {
        public static final String TABLE_NAME = "share_records";

        public static final String SSID = "ssid";
        public static final String USER_NAME = "user_name";
        /**
         * 是否分享
         */
        public static final String SHARE = "share";
        /**
         * 类型
         */
        public static final String DATA_TYPE = "data_type";

        /**
         * 表示当前系统时间
         */
        public static final String UPDATE_TIME = "update_time";

        /**
         * Five columns, paired with the five types below.
         */
        public static String[] COLUMNS = {SSID, USER_NAME, SHARE,
                DATA_TYPE, UPDATE_TIME};

        /**
         * ssid and user_name TEXT, share and data_type int, update_time INTEGER.
         */
        public static String[] COLUMN_TYPES = {" TEXT"," TEXT"," int",
                " int"," INTEGER"};

         @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            return null;
        }
    }






    /**
     * 云同步书签修改记录表
     */
    public static class BookMarkCloudLogTable extends DbTable {
        public static final String TABLE_NAME = "book_mark_cloud_log";

        public static final String SSID = "ssid";
        public static final String USER_NAME = "user_name";
        /**
         * 版本号
         */
        public static final String REVISION = "revision";
        /**
         * 最后一次更新的md5
         */
        public static final String LAST_UPDATE_MD5 = "last_update_md5";
        /**
         * 表示当前系统时间
         */
        public static final String UPDATE_TIME = "update_time";



        /**
         * Same five columns as NoteCloudLogTable: ssid, user_name, revision, last_update_md5 and
         * update_time.
         */
        public static String[] COLUMNS = {SSID, USER_NAME, REVISION,
                LAST_UPDATE_MD5, UPDATE_TIME};

        /**
         * revision is int, the md5 is kept as TEXT and update_time is INTEGER.
         */
        public static String[] COLUMN_TYPES = {" TEXT"," TEXT"," int",
                " TEXT", " INTEGER"};


        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            return null;
        }
    }


    /**
     * 云同步电子笔记修改记录表
     */
    public static class NoteCloudLogTable extends DbTable {
        public static final String TABLE_NAME = "note_cloud_log";

        public static final String SSID = "ssid";
        public static final String USER_NAME = "user_name";
        /**
         * 版本号
         */
        public static final String REVISION = "revision";
        /**
         * 最后一次更新的md5
         */
        public static final String LAST_UPDATE_MD5 = "last_update_md5";
        /**
         * 表示当前系统时间
         */
        public static final String UPDATE_TIME = "update_time";



        /**
         * Column list and types are identical to BookMarkCloudLogTable and only TABLE_NAME
         * differs, so a change to one layout is not carried over to the other.
         */
        public static String[] COLUMNS = {SSID, USER_NAME, REVISION,
                LAST_UPDATE_MD5,UPDATE_TIME};

        /**
         * Must stay the same length as COLUMNS, five entries.
         */
        public static String[] COLUMN_TYPES = {" TEXT"," TEXT"," int",
                " TEXT", " INTEGER"};



        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            return null;
        }
    }


    /**
     * 云同步设置表
     */
    public static class CloudSettingsTable extends DbTable {
        public static final String TABLE_NAME = "cloud_settings";

        /**
         * 是否自动同步
         */
        public static final String AUTO_CLOUD = "auto_cloud";
        /**
         * 同步电子笔记
         */
        public static final String CLOUD_NOTE= "cloud_note";
        /**
         * 同步书签
         */
        public static final String CLOUD_BOOKMARK= "cloud_bookmark";
        /**
         * 同步分享分类
         */
        public static final String CLOUD_CLASSIFY = "cloud_classify";
        /**
         * 同步分享电子书籍
         */
        public static final String CLOUD_BOOKS = "cloud_books";

        /**
         * Five setting columns, each typed int in COLUMN_TYPES.
         */
        public static String[] COLUMNS = {AUTO_CLOUD, CLOUD_NOTE, CLOUD_BOOKMARK,
                CLOUD_CLASSIFY, CLOUD_BOOKS};

        public static String[] COLUMN_TYPES = {" int"," int", " int",
                " int"," int"};

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            return null;
        }
    }


    /**
     * 书签表
     */
    public static class BookMarkTable extends DbTable {
        /**
         * pageType and pageNo reuse the column names that the book DAO writes into recent-book
         * records.
         */
        public static final String TABLE_NAME = "bookMark";

        public static final String SSID = "ssid";
        public static final String TITLE = "title";
        /**
         * 页类型
         */
        public static final String PAGE_TYPE = "pageType";
        /**
         * 页code
         */
        public static final String PAGE_NO = "pageNo";
        /**
         * 备注
         */
        public static final String REMARK = "remark";
        /**
         * 书签类型
         */
        public static final String BM_TYPE = "bmType";

        public static final String INSERT_TIME = "insertTime";
        public static final String UPDATE_TIME = "updateTime";
        /**
         * 默认书签判断
         */
        public static final String IS_DEFAULT = "isDefault";

        /**
         * 字体类型
         */
        public static final String FONT_TYPE = "fontType";
        public static final String FONT_NO = "fontNo";
        /**
         * 读取记录
         */
        public static final String READ_RECORD = "readRecord";

        /**
         * 字体名称
         */
        public static final String FONT_TITLE = "fontTitle";
        /**
         * 字体名称
         */
        public static final String FONT_NAME = "fontName";

        /**
         * Eleven columns, paired by position with the eleven entries of COLUMN_TYPES.
         */
        public static String[] COLUMNS = { SSID, TITLE, PAGE_TYPE, PAGE_NO,
                REMARK, BM_TYPE,INSERT_TIME,UPDATE_TIME,FONT_TYPE,FONT_NO,READ_RECORD };

        /**
         * By position: ssid is TEXT NOT NULL, so every bookmark row needs an ssid. pageType,
         * pageNo, bmType and fontNo are NOT NULL with defaults 0, 1, 0 and 0. title, remark,
         * fontType and readRecord are plain TEXT, and insertTime and updateTime are LONG.
         */
        public static String[] COLUMN_TYPES = {" TEXT NOT NULL"," TEXT"," INTEGER NOT NULL DEFAULT 0"," INTEGER NOT NULL DEFAULT 1",
                " TEXT"," INTEGER NOT NULL DEFAULT 0", " LONG"," LONG"," TEXT"," INTEGER NOT NULL DEFAULT 0",
                " TEXT"};

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexNames() {
            // As in the other tables, no index names are declared.
            return null;
        }
    }
}
