/*
 * Holds the SQLite schema constants: the database file name, numbered schema versions and one
 * nested TableSchema subclass per table. Each table class defines column-name constants, a COLUMNS
 * array and a COLUMN_TYPES array that pair up by index, so COLUMN_TYPES[i] is the SQL type clause
 * for COLUMNS[i]. Each class overrides four methods: the table name, the column list, the type
 * clauses returned through getUniqueColumns, and null for index columns.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.TableSchema;

public final class DbSchema {
    /**
     * Schema version numbers; the named values jump from 6 to 10, and only the listed numbers have
     * constants.
     */
    public static final int      VERSION_1               = 1;
    public static final int      VERSION_2               = 2;
    public static final int      VERSION_3               = 3;
    public static final int      VERSION_4               = 4;
    public static final int      VERSION_5               = 5;

    public static final int      VERSION_6               = 6;
    public static final int      VERSION_10              = 10;
    public static final int      VERSION_11              = 11;
    public static final int      VERSION_12              = 12;

    public static final int      VERSION_13               = 13;

    public static final int      VERSION_14               = 14;
    public static final int      VERSION_15              = 15;
    /**
     * Bound to VERSION_15, so the current schema version is 15. A new version needs its own
     * constant, with this alias moved to it.
     */
    public static final int      LATEST_VERSION          = VERSION_15;

    /**
     * File name of the SQLite database.
     */
    public static final String   DATABASE_NAME           = "ssreader_db_sqlite.sqlite";

    /**
     * Public no-op constructor; every member of this class is static.
     */
    public DbSchema() {
        super();
    }

    /**
     * Book table keyed by a text _id. Its 15 columns hold a type, path, descriptive text fields,
     * page counts, source, cover, md5, page URL and an extras text field.
     */
    public static final class BooksTable extends TableSchema {
        public static final String   TABLE_NAME     = "t_books";
        public static final String  COL_ID           = "_id";
        public static final String  COL_BOOK_TYPE    = "bookType";
        public static final String  COL_BOOK_PATH    = "bookPath";
        public static final String  COL_TITLE        = "title";
        public static final String  COL_AUTHOR       = "author";
        public static final String  COL_SUBJECT      = "subject";
        public static final String  COL_PUBLISHER    = "publisher";
        public static final String  COL_PUBLISH_DATE = "publishdate";
        public static final String  COL_PAGE_NUM     = "pageNum";
        public static final String  COL_START_PAGE   = "startPage";
        public static final String  COL_BOOK_SOURCE  = "bookSource";
        public static final String  COL_COVER        = "cover";
        public static final String  COL_MD5          = "md5";
        public static final String  COL_PAGE_URL     = "pageUrl";
        public static final String  COL_EXTRAS       = "extras";

        /**
         * The order here fixes the order of COLUMN_TYPES below, so adding a column means adding
         * its type clause at the same index in both arrays.
         */
        public static final String[] COLUMNS         = { COL_ID, COL_BOOK_TYPE, COL_BOOK_PATH, COL_TITLE, COL_AUTHOR, COL_SUBJECT,
                                                             COL_PUBLISHER, COL_PUBLISH_DATE, COL_PAGE_NUM, COL_START_PAGE,
                                                             COL_BOOK_SOURCE, COL_COVER, COL_MD5, COL_PAGE_URL, COL_EXTRAS };

        /**
         * Each entry begins with a space so it fits directly after a column name such as _id. The
         * integer columns are NOT NULL with default 0, so rows written without them read back as
         * 0.
         */
        public static final String[] COLUMN_TYPES    = { " TEXT PRIMARY KEY",// COL_ID,
                                                             " INTEGER NOT NULL DEFAULT 0",// COL_BOOK_TYPE,
                                                             " TEXT",// COL_BOOK_PATH,
                                                             " TEXT",// COL_TITLE,
                                                             " TEXT",// COL_AUTHOR,
                                                             " TEXT",// COL_SUBJECT,
                                                             " TEXT",// COL_PUBLISHER,
                                                             " TEXT",// COL_PUBLISH_DATE,
                                                             " INTEGER NOT NULL DEFAULT 0",// COL_PAGE_NUM,
                                                             " INTEGER NOT NULL DEFAULT 0",// COL_START_PAGE,
                                                             " INTEGER NOT NULL DEFAULT 0",// COL_BOOK_SOURCE,
                                                             " TEXT",// COL_COVER,
                                                             " TEXT",// COL_MD5,
                                                             " TEXT",// COL_PAGE_URL,
                                                             " TEXT"// COL_EXTRAS
                                                            };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * Returns COLUMN_TYPES, the type clauses aligned with COLUMNS by index.
         */
        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        /**
         * No index columns are declared for this table.
         */
        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }
    }

    /**
     * Shelf table keyed by a text _id. It holds a completed flag, classify and protocol text, a
     * sort value, timestamps, a download time and an imported flag.
     */
    public static final class ShelfTable extends TableSchema {
        public static final String   TABLE_NAME         = "t_shelf";
        public static final String  COL_ID               = "_id";
        public static final String  COL_COMPLETED        = "completed";
        public static final String  COL_CLASSIFY         = "classify";
        public static final String  COL_BOOK_PROTOCOL    = "bookProtocol";
        public static final String  COL_ORDER_BY         = "orderBy";
        public static final String  COL_INSERT_TIME      = "insertTime";
        public static final String  COL_UPDATE_TIME      = "updateTime";
        public static final String  COL_DOWNLOAD_TIME    = "downloadTime";
        public static final String  COL_IMPORTED         = "imported";

        /**
         * Ready-made ORDER BY clauses: "orderBy desc" puts the highest stored sort value first,
         * and "updateTime desc" puts the most recently updated entry first.
         */
        public static final String  ORDER_BY_DESC        = COL_ORDER_BY + " desc";
        public static final String  ORDER_BY_UPDATE_TIME_DESC = COL_UPDATE_TIME + " desc";

        /**
         * COL_BOOK_PROTOCOL comes before COL_CLASSIFY here, the reverse of their declaration
         * order. COLUMN_TYPES follows this array's order, not the order of the declarations.
         */
        public static final String[] COLUMNS             = { COL_ID, COL_COMPLETED, COL_BOOK_PROTOCOL, COL_CLASSIFY, COL_ORDER_BY,
                                                                 COL_INSERT_TIME, COL_UPDATE_TIME, COL_DOWNLOAD_TIME, COL_IMPORTED };

        /**
         * insertTime and updateTime are NOT NULL with no default, so every insert must supply
         * them; downloadTime is stored as TEXT.
         */
        public static final String[] COLUMN_TYPES        = { " TEXT PRIMARY KEY",// COL_ID,
                                                                 " INTEGER NOT NULL DEFAULT 0",// COL_COMPLETED
                                                                 " TEXT",// COL_BOOK_PROTOCOL
                                                                 " TEXT",// COL_CLASSIFY
                                                                 " INTEGER NOT NULL DEFAULT 0",// COL_ORDER_BY
                                                                 " INTEGER NOT NULL",// COL_INSERT_TIME
                                                                 " INTEGER NOT NULL",// COL_UPDATE_TIME
                                                                 " TEXT",// COL_DOWNLOAD_TIME
                                                                 " INTEGER NOT NULL DEFAULT 0"// COL_IMPORTED
                                                                };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

    }

    /**
     * Classify table keyed by the uuid text. Here _id is an ordinary integer column defaulting to
     * 0, not the key.
     */
    public static final class ClassifyTable extends TableSchema {
        public static final String   TABLE_NAME     = "t_classifys";
        public static final String  COL_UUID         = "uuid";
        public static final String  COL_NAME         = "name";
        public static final String  COL_TYPE         = "type";
        public static final String  COL_ORDER_BY     = "orderBy";
        public static final String  COL_INSERT_TIME  = "insertTime";
        public static final String  COL_UPDATE_TIME  = "updateTime";

        public static final String  COL_INSERT_TIME_DUP  = "insertTime";

        /**
         * Six names, matching the six type clauses below index for index; _id is written as a
         * literal rather than a constant.
         */
        public static final String[] COLUMNS         = { "_id", COL_UUID, COL_NAME, COL_ORDER_BY, COL_INSERT_TIME,
                                                             COL_UPDATE_TIME };

        /**
         * name is NOT NULL with no default, so every insert needs a name; uuid is the primary key.
         */
        public static final String[] COLUMN_TYPES    = { " INTEGER NOT NULL DEFAULT 0",// _id,
                                                             " TEXT PRIMARY KEY",// COL_UUID,
                                                             " TEXT NOT NULL",// COL_NAME
                                                             " INTEGER NOT NULL DEFAULT 0",// COL_ORDER_BY,
                                                             " INTEGER NOT NULL",// COL_INSERT_TIME,
                                                             " INTEGER NOT NULL"// COL_UPDATE_TIME

                                                            };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

    }

    /**
     * Recent table with ssid as the text primary key, so each ssid has at most one row. The row
     * holds its page type, page number, source type, extra info and timestamps.
     */
    public static final class RecentTable extends TableSchema {
        public static final String   TABLE_NAME = "t_recent";
        public static final String  COL_SSID = "ssid";
        public static final String  COL_PAGE_TYPE = "pageType";
        public static final String  COL_PAGE_NO = "pageNo";
        public static final String  COL_FROM_TYPE = "fromType";
        public static final String  COL_EXT_INFO = "extInfo";
        public static final String  COL_INSERT_TIME = "insertTime";
        public static final String  COL_UPDATE_TIME = "updateTime";

        public static final String[] COLUMNS = { COL_SSID, COL_PAGE_TYPE, COL_PAGE_NO, COL_FROM_TYPE, COL_EXT_INFO,
                                                 COL_INSERT_TIME, COL_UPDATE_TIME };

        /**
         * The three integer page and source columns default to 0, while both timestamps are NOT
         * NULL without a default and must be supplied.
         */
        public static final String[] COLUMN_TYPES = { " TEXT PRIMARY KEY",// COL_SSID,
                                                      " INTEGER NOT NULL DEFAULT 0",// COL_PAGE_TYPE,
                                                      " INTEGER NOT NULL DEFAULT 0",// COL_PAGE_NO,
                                                      " INTEGER NOT NULL DEFAULT 0",// COL_FROM_TYPE,
                                                      " TEXT",// COL_EXT_INFO
                                                      " INTEGER NOT NULL",// COL_INSERT_TIME
                                                      " INTEGER NOT NULL"// COL_UPDATE_TIME
                                                    };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

    }

    /**
     * Table tb_book_sync, whose _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so
     * an insert that omits it gets the next id automatically. operate defaults to 0, while source
     * has no constraint and may be NULL.
     */
    public static final class BookSyncTable extends TableSchema {
        public static final String   TABLE_NAME     = "tb_book_sync";
        public static final String  COL_OPERATE      = "operate";
        public static final String  COL_UID          = "uid";
        public static final String  COL_KEY          = "key";
        public static final String  COL_SOURCE       = "source";
        public static final String  COL_CONTENT      = "content";

        public static final String[] COLUMNS         = { "_id", COL_UID, COL_OPERATE, COL_KEY, COL_SOURCE, COL_CONTENT };

        public static final String[] COLUMN_TYPES    = { " INTEGER PRIMARY KEY",// _id,
                                                             " TEXT",// COL_UID,
                                                             " INTEGER NOT NULL DEFAULT 0",// COL_OPERATE,
                                                             " TEXT",// COL_KEY,
                                                             " INTEGER",// COL_SOURCE,
                                                             " TEXT"// COL_CONTENT
                                                            };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

    }

}
