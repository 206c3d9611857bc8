/*
 * Describes the `tb_res_subject` table to the DAO layer with parallel arrays of names, SQL types
 * and defaults, seven columns each. Any upgrade from a version below 51 drops and recreates the
 * table from this schema, losing its rows, while later upgrades keep it as it is. Note that the
 * top-sign column here is named "topsign", unlike "top_sign" in the course table.
 */
package app.resource.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

public class SubjectResourceTable extends TableSchema {
    public static final String tableName = "tb_res_subject";
    public static final String userIdColumn = "user_id";
    public static final String cataIdColumn = "cata_id";
    public static final String keyColumn = "key";
    public static final String cfidColumn = "cfid";
    public static final String contentColumn = "content";
    public static final String snColumn = "sn";
    public static final String topSignColumn = "topsign";
    /**
     * Matched by position with `columnTypes` and `columnDefaults`; each array has seven entries.
     */
    public static String[] columnNames = new String[]{
            userIdColumn,
            cataIdColumn,
            keyColumn,
            contentColumn,
            snColumn,
            cfidColumn,
            topSignColumn
    };
    public static final String[] columnTypes = new String[]{
            " text",//userIdColumn
            " text",//cataIdColumn
            " text",//keyColumn
            " text",//contentColumn
            " integer",//snColumn
            " integer",//cfidColumn
            " integer"//topSignColumn
    };
    /**
     * `cfid` defaults to " -1" and `topsign` to "0"; the text columns and `sn` have blank entries.
     */
    public static final String[] columnDefaults = new String[]{
            " ",//userIdColumn
            " ",//cateIdColumn
            " ",//keyColumn
            " ",//contentColumn
            " ",//snColumn
            " -1",//cfidColumn
            "0"//topSignColumn
    };
    @Override
    public String[] getColumns() {
        return columnNames;
    }

    @Override
    public String[] getIndexColumns() {
        // Null declares no index columns.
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
            // Dropping before creating means the rebuilt table takes the current seven-column
            // layout.
            DaoHelper.dropTable(db, tableName);
            DaoHelper.createTable(db, this, tableName);
            return true;
        }
        return false;
    }
}
