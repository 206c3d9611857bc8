/*
 * Declares the RSS cache database's file name and version plus six TableSchema subclasses that
 * describe its tables. RssDatabase's open helper takes the name and version from here and passes
 * these schema objects to DaoHelper when it creates, rebuilds or drops tables. Each subclass names
 * its table and publishes two arrays, column names in COLUMNS and SQL type clauses in
 * COLUMN_TYPES. Every type clause begins with a space, so it can be appended directly after its
 * column name.
 */
package app.favorite;

import com.elnoren.core.dao.TableSchema;

public class RssDbSchema {
    public static final String DB_NAME = "rssCache.db";
    /**
     * RssDatabase's helper uses this as the schema version, and onUpgrade creates the subscription
     * table only when the new version equals 2, so raising this number skips that step on later
     * upgrades.
     */
    public static final int DB_VERSION = 2;

    /**
     * Schema for the favorite table; RssDatabase's onCreate and onUpgrade do not build or rebuild
     * this table.
     */
    public static final class FavoriteTable extends TableSchema {
        public static final String TABLE_NAME = "favorite";
        public static final String COLUMN_CATA_ID = "cataID";                 // 订阅源ID
        public static final String COLUMN_NEWS_ID = "newsID";
        public static final String COLUMN_TITLE = "title";                   // 标题
        public static final String COLUMN_COVER = "cover";                   // 封面url
        public static final String COLUMN_PUB_DATA = "pubData";              // 新闻发布的时间
        public static final String COLUMN_ARTICLE = "article";               // 文章URL
        public static final String COLUMN_ABSTRACT = "abstract";             // 摘要
        public static final String COLUMN_INSERT_TIME = "insertTime";          // 存进数据库的时间
        public static final String COLUMN_RESOURCE_TYPE = "resourceType";
        public static final String COLUMN_OWNER = "owner";
        public static final String COLUMN_AUTHOR = "author";
        public static final String COLUMN_ISBN = "isbn";
        public static final String COLUMN_DETAIL_URL = "detailUrl";
        public static final String COLUMN_SOURCE = "source";
        public static final String COLUMN_SOURCE_URL = "sourceUrl";
        public static final String COLUMN_SITE_ID = "siteId";
        public static final String COLUMN_VERSION = "version";

        public static String[] COLUMNS = {COLUMN_CATA_ID, COLUMN_NEWS_ID, COLUMN_TITLE, COLUMN_COVER, COLUMN_PUB_DATA,
                COLUMN_ARTICLE, COLUMN_ABSTRACT, COLUMN_RESOURCE_TYPE, COLUMN_INSERT_TIME, COLUMN_OWNER, COLUMN_AUTHOR,
                COLUMN_ISBN, COLUMN_DETAIL_URL, COLUMN_SOURCE, COLUMN_SOURCE_URL, COLUMN_SITE_ID, COLUMN_VERSION};

        public static String[] COLUMN_TYPES = {" text", " text", " text", " text", " text", " text", " text", " integer",
                " integer not null", " text", " text", " text", " text", " text", " text", " text", " integer default 0"};

        @Override

        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * Returns the COLUMN_TYPES array, not column names; all six schemas here do the same, so
         * DaoHelper receives the type clauses through this method.
         */
        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        /**
         * None of the six schemas declares index columns; each returns null here.
         */
        @Override
        public String[] getIndexColumns() {
            return null;
        }
    }

    /**
     * Schema for scanned records, with 11 column names paired with 11 type clauses by position.
     */
    public static final class ScannedRecordTable extends TableSchema {
        public static final String TABLE_NAME = "scannedRecords";
        public static final String COLUMN_SSNUM = "ssnum";                    // ssnum
        public static final String COLUMN_TITLE = "title";                    // 标题
        public static final String COLUMN_AUTHOR = "author";                  // 作者
        public static final String COLUMN_ISBN = "isbn";                      // isbn
        public static final String COLUMN_DXID = "dxid";
        public static final String COLUMN_COVER_URL = "coverUrl";
        public static final String COLUMN_YEAR = "year";
        public static final String COLUMN_PUBLISHER = "publisher";
        public static final String COLUMN_INTRODUCE = "introduce";
        public static final String COLUMN_OWNER = "owner";
        public static final String COLUMN_INSERT_TIME = "insertTime";

        public static String[] COLUMNS = {COLUMN_SSNUM, COLUMN_TITLE, COLUMN_AUTHOR, COLUMN_ISBN, COLUMN_DXID,
                COLUMN_COVER_URL, COLUMN_YEAR, COLUMN_PUBLISHER, COLUMN_INTRODUCE, COLUMN_OWNER, COLUMN_INSERT_TIME};

        /**
         * Position 0 makes ssnum the non-null primary key, so a second row with the same ssnum
         * violates the key; positions 3 and 4 require isbn and dxid, and insertTime at position 10
         * is the only integer column.
         */
        public static String[] COLUMN_TYPES = {" text not null primary key", " text", " text", " text not null",
                " text not null", " text", " text", " text", " text", " text", " integer"};

        @Override

        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }
    }

    /**
     * Schema used for every table whose name starts with site; RssDatabase rebuilds each such
     * table with it when the database version changes.
     */
    public static final class SiteTable extends TableSchema {
        public static final String TABLE_NAME = "site";
        public static final String COLUMN_CATA_ID = "cataID";                 // 订阅源ID
        public static final String COLUMN_NEWS_ID = "newsID";                 // 每篇新闻的ID
        public static final String COLUMN_TITLE = "title";                    // 标题
        public static final String COLUMN_COVER = "cover";                    // 封面url
        public static final String COLUMN_PUB_DATA = "pubData";               // 新闻发布的时间
        public static final String COLUMN_ARTICLE = "article";                // 文章URL
        public static final String COLUMN_ABSTRACT = "abstract";              // 摘要
        public static final String COLUMN_RESOURCE_TYPE = "resourceType";     // 资源类型
        public static final String COLUMN_ALREADY_READ_USERS = "alreadyreadedusers";
        public static final String COLUMN_INSERT_TIME = "insertTime";         // 存进数据库的时间
        public static final String COLUMN_NEWS_ORDER = "newsOrder";           // 新闻序号
        public static final String COLUMN_ARTICLE_LINK = "articleLink";
        public static final String COLUMN_SOURCE = "source";
        public static final String COLUMN_SOURCE_URL = "sourceUrl";
        public static final String COLUMN_VERSION = "version";
        public static final String COLUMN_REVERSION = "reversion";

        public static final String[] COLUMNS = {COLUMN_CATA_ID, COLUMN_NEWS_ID, COLUMN_TITLE, COLUMN_COVER,
                COLUMN_PUB_DATA, COLUMN_ARTICLE, COLUMN_ARTICLE_LINK, COLUMN_ABSTRACT,
                COLUMN_RESOURCE_TYPE, COLUMN_ALREADY_READ_USERS, COLUMN_INSERT_TIME,
                COLUMN_SOURCE, COLUMN_SOURCE_URL, COLUMN_VERSION, COLUMN_REVERSION};

        /**
         * Fifteen clauses pair with the fifteen COLUMNS by position: resourceType at index 8 is
         * integer, alreadyreadedusers at 9 carries a default clause, insertTime at 10 must be
         * present, and version at 13 defaults to 0.
         */
        public static final String[] COLUMN_TYPES = {" text", " text", " text", " text", " text", " text", " text", " text",
                " integer", " text default \"\"", " integer not null", " text", " text", " integer default 0", " text"};

        @Override

        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }
    }

    /**
     * Schema for subscribed sites: 14 names pair with 14 clauses by position, with siteOrder,
     * resourceType, readOffline, audioepisode and lastUpdate stored as integers and the rest as
     * text. onUpgrade creates it only when the new version is 2.
     */
    public static final class SubscriptionTable extends TableSchema {
        public static final String TABLE_NAME = "subscription";
        public static final String COLUMN_SITE_ID = "siteId";
        public static final String COLUMN_SITE_NAME = "siteName";
        public static final String COLUMN_CATE_ID = "cateId";
        public static final String COLUMN_CATE_NAME = "cateName";
        public static final String COLUMN_OWNER = "owner";
        public static final String COLUMN_UNIT_ID = "unitId";
        public static final String COLUMN_SITE_ORDER = "siteOrder";
        public static final String COLUMN_LOGO_URL = "logoUrl";
        public static final String COLUMN_COVER = "cover";
        public static final String COLUMN_RESOURCE_TYPE = "resourceType";
        public static final String COLUMN_READ_OFFLINE = "readOffline";
        public static final String COLUMN_AUDIO_EPISODE = "audioepisode";
        public static final String COLUMN_ABSTRACT = "abstract";
        public static final String COLUMN_LAST_UPDATE = "lastUpdate";

        public static String[] COLUMNS = {COLUMN_SITE_ID, COLUMN_SITE_NAME, COLUMN_CATE_ID, COLUMN_CATE_NAME,
                COLUMN_OWNER, COLUMN_UNIT_ID, COLUMN_SITE_ORDER, COLUMN_LOGO_URL, COLUMN_COVER,
                COLUMN_RESOURCE_TYPE, COLUMN_READ_OFFLINE, COLUMN_AUDIO_EPISODE, COLUMN_ABSTRACT, COLUMN_LAST_UPDATE};

        public static String[] COLUMN_TYPES = {" text", " text", " text", " text", " text", " text", " integer",
                " text", " text", " integer", " integer", " integer", " text", " integer"};

        @Override

        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }
    }

    /**
     * Schema for per-user settings keyed by username, a non-null text primary key, so each user
     * has at most one row.
     */
    public static final class UserSettingTable extends TableSchema {

        public static final String TABLE_NAME = "usersetting";
        public static final String COLUMN_USERNAME = "username";
        public static final String COLUMN_WIFI_ONLY = "wifi_only";
        public static final String COLUMN_RSS_UPDATED = "rss_updated";
        public static final String COLUMN_FAVORITE_UPDATE = "favorite_update";
        public static final String COLUMN_RSS_FONT_LEVEL = "rss_font_level";
        public static final String[] COLUMNS = new String[]{COLUMN_USERNAME, COLUMN_WIFI_ONLY, COLUMN_RSS_UPDATED, COLUMN_FAVORITE_UPDATE,
                COLUMN_RSS_FONT_LEVEL};
        /**
         * Defaults apply when an insert omits a column: wifi_only, rss_updated and favorite_update
         * start at 0, rss_font_level at 1; trailing spaces inside the clauses are ignored by SQL.
         */
        public static final String[] COLUMN_TYPES = new String[]{
                " text not null primary key",
                " integer default 0",
                " integer default 0 ",
                " integer default 0 ",
                " integer default 1 "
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
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }
    }

    /**
     * Schema for the RSS action history log, which onUpgrade rebuilds on every version change.
     */
    public static final class RssActionHistoryTable extends TableSchema {

        public static final String TABLE_NAME = "rss_action_history";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_UUID = "uuid";
        public static final String COLUMN_RESOURCE_TYPE = "resourceType";
        public static final String COLUMN_ACTION = "action";
        public static final String COLUMN_OWNER = "owner";
        public static final String[] COLUMNS = {COLUMN_ID, COLUMN_UUID, COLUMN_RESOURCE_TYPE, COLUMN_ACTION, COLUMN_OWNER};

        /**
         * integer primary key makes id an alias of SQLite's rowid, so a row inserted without an id
         * gets the next rowid automatically; uuid and owner are text, resourceType and action
         * integers.
         */
        public static final String[] COLUMN_TYPES = new String[]{
                " integer primary key",
                " text", " integer", " integer", " text"};

        @Override

        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getUniqueColumns() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }
    }

}
