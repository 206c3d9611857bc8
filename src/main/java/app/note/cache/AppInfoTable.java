/*
 * Describes the columns of the per-category app tables as two index-aligned arrays, one of column
 * names and one of SQL types. AppInfoCache passes an instance to DaoHelper.createTable together
 * with the name "app" + cataId. AppInfoCache's row mapper and ContentValues use the same COL_
 * constants.
 */
package app.note.cache;

import com.elnoren.core.dao.TableSchema;

public class AppInfoTable extends TableSchema {

    /**
     * AppInfoCache does not read this; it builds its own names as "app" + cataId.
     */
    public static final String TABLE_NAME = "app";

    /**
     * These strings are the real column names. If one changes, lookups by name no longer find that
     * column in tables created earlier.
     */
    public static final String COL_AID = "aId";
    public static final String COL_APP_ID = "appId";
    public static final String COL_APP_NAME = "appName";
    public static final String COL_CATA_ID = "cataId";
    public static final String COL_OWNER = "owner";
    public static final String COL_UNIT_ID = "unitId";
    public static final String COL_SITE_ORDER = "siteOrder";
    public static final String COL_APP_URL = "appUrl";
    public static final String COL_AVAILABLE = "available";
    public static final String COL_RESOURCE_TYPE = "resourceType";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_FOCUS = "focus";
    public static final String COL_LOGIN_ID = "loginId";
    public static final String COL_LOGO_URL = "logoUrl";
    public static final String COL_LOGIN_URL = "loginUrl";
    public static final String COL_NEED_LOGIN = "needLogin";
    public static final String COL_PROPERTIES = "properties";
    /**
     * The stored column name is userClientTool, even though the constant says USE; AppInfoCache
     * reads and writes through the constant, so both stay consistent.
     */
    public static final String COL_USE_CLIENT_TOOL = "userClientTool";
    public static final String COL_OTHER_CONFIG = "otherConfig";
    public static final String COL_ADD_STATE = "addState";
    public static final String COL_UPDATE_TIME = "updateTime";
    public static final String COL_JSON_STR = "jsonStr";

    /**
     * Holds 22 names, paired by index with COLUMN_TYPES; for example, index 6, siteOrder, pairs
     * with " integer". Adding a column means adding to both arrays at the same position.
     */
    public static String[] COLUMNS = {
            COL_AID,
            COL_APP_ID,
            COL_APP_NAME,
            COL_CATA_ID,
            COL_OWNER,
            COL_UNIT_ID,
            COL_SITE_ORDER,
            COL_APP_URL,
            COL_AVAILABLE,
            COL_RESOURCE_TYPE,
            COL_DESCRIPTION,
            COL_FOCUS,
            COL_LOGIN_ID,
            COL_LOGO_URL,
            COL_LOGIN_URL,
            COL_NEED_LOGIN,
            COL_PROPERTIES,
            COL_USE_CLIENT_TOOL,
            COL_OTHER_CONFIG,
            COL_ADD_STATE,
            COL_UPDATE_TIME,
            COL_JSON_STR
    };

    /**
     * Each type begins with a space, so it can follow its column name directly.
     */
    public static String[] COLUMN_TYPES = {
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
            " text",
            " text",
            " integer",
            " text",
            " integer",
            " text",
            " integer",
            " integer",
            " text",
    };

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getIndexColumns() {
        // Declares no indexes, so lookups by aid, appId or URL scan the table.
        return null;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }
}
