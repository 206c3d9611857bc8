/*
 * Schema descriptions for the reader's local tables, each a nested TableSchema subclass that
 * reports its table name through getTableName and its column names through getColumns. Every class
 * keeps two arrays of equal length, COLUMNS with the column names and COLUMN_TYPES with a type
 * clause for each. The entries line up by position, so a new column must be added to both arrays
 * at the same index. Every getIndexColumns returns null. No class holds state beyond its static
 * constants and arrays.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.TableSchema;

/**
 * Holder with no fields or methods of its own; all content lives in the static nested schema
 * classes below.
 */
public class ReaderTables {


    /**
     * Bookmark rows for a book identified by ssid. Among the listed columns only ssid is a
     * required TEXT column. pageType, pageNo, bmType and fontNo are NOT NULL with defaults, so an
     * insert that leaves them out still stores 0, 1, 0 and 0.
     */
    public static class BookMarkTable extends TableSchema {

        public static final String TABLE_NAME = "bookMark";

        public static final String SSID = "ssid";
        public static final String TITLE = "title";
        public static final String PAGE_TYPE = "pageType";
        public static final String PAGE_NO = "pageNo";
        public static final String REMARK = "remark";
        public static final String BM_TYPE = "bmType";
        public static final String INSERT_TIME = "insertTime";
        public static final String UPDATE_TIME = "updateTime";
        public static final String IS_DEFAULT = "isDefault";
        public static final String FONT_TYPE = "fontType";
        public static final String FONT_NO = "fontNo";
        public static final String READ_RECORD = "readRecord";

        public static final String FONT_TITLE = "fontTitle";
        public static final String FONT_NAME = "fontName";

        /**
         * The trailing labels count from 1 while Java indexes from 0. For example, PAGE_NO is
         * labelled +4, sits at index 3 and pairs with COLUMN_TYPES[3], ' INTEGER NOT NULL DEFAULT
         * 1'. That pairing makes the default page number 1, while the other constrained integers
         * default to 0.
         */
        public static String[] COLUMNS = {
                SSID//1
                , TITLE//+2
                , PAGE_TYPE//+3
                , PAGE_NO//+4
                , REMARK//+5
                , BM_TYPE//+6
                , INSERT_TIME//+7
                , UPDATE_TIME//+8
                , FONT_TYPE//+9
                , FONT_NO//+10
                , READ_RECORD//+11
        };

        /**
         * Each clause begins with a space, so joining a name with its clause gives a valid column
         * definition without extra spacing. For example, 'pageNo' + ' INTEGER NOT NULL DEFAULT 1'
         * gives 'pageNo INTEGER NOT NULL DEFAULT 1'. insertTime and updateTime at indices 6 and 7
         * both use ' LONG'.
         */
        public static String[] COLUMN_TYPES = {
                " TEXT NOT NULL",//1
                " TEXT",//+2
                " INTEGER NOT NULL DEFAULT 0",//+3
                " INTEGER NOT NULL DEFAULT 1",//+4
                " TEXT",//+5
                " INTEGER NOT NULL DEFAULT 0",//+6
                " LONG",//+7
                " LONG",//+8
                " TEXT",//+9
                " INTEGER NOT NULL DEFAULT 0",//+10
                " TEXT",//+11
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * Returns null rather than an empty array, so any code that reads index columns from a
         * schema must check for null before iterating.
         */
        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }

    /**
     * Font records kept in bookFont. The only constrained column is fontDefault, which is NOT NULL
     * and defaults to 0. Title, name and the two timestamps may all be null.
     */
    public static class FontTable extends TableSchema {

        public static final String TABLE_NAME = "bookFont";

        public static final String FONT_TITLE = "fontTitle";
        public static final String FONT_NAME = "fontName";
        public static final String FONT_DEFAULT = "fontDefault";
        public static final String INSERT_TIME = "insertTime";
        public static final String UPDATE_TIME = "updateTime";

        /**
         * Five names that pair by position with the five clauses below; FONT_DEFAULT at index 2
         * pairs with the NOT NULL clause.
         */
        public static String[] COLUMNS = {
                FONT_TITLE//1
                , FONT_NAME//+2
                , FONT_DEFAULT//+3
                , INSERT_TIME//+4
                , UPDATE_TIME//+5
        };

        public static String[] COLUMN_TYPES = {
                " TEXT"//1
                , " TEXT"//+2
                , " INTEGER NOT NULL DEFAULT 0"//+3
                , " LONG"//+4
                , " LONG"//+5
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }


    /**
     * Only this schema also carries a ready-made CREATE statement next to its column arrays.
     */
    public static class CommentTable extends TableSchema {


        public static final String TABLE_NAME = "commentTable";
        /**
         * Differs from TABLE_NAME only in the case of its first letter, and CREATE_SQL uses this
         * name rather than TABLE_NAME.
         */
        public static final String ALT_TABLE_NAME = "CommentTable";

        public static final String SSID = "ssid";
        /**
         * 书评标题.
         */
        public static final String TITLE = "title";
        /**
         * 回复的发布时间.
         */
        public static final String TIMER = "timer";
        /**
         * 回复的发布人名称.
         */
        public static final String PUBLISHER = "publisher";
        /**
         * Concatenates to 'CREATE TABLE CommentTable(ssid int , title TEXT ,timer TEXT ,publisher
         * TEXT);'. The statement has no key or constraint, so every column accepts null and
         * identical rows can be stored more than once.
         */
        public static final String CREATE_SQL =
                "CREATE TABLE " + ALT_TABLE_NAME + "(" + SSID + " int"
                        + " , " + TITLE + " TEXT" + " ," + TIMER + " TEXT" + " ," + PUBLISHER
                        + " TEXT" + ");";


        /**
         * Four names paired by position with four unconstrained ' TEXT' clauses; this includes
         * timer, so publish times are held as text.
         */
        public static String[] COLUMNS = {
                SSID//1
                , TITLE//+2
                , TIMER//+3
                , PUBLISHER//+4
        };
        public static String[] COLUMN_TYPES = {
                " TEXT"//1
                , " TEXT"//+2
                , " TEXT"//+3
                , " TEXT"//+4
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }


    /***
     * 笔记表
     */
    public static class NoteTable extends TableSchema {

        /**
         * Each note is located by a begin and an end position, each made of a content ID and a
         * word offset. All four of those columns are TEXT. bookID is TEXT while fileID is INTEGER.
         */
        public static final String TABLE_NAME = "bookNote";

        public static final String BOOK_ID = "bookID";
        public static final String FILE_ID = "fileID";
        /**
         * 笔记开始word offset
         */
        public static final String BEGIN_OFFSET = "boffset";
        /**
         * 笔记结束word offset
         */
        public static final String END_OFFSET = "eoffset";
        /**
         * 笔记
         */
        public static final String NOTE = "note";
        /**
         * 笔记开始内容ID
         */
        public static final String BEGIN_CONTENT_ID = "bcontentID";
        /**
         * 笔记结束内容ID
         */
        public static final String END_CONTENT_ID = "econtentID";
        /**
         * 画线类型
         */
        public static final String TYPE = "type";
        /**
         * 画线颜色
         */
        public static final String COLOR = "color";

        /**
         * 笔记时间
         */
        public static final String TIME = "time";
        /**
         * DATE and TIME sit at indices 10 and 9, and both pair with ' LONG' in COLUMN_TYPES.
         */
        public static final String DATE = "date";

        /**
         * The listing order differs from the declaration order above. The two content IDs come
         * before NOTE, so NOTE sits at index 6 and pairs with ' TEXT', while TYPE and COLOR at
         * indices 7 and 8 pair with ' INTEGER'.
         */
        public static String[] COLUMNS = {
                BOOK_ID//1
                , FILE_ID//+2
                , BEGIN_OFFSET//+3
                , END_OFFSET//+4
                , BEGIN_CONTENT_ID//+5
                , END_CONTENT_ID//+6
                , NOTE//+7
                , TYPE//+8
                , COLOR//+9
                , TIME//+10
                , DATE//+11
        };

        public static String[] COLUMN_TYPES = {
                " TEXT"//1
                , " INTEGER"//+2
                , " TEXT"//+3
                , " TEXT"//+4
                , " TEXT"//+5
                , " TEXT"//+6
                , " TEXT"//+7
                , " INTEGER"//+8
                , " INTEGER"//+9
                , " LONG"//+10
                , " LONG"//+11
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }


    /**
     * 数据库版本表
     */
    public static class DbVersionTable extends TableSchema {
        /**
         * Schema for the db_version table. version is ' int', remark is TEXT and update_time is
         * INTEGER. The column is update_time here, while BookMarkTable and FontTable use
         * updateTime, so timestamp names are not interchangeable between schemas.
         */
        public static final String TABLE_NAME = "db_version";
        public static final String VERSION = "version";
        public static final String REMARK = "remark";
        public static final String UPDATE_TIME = "update_time";
        public static String[] COLUMNS = {
                VERSION//1
                , REMARK//2
                , UPDATE_TIME//3
        };
        public static String[] COLUMN_TYPES = {
                " int"//1
                , " TEXT"//2
                , " INTEGER"//3
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }

    /**
     * 阅读器设置表
     */
    public static class ReadSettingsTable extends TableSchema {
        /**
         * One column per reader display setting. font, font_name and font_path are TEXT.
         * font_default, the size, the spacings, the four page margins, both colors and
         * page_turn_mode are ' int'. background is TEXT and update_time is INTEGER.
         */
        public static final String TABLE_NAME = "read_settings";
        public static final String FONT = "font";//字体
        public static final String FONT_NAME = "font_name";//字体名称
        public static final String FONT_PATH = "font_path";//字体文件路径
        public static final String FONT_DEFAULT = "font_default";//系统默认字体
        public static final String FONT_SIZE = "font_size";
        public static final String LINE_SPACE = "line_space";
        public static final String WORD_SPACE = "word_space";
        public static final String PAGE_LEFT_SPACE = "page_left_space";
        public static final String PAGE_RIGHT_SPACE = "page_right_space";
        public static final String PAGE_TOP_SPACE = "page_top_space";
        public static final String PAGE_BOTTOM_SPACE = "page_bottom_space";
        public static final String FOREGROUND_COLOR = "foreground_color";
        public static final String BACKGROUND_COLOR = "background_color";
        public static final String BACKGROUND = "background";
        public static final String PAGE_TURN_MODE = "page_turn_mode";//翻页模式
        public static final String UPDATE_TIME = "update_time";
        /**
         * Sixteen names against sixteen clauses below. BACKGROUND_COLOR at index 12 pairs with '
         * int' but BACKGROUND at index 13 pairs with ' TEXT', so the two background values are
         * stored with different types.
         */
        public static String[] COLUMNS = {
                FONT//1,字体
                , FONT_NAME//字体名称
                , FONT_PATH//字体文件路径
                , FONT_DEFAULT//系统默认字体
                , FONT_SIZE
                , LINE_SPACE
                , WORD_SPACE
                , PAGE_LEFT_SPACE
                , PAGE_RIGHT_SPACE
                , PAGE_TOP_SPACE
                , PAGE_BOTTOM_SPACE
                , FOREGROUND_COLOR
                , BACKGROUND_COLOR
                , BACKGROUND
                , PAGE_TURN_MODE
                , UPDATE_TIME
        };
        public static String[] COLUMN_TYPES = {
                " TEXT"//1
                , " TEXT"
                , " TEXT"
                , " int"
                , " int"
                , " int"
                , " int"
                , " int"
                , " int"
                , " int"
                , " int"
                , " int"
                , " int"
                , " TEXT"
                , " int"
                , " INTEGER"
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }

    /**
     * ssid and user_name are TEXT, share and data_type are ' int', and update_time is INTEGER. No
     * column is NOT NULL, keyed or unique, so the same ssid and user name can appear in several
     * rows.
     */
    public static class ShareRecordsTable extends TableSchema {
        public static final String TABLE_NAME = "share_records";
        public static final String SSID = "ssid";//书籍ID或书评
        public static final String USER_NAME = "user_name";//用户名
        public static final String SHARE = "share";//分享示
        public static final String DATA_TYPE = "data_type";//数据类型
        public static final String UPDATE_TIME = "update_time";
        public static String[] COLUMNS = {
                SSID//1
                , USER_NAME
                , SHARE
                , DATA_TYPE
                , UPDATE_TIME
        };
        public static String[] COLUMN_TYPES = {
                " TEXT"//1
                , " TEXT"//字符串
                , " int"
                , " int"//数值
                , " INTEGER"
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }

    /**
     * Per-ssid, per-user log with revision as ' int' and last_update_md5 as TEXT. Its names and
     * types match NoteCloudLogTable exactly, so a column change made in one class is not reflected
     * in the other.
     */
    public static class BookMarkCloudLogTable extends TableSchema {
        public static final String TABLE_NAME = "book_mark_cloud_log";
        public static final String SSID = "ssid";//书籍ID或书评
        public static final String USER_NAME = "user_name";//用户名
        public static final String REVISION = "revision";//客户端版本号
        public static final String LAST_UPDATE_MD5 = "last_update_md5";
        public static final String UPDATE_TIME = "update_time";
        public static String[] COLUMNS = {
                SSID//1
                , USER_NAME
                , REVISION
                , LAST_UPDATE_MD5
                , UPDATE_TIME
        };
        public static String[] COLUMN_TYPES = {
                " TEXT"//1
                , " TEXT"//字符串
                , " int"//数值
                , " TEXT"
                , " INTEGER"
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }

    /**
     * Same columns and types as BookMarkCloudLogTable; only TABLE_NAME differs.
     */
    public static class NoteCloudLogTable extends TableSchema {
        public static final String TABLE_NAME = "note_cloud_log";
        public static final String SSID = "ssid";//书籍ID或书评
        public static final String USER_NAME = "user_name";//用户名
        public static final String REVISION = "revision";//客户端版本号
        public static final String LAST_UPDATE_MD5 = "last_update_md5";
        public static final String UPDATE_TIME = "update_time";
        public static String[] COLUMNS = {
                SSID//1
                , USER_NAME
                , REVISION
                , LAST_UPDATE_MD5
                , UPDATE_TIME
        };
        public static String[] COLUMN_TYPES = {
                " TEXT"//1
                , " TEXT"//字符串
                , " int"//数值
                , " TEXT"
                , " INTEGER"
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }

    /**
     * 云设置表
     */
    public static class CloudSettingsTable extends TableSchema {
        /**
         * Five ' int' columns with no key column, so nothing in this schema limits the table to a
         * single row.
         */
        public static final String TABLE_NAME = "cloud_settings";
        public static final String AUTO_CLOUD = "auto_cloud";//自动云
        public static final String CLOUD_NOTE = "cloud_note";
        public static final String CLOUD_BOOKMARK = "cloud_bookmark";
        public static final String CLOUD_CLASSIFY = "cloud_classify";//分类
        public static final String CLOUD_BOOKS = "cloud_books";//书籍
        public static String[] COLUMNS = {
                AUTO_CLOUD//1自动云
                , CLOUD_NOTE
                , CLOUD_BOOKMARK
                , CLOUD_CLASSIFY
                , CLOUD_BOOKS
        };
        public static String[] COLUMN_TYPES = {
                " int"//1
                , " int"
                , " int"
                , " int"
                , " int"
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }
    }
}
