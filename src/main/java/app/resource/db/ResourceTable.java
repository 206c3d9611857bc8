/*
 * Describes the `resource` table to the DAO layer: fourteen columns with a parallel array of type
 * strings. Unlike its sibling tables, the type strings themselves embed SQL defaults. No index
 * columns are declared and there is no upgrade override, so schema changes here rely on
 * `TableSchema`'s upgrade behaviour.
 */
package app.resource.db;

import com.elnoren.core.dao.TableSchema;

public class ResourceTable extends TableSchema{
    public static final String resourceTableName = "resource";
    public static final String ownerColumn = "owner";
    public static final String unitIdColumn = "unitId";
    public static final String cataIdColumn = "cataId";
    public static final String cataNameColumn = "cataName";
    public static final String keyColumn = "key";
    public static final String folderIdColumn = "folderId";
    public static final String contentColumn = "content";
    public static final String resOrderColumn = "resOrder";
    public static final String topSignColumn = "topSign";
    public static final String subCountColumn = "subCount";
    public static final String praiseCountColumn = "praiseCount";
    public static final String reviewCountColumn = "reviewCount";
    public static final String readCountColumn = "readCount";
    public static final String flagColumn = "_flag";
    /**
     * Fourteen names matched by position with `columnTypes`. New columns such as `folderId`, the
     * counts and `_flag` sit after `content`, and their types must stay at the same positions.
     */
    public static String [] columnNames = new String[]{
            cataIdColumn,
            cataNameColumn,
            keyColumn,
            topSignColumn,
            ownerColumn,
            unitIdColumn,
            resOrderColumn,
            contentColumn,
            folderIdColumn,
            subCountColumn,
            praiseCountColumn,
            reviewCountColumn,
            readCountColumn,
            flagColumn
    };
    /**
     * The defaults live inside the type strings: `folderId` defaults to -1 and every other integer
     * column to 0, while text columns have none. So a row inserted without `folderId` reads back
     * -1.
     */
    public static final String[] columnTypes = new String[]{
            " text",//cataIdColumn
            " text",//cataNameColumn
            " text",//keyColumn
            " integer default 0",//topSignColumn
            " text",//ownerColumn
            " text",//unitIdColumn
            " integer default 0",//resOrderColumn
            " text",//contentColumn
            " integer default -1",//folderIdColumn
            " integer default 0",//subCountColumn
            " integer default 0",//praiseCountColumn
            " integer default 0",//reviewCountColumn
            " integer default 0",//readCountColumn
            " integer default 0",//flagColumn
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
        return resourceTableName;
    }

    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }
}
