/*
 * Describes the flowerstandanrdvalue table to the TableSchema base by returning its name, its
 * column names and their SQL types, with no index columns.
 */
package flower.standard;

import com.elnoren.core.dao.TableSchema;

public class FlowerStandardTable extends TableSchema {

    public static final String TABLE_NAME = "flowerstandanrdvalue";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PETALS = "petals";     //代表花的第几片瓣
    public static final String COLUMN_STAGE = "stage";     //代表花瓣的第几阶段
    public static final String COLUMN_FTYPE = "ftype";     //代表第几种花
    public static final String COLUMN_SVALUE = "svalue";     //代表标准的最小值
    public static final String COLUMN_EVALUE = "evalue";     //代表标准的最大值
    public static final String COLUMN_PETALS_IMG = "petalsImg";
    public static final String COLUMN_PERCENTAGE = "PERCENTAGE";     //计算百分比
    /**
     * Parallel to COLUMN_TYPES by position: the six numeric columns are integer and petalsImg is
     * text.
     */
    public static String[] COLUMNS = {
            COLUMN_PETALS, COLUMN_STAGE, COLUMN_FTYPE, COLUMN_SVALUE,
            COLUMN_EVALUE, COLUMN_PERCENTAGE, COLUMN_PETALS_IMG
    };
    public static final String[] COLUMN_TYPES = {
            " integer", " integer", " integer", " integer", " integer",
            " integer", " text"
    };

    public FlowerStandardTable() {
    }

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
        // Null here means the schema declares no indexed columns.
        return null;
    }

}
