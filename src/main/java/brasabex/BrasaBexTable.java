/*
 * Defines the columns of the chapter table used when downloading a special, and hands names, SQL
 * type strings and default clauses to the TableSchema base through its overridden getters.
 */
package brasabex;

import com.elnoren.core.dao.TableSchema;

/**
 * 下载专题时，使用的章节表
 */
public class BrasaBexTable extends TableSchema {

    //专题id
    public static final String COLUMN_SPECIAL_ID = "specialId";
    //所属用户
    public static final String COLUMN_USER_ID = "user_id";
    // 下载地址
    public static final String COLUMN_DOWNLOAD_URL = "downloadUrl";
    // 下载状态
    public static final String COLUMN_STATUS = "status";
    //下载章节个数
    public static final String COLUMN_CHAPTER_COUNT = "chapter_count";


    /**
     * Parallel to COLUMN_TYPES and COLUMN_DEFAULTS: position i in each array describes the same
     * column, so reordering one means reordering all three. For example, chapter_count at index 3
     * pairs with " integer" and " DEFAULT 0".
     */
    public static final String[] COLUMN_NAMES = new String[]{
            COLUMN_USER_ID,
            COLUMN_SPECIAL_ID,
            COLUMN_DOWNLOAD_URL,
            COLUMN_CHAPTER_COUNT,
            COLUMN_STATUS
    };
    public static final String[] COLUMN_TYPES = new String[]{
            " text", " text", " text", " integer", " integer"
    };
    public static final String[] COLUMN_DEFAULTS = new String[]{
            " ", " ", " ", " DEFAULT 0", " DEFAULT 0"
    };

    public static final String TABLE_NAME = "tb_special_for_chapter";

    @Override
    public String[] getColumns() {
        return COLUMN_NAMES;
    }

    @Override
    public String[] getIndexColumns() {
        return COLUMN_DEFAULTS;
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
