/*
 * Describes a home-recommendation SQLite table for the shared schema helper: a table name plus
 * three parallel arrays, where index i of columns, columnTypes and columnDefaults all describe the
 * same column. The overridden getters hand those arrays to the TableSchema base type.
 */
package app.resource.db;

import com.elnoren.core.dao.TableSchema;

@Deprecated
public class HomeRecommendSchema extends TableSchema {
    public static final String tableName = "tb_home_recommend";
    public static final String colUserId = "user_id";
    public static final String colCataId = "cataid";
    public static final String colResourceKey = "resource_key";
    public static final String colResourceJson = "resource_json";
    public static final String colUpdateTime = "update_time";
    public static final String colTopSign = "top_sign";
    public static final String colOrderNumber = "order_number";
    public static final String colRecordCount = "record_count";
    public static final String colRecommendCount = "recommend_count";
    public static final String colRecommendVersion = "recommend_version";

    /**
     * Order matters: the ten names here line up one-to-one with the ten entries in columnTypes and
     * columnDefaults, so a column added or moved must be added or moved in all three arrays.
     */
    public static final String[] columns = {
            colUserId,
            colCataId,
            colResourceKey,
            colResourceJson,
            colUpdateTime,
            colTopSign,
            colOrderNumber,
            colRecordCount,
            colRecommendCount,
            colRecommendVersion
    };

    public static final String[] columnTypes = {
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer",
    };

    /**
     * The four text columns get no default; the integer columns start at 0, except
     * recommend_version, the tenth entry, which starts at 1.
     */
    public static final String[] columnDefaults = {
            " ",
            " ",
            " ",
            " ",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 0",
            " DEFAULT 1",
    };

    @Override
    public String[] getColumns() {
        return columns;
    }


    @Override
    public String[] getIndexColumns() {
        return columnDefaults;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }


}
