/*
 * Collects the constants of the reader's SQLite database: its file name, schema version numbers
 * and one table description per nested class. Each nested class extends DbTable and reports its
 * table name, column names and column type clauses through overrides, so every table's schema
 * lives in two parallel arrays where the type at index i belongs to the column at index i. Adding,
 * removing or reordering a column means changing both arrays in step. None of the tables declares
 * indexes. The books table's column strings match the ones BookProviderStore sends through the
 * content provider.
 */
package app.database2;

import app.book2.DbTable;

/**
 * Every member is static, so no instance is needed to read the names or build a table object.
 */
public final class DbContract {

	/**
	 * 数据库名称
	 */
	public static final String DATABASE_NAME = "ssreader_db_sqlite.sqlite";

	/**
	 * 数据库新版本
	 */
	public static final int CURRENT_VERSION = 12;

	/**
	 * 版本1
	 */
	public static final int VERSION_1 = 1;

	/**
	 * 版本2
	 */
	public static final int VERSION_2 = 2;

	/**
	 * 版本3
	 */
	public static final int VERSION_3 = 3;

	/**
	 * 版本4
	 */
	public static final int VERSION_4 = 4;

	/**
	 * 版本5
	 */
	public static final int VERSION_5 = 5;

	/**
	 * 版本6
	 */
	public static final int VERSION_6 = 6;

	/**
	 * 版本10
	 */
	public static final int VERSION_10 = 10;

	/**
	 * 版本11
	 */
	public static final int VERSION_11 = 11;

	/**
	 * CURRENT_VERSION has the same value as this constant, the highest version declared; version
	 * names exist for 1 to 6 and 10 to 12.
	 */
	public static final int VERSION_12 = 12;

	/**
	 * 书籍表
	 *
	 */
	public static final class BooksTable extends DbTable {
		/** 表名 */
		public static final String TABLE_NAME = "t_books";

		/** 列名 */
		/** 书名 */
		public static final String COLUMN_TITLE = "title";
		/** 作者 */
		public static final String COLUMN_AUTHOR = "author";
		/** 出版社 */
		public static final String COLUMN_PUBLISHER = "publisher";
		/** 出版日期 */
		public static final String COLUMN_PUBLISH_DATE = "publishdate";
		/** 主题分类号 */
		public static final String COLUMN_SUBJECT = "subject";
		/** _id */
		public static final String COLUMN_ID = "_id";
		/** 初始页 */
		public static final String COLUMN_START_PAGE = "startPage";
		/** 总页数 */
		public static final String COLUMN_PAGE_NUM = "pageNum";
		/** 书籍类型 */
		public static final String COLUMN_BOOK_TYPE = "bookType";
		/** 书籍存放路径 */
		public static final String COLUMN_BOOK_PATH = "bookPath";
		/** 封面 */
		public static final String COLUMN_COVER = "cover";
		/** 书籍来源 */
		public static final String COLUMN_BOOK_SOURCE = "bookSource";
		/** md5 */
		public static final String COLUMN_MD5 = "md5";
		/** 书籍pageUrl */
		public static final String COLUMN_PAGE_URL = "pageUrl";

		/** 列数组 */
		public static final String[] COLUMNS = { COLUMN_ID, COLUMN_BOOK_TYPE,
				COLUMN_BOOK_PATH, COLUMN_TITLE, COLUMN_AUTHOR, COLUMN_SUBJECT,
				COLUMN_PUBLISHER, COLUMN_PUBLISH_DATE, COLUMN_PAGE_NUM,
				COLUMN_START_PAGE, COLUMN_BOOK_SOURCE, COLUMN_COVER,
				COLUMN_MD5, COLUMN_PAGE_URL };

		/** 列类型 */
		public static final String[] COLUMN_TYPES = {
				" TEXT PRIMARY KEY",
				" INTEGER NOT NULL DEFAULT 0",
				" TEXT",
				" TEXT",// COLUMN_TITLE
				" TEXT",// COLUMN_AUTHOR
				" TEXT",// COLUMN_SUBJECT
				" TEXT", // COLUMN_PUBLISHER
				" TEXT", // COLUMN_PUBLISH_DATE
				" INTEGER NOT NULL DEFAULT 0",// COLUMN_PAGE_NUM
				" INTEGER NOT NULL DEFAULT 0",// COLUMN_START_PAGE
				" INTEGER NOT NULL DEFAULT 0",// COLUMN_BOOK_SOURCE
				" TEXT",// COLUMN_COVER
				" TEXT",// COLUMN_MD5
				" TEXT" };// COLUMN_PAGE_URL

		/**
		 * Books table keyed by the text _id, the same value BookProviderStore writes from the
		 * book's ssId; pageNum, startPage, bookType and bookSource default to 0, so rows inserted
		 * without them read as zero.
		 */
		public BooksTable() {
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumnNames() {
			// COLUMNS and COLUMN_TYPES each hold 14 entries; every type string starts with a
			// space, so name plus type reads as a definition such as "_id TEXT PRIMARY KEY".
			return COLUMNS;
		}

		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}

		@Override
		public String[] getIndexNames() {
			// Returns null, declaring no index names for this table; each table in this class does
			// the same.
			return null;
		}

	}

	/**
	 * 书架表
	 *
	 */
	public static final class ShelfTable extends DbTable {
		/** 表名 */
		public static final String TABLE_NAME = "t_shelf";

		/** 列名 */
		/** _id */
		public static final String COLUMN_ID = "_id";
		/** 是否完成 */
		public static final String COLUMN_COMPLETED = "completed";
		/** 分类 */
		public static final String COLUMN_CLASSIFY = "classify";
		/** book protocol */
		public static final String COLUMN_BOOK_PROTOCOL = "bookProtocol";
		/** 排序字段 */
		public static final String COLUMN_ORDER_BY = "orderBy";
		/** insert time */
		public static final String COLUMN_INSERT_TIME = "insertTime";
		/** update time */
		public static final String COLUMN_UPDATE_TIME = "updateTime";

		/** 排序字段 orderBy Desc */
		public static final String ORDER_BY_ORDER_DESC = COLUMN_ORDER_BY
				+ " desc";
		/** 排序字段 updateTime Desc */
		public static final String ORDER_BY_UPDATE_TIME_DESC = COLUMN_UPDATE_TIME
				+ " desc";

		/** 列数组 */
		public static final String[] COLUMNS = { COLUMN_ID, COLUMN_COMPLETED, COLUMN_BOOK_PROTOCOL,
				COLUMN_CLASSIFY, COLUMN_ORDER_BY, COLUMN_INSERT_TIME, COLUMN_UPDATE_TIME };

		/** 列类型 */
		public static final String[] COLUMN_TYPES = {
				" TEXT PRIMARY KEY", // COLUMN_ID
				" INTEGER NOT NULL DEFAULT 0",// COLUMN_COMPLETED
				" TEXT",// COLUMN_BOOK_PROTOCOL
				" TEXT",// COLUMN_CLASSIFY
				" INTEGER NOT NULL DEFAULT 0",// COLUMN_ORDER_BY
				" INTEGER NOT NULL",// COLUMN_INSERT_TIME
				" INTEGER NOT NULL", };// COLUMN_UPDATE_TIME

		/**
		 * Shelf entries keyed by text _id, with completed and orderBy defaulting to 0; insertTime
		 * and updateTime are NOT NULL with no default, so every insert must supply both.
		 */
		public ShelfTable() {
		}

		/**
		 * The two sort constants expand to "orderBy desc" and "updateTime desc", ready to pass as
		 * an ORDER BY clause.
		 */
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumnNames() {
			// Seven names, matched one to one by the seven type clauses.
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
	 * 标签表
	 *
	 */
	public static final class ClassifyTable extends DbTable {
		/** 表名 */
		public static final String TABLE_NAME = "t_classifys";

		/** 列名 */
		/** uuid */
		public static final String COLUMN_UUID = "uuid";
		/** 名称 */
		public static final String COLUMN_NAME = "name";
		/** 排序号 */
		public static final String COLUMN_ORDER_BY = "orderBy";
		/** 类型 */
		public static final String COLUMN_TYPE = "type";
		/** insert time */
		public static final String COLUMN_INSERT_TIME = "insertTime";
		/** insert time, 别名 */
		public static final String COLUMN_INSERT_TIME_ALIAS = COLUMN_INSERT_TIME;
		/** update time */
		public static final String COLUMN_UPDATE_TIME = "updateTime";

		/** 列数组 */
		public static final String[] COLUMNS = { "_id", COLUMN_UUID, COLUMN_NAME,
				COLUMN_ORDER_BY, COLUMN_INSERT_TIME, COLUMN_UPDATE_TIME };

		/** 列类型 */
		public static final String[] COLUMN_TYPES = {
				" INTEGER NOT NULL DEFAULT 0",// _id
				" TEXT PRIMARY KEY",// COLUMN_UUID
				" TEXT NOT NULL",// COLUMN_NAME
				" INTEGER NOT NULL DEFAULT 0",// COLUMN_ORDER_BY
				" INTEGER NOT NULL",// COLUMN_INSERT_TIME
				" INTEGER NOT NULL", };// COLUMN_UPDATE_TIME

		/**
		 * Classification table whose primary key is the text uuid; _id is an ordinary integer
		 * defaulting to 0, and name plus both timestamps are NOT NULL, so inserts must provide
		 * them.
		 */
		public ClassifyTable() {
		}

		/**
		 * COLUMN_INSERT_TIME_ALIAS holds the same string, insertTime, so either constant names the
		 * same column.
		 */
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
	 * 最近阅读表
	 *
	 */
	public static final class RecentTable extends DbTable {
		/** 表名 */
		public static final String TABLE_NAME = "t_recent";

		/** 列名 */
		/** book id */
		public static final String COLUMN_SSID = "ssid";
		/** 页号类型 */
		public static final String COLUMN_PAGE_TYPE = "pageType";
		/** 页号 */
		public static final String COLUMN_PAGE_NO = "pageNo";
		/** book from type 书籍来源 */
		public static final String COLUMN_FROM_TYPE = "fromType";
		/** ext information */
		public static final String COLUMN_EXT_INFO = "extInfo";
		/** insert time */
		public static final String COLUMN_INSERT_TIME = "insertTime";
		/** update time */
		public static final String COLUMN_UPDATE_TIME = "updateTime";

		/** 列数组 */
		public static final String[] COLUMNS = { COLUMN_SSID, COLUMN_PAGE_TYPE,
				COLUMN_PAGE_NO, COLUMN_FROM_TYPE,
				COLUMN_EXT_INFO, COLUMN_INSERT_TIME, COLUMN_UPDATE_TIME };

		/** 列类型 */
		public static final String[] COLUMN_TYPES = {
				" TEXT PRIMARY KEY", // COLUMN_SSID
				" INTEGER NOT NULL DEFAULT 0", // COLUMN_PAGE_TYPE
				" INTEGER NOT NULL DEFAULT 0", // COLUMN_PAGE_NO
				" INTEGER NOT NULL DEFAULT 0", // COLUMN_FROM_TYPE
				" TEXT", // COLUMN_EXT_INFO
				" INTEGER NOT NULL", // COLUMN_INSERT_TIME
				" INTEGER NOT NULL", };// COLUMN_UPDATE_TIME

		/**
		 * Recent-reading table keyed by ssid, so it keeps one row per book id; page type, page
		 * number and source type default to 0, while both timestamps must be given.
		 */
		public RecentTable() {
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumnNames() {
			// Seven names in the same order as the seven type clauses, ssid through updateTime.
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
	 * 书籍同步
	 *
	 */
	public static final class BookSyncTable extends DbTable {
		/** 表名 */
		public static final String TABLE_NAME = "tb_book_sync";

		/** 列名 */
		/** uid */
		public static final String COLUMN_UID = "uid";
		/** operate */
		public static final String COLUMN_OPERATE = "operate";
		/** sync key */
		public static final String COLUMN_KEY = "key";
		/** source */
		public static final String COLUMN_SOURCE = "source";
		/** content */
		public static final String COLUMN_CONTENT = "content";

		/** 列数组 */
		public static final String[] COLUMNS = { "_id", COLUMN_UID, COLUMN_OPERATE,
				COLUMN_KEY, COLUMN_SOURCE, COLUMN_CONTENT };

		/** 列类型 */
		public static final String[] COLUMN_TYPES = {
				" INTEGER PRIMARY KEY", // _id
				" TEXT", // COLUMN_UID
				" INTEGER NOT NULL DEFAULT 0", // COLUMN_OPERATE
				" TEXT", // COLUMN_KEY
				" INTEGER", // COLUMN_SOURCE
				" TEXT", };// COLUMN_CONTENT

		/**
		 * Sync table whose _id is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid,
		 * so it is assigned automatically when an insert leaves it out; operate defaults to 0 and
		 * the other columns may be null.
		 */
		public BookSyncTable() {
		}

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
			// Six type clauses line up with the six column names, _id through content.
			return COLUMN_TYPES;
		}

		@Override
		public String[] getIndexNames() {
			return null;
		}

	}

}
