/*
 * Describes the `tb_res_course` table to the DAO layer: its name, column names, and parallel
 * arrays of SQL type and default strings. Index i of each array refers to the same column. On a
 * database upgrade from a version below 51, the table is dropped and rebuilt from this schema,
 * which discards every stored row; later upgrades leave it untouched.
 */
package app.resource.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

public class CourseResourceTable extends TableSchema {
    public static final String tableName = "tb_res_course";
    public static final String userIdColumn = "user_id";
    public static final String cataIdColumn = "cata_id";
    public static final String keyColumn = "key";
    public static final String cfidColumn = "cfid";
    public static final String contentColumn = "content";
    public static final String snColumn = "sn";
    public static final String topSignColumn = "top_sign";
    public static final String personIdColumn = "personid";
    public static final String courseIdColumn = "courseId";
    /**
     * Order matters, because `columnTypes` and `columnDefaults` are matched to these names by
     * position. Moving a name without moving its type would give that column the wrong type.
     */
    public static String[] columnNames = new String[]{
            userIdColumn,
            cataIdColumn,
            keyColumn,
            contentColumn,
            snColumn,
            cfidColumn,
            topSignColumn,
            personIdColumn,
            courseIdColumn
    };
    /**
     * Aligned with `columnNames`; for example, position 4 is `sn`, position 5 is `cfid` and
     * position 6 is `top_sign`, and all three are integer.
     */
    public static final String[] columnTypes = new String[]{
            " text",//userIdColumn
            " text",//cataIdColumn
            " text",//keyColumn
            " text",//contentColumn
            " integer",//snColumn
            " integer",//cfidColumn
            " integer",//topSignColumn
            " text",//personIdColumn
            " text"//courseIdColumn
    };
    /**
     * Read by position alongside `columnNames`; `cfid` gets " -1" and `top_sign` gets "0", while
     * the text columns have blank entries.
     */
    public static final String[] columnDefaults = new String[]{
            " ",//userIdColumn
            " ",//cateIdColumn
            " ",//keyColumn
            " ",//contentColumn
            " ",//snColumn
            " -1",//cfidColumn
            "0",//topSignColumn
            ""//personIdColumn
    };
    @Override
    public String[] getColumns() {
        return columnNames;
    }

    @Override
    public String[] getIndexColumns() {
        // Null declares no index columns for this table.
        return null;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }

    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 51) {
            // The drop comes first, so `createTable` builds the table from the current column list
            // rather than meeting the existing one.
            DaoHelper.dropTable(db, tableName);
            DaoHelper.createTable(db, this, tableName);
            return true;
        }
        return false;
    }
}
