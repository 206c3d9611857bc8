/*
 * Describes the `resControl` table to the DAO layer: nine columns with a parallel array of SQL
 * types, no index columns and no upgrade override. Because the arrays are matched by position, any
 * column added to `columnNames` needs its type inserted at the same position in `columnTypes`.
 */
package app.resource.db;

import com.elnoren.core.dao.TableSchema;

public class ResControlTable extends TableSchema{
    public static final String resControlTableName="resControl";
    public static final String cataIdColumn="cataId";
    public static final String cataNameColumn="cataName";
    public static final String availableColumn="available";
    public static final String needLoginColumn="needLogin";
    public static final String loginIdColumn="loginId";
    public static final String loginUrlColumn="loginUrl";
    public static final String usableUrlColumn="usableUrl";
    public static final String accountKeyColumn="accountKey";
    public static final String otherConfigColumn = "otherConfig";
    /**
     * Not final, unlike `columnTypes`, so this array can be replaced at runtime; `getColumns`
     * returns whatever it currently holds.
     */
    public static String [] columnNames = new String[]{
            cataIdColumn,
            cataNameColumn,
            availableColumn,
            needLoginColumn,
            loginIdColumn,
            loginUrlColumn,
            usableUrlColumn,
            accountKeyColumn,
            otherConfigColumn
    };
    /**
     * Positions 2 to 4 (`available`, `needLogin`, `loginId`) are integer; the other six columns
     * are text.
     */
    public static final String[] columnTypes = new String[]{
            " text",//cataIdColumn
            " text",//cataNameColumn
            " integer",//availableColumn
            " integer",//needLoginColumn
            " integer",//loginIdColumn
            " text",//loginUrlColumn
            " text",//usableUrlColumn
            " text",//accountKeyColumn
            " text",//otherConfigColumn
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
        return resControlTableName;
    }

    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }
}
