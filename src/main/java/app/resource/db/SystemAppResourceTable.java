/*
 * Describes the `tb_res_system_app` table to the DAO layer: six user-scoped columns with a
 * parallel array of SQL types and no defaults array. An upgrade from any version below 51 drops
 * the table and recreates it from this schema, so cached rows are lost; from 51 on, the table is
 * left alone.
 */
package app.resource.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;

public class SystemAppResourceTable extends TableSchema{
    public static final String tableName="tb_res_system_app";
    public static final String userIdColumn="user_id";
    public static final String cataIdColumn="cata_id";
    public static final String keyColumn="key";
    public static final String contentColumn="content";
    public static final String folderIdColumn="folder_id";
    public static final String resOrderColumn="res_order";
    public static String [] columnNames = new String[]{
            userIdColumn,
            cataIdColumn,
            keyColumn,
            contentColumn,
            folderIdColumn,
            resOrderColumn
    };
    /**
     * Only `folder_id` and `res_order`, the last two positions, are integer; the others are text.
     */
    public static final String[] columnTypes = new String[]{
            " text",//userIdColumn
            " text",//cataIdColumn
            " text",//keyColumn
            " text",//contentColumn
            " integer",//folderIdColumn
            " integer"//resOrderColumn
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
            DaoHelper.dropTable(db, tableName);
            DaoHelper.createTable(db, this, tableName);
            return true;
        }
        return false;
    }
}
