/*
 * Describes the `homeResource` table to the DAO layer: eight columns whose SQL types sit in a
 * parallel array. No default values and no index columns are declared. This class does not
 * override the upgrade hook, so upgrades of this table follow `TableSchema`'s behaviour.
 */
package app.resource.db;

import com.elnoren.core.dao.TableSchema;

public class HomeResourceTable extends TableSchema{
    public static final String homeResourceName = "homeResource";
    public static final String cataIdColumn = "cataId";
    public static final String cataNameColumn = "cataName";
    public static final String keyColumn = "key";
    public static final String topSignColumn = "topSign";
    public static final String ownerColumn = "owner";
    public static final String unitIdColumn = "unitId";
    public static final String resOrderColumn = "resOrder";
    public static final String contentColumn = "content";
    /**
     * Matched by position with `columnTypes`. This array is not final, so other code can replace
     * it at runtime, and `getColumns` then returns the new array.
     */
    public static String [] columnNames = new String[]{
            cataIdColumn,
            cataNameColumn,
            keyColumn,
            topSignColumn,
            ownerColumn,
            unitIdColumn,
            resOrderColumn,
            contentColumn
    };
    /**
     * Two columns are integer, `topSign` at position 3 and `resOrder` at position 6; the rest are
     * text.
     */
    public static final String[] columnTypes = new String[]{
            " text",//cataIdColumn
            " text",//cataNameColumn
            " text",//keyColumn
            " integer",//topSignColumn
            " text",//ownerColumn
            " text",//unitIdColumn
            " integer",//resOrderColumn
            " text"//contentColumn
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
        return homeResourceName;
    }

    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }
}
