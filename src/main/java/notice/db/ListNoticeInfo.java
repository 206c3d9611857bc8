/*
 * Describes the SQLite table list_noticeinfo as 46 column names with a parallel array of 46 type
 * strings. On a schema upgrade it also fills in columns that older rows left null. shouldUpgrade
 * first hands the table to DaoHelper.upgradeTable, then runs up to three UPDATE statements chosen
 * by how old the stored version is. Names and types are matched by index, so both arrays must grow
 * together.
 */
package notice.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DaoHelper;
import com.elnoren.core.dao.TableSchema;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ListNoticeInfo extends TableSchema {

    // 抄送
    public static final String toccColumn = "tocc";
    // 富文本配置
    public static final String editorDataIdColumn = "editor_data_id";
    // 是否是富文本
    public static final String isRtfColumn = "is_rtf";
    // 富文本内容
    public static final String rtfContentColumn = "rtf_content";
    // 扩展参数
    public static final String extendParamColumn = "extend_param";
    public static final String imgsColumn = "imgs";
    public static final String attachmentColumn = "attachment";
    public static final String replyColumn = "reply";

    public static final String issuingDeptIdColumn = "issuing_dept_id";
    public static final String sourceUrlColumn = "sourceUrl";
    public static final String isProcessColumn = "isProcess";
    public static final String statusColumn = "status";
    public static final String issuingArrayColumn = "issuingArray";
    public static final String sendTagColumn = "sendTag";
    public static final String topTimeColumn = "topTime";
    // 最新更新时间
    public static final String updateTimeColumn = "updateTime";
    public static final String reqSendParamsColumn = "reqSendParams";

    public static final String redDotColumn = "redDot";
    //文件夹ID
    public static final String foldIdColumn = "foldId";
    public static final String foldTagColumn = "foldTag";
    //收藏
    public static final String collectColumn = "collect";
    public static final String collectTimeColumn = "collectTime";
    public static final String recycleColumn = "recycle";
    public static final String recycleTimeColumn = "recycleTime";

    public static final String tableName = "list_noticeinfo";
    public static final String puidColumn = "puid";
    public static final String idColumn = "id";
    public static final String logoColumn = "logo";
    public static final String titleColumn = "title";
    public static final String contentColumn = "content";

    public static final String createrPuidColumn = "createrPuid";
    public static final String insertTimeColumn = "insertTime";
    public static final String createrNameColumn = "createrName";
    public static final String toNamesColumn = "toNames";
    public static final String sourceTypeColumn = "sourceType";
    public static final String tagColumn = "tag";
    public static final String idCodeColumn = "idCode";
    public static final String sendSignColumn = "send_sign";
    public static final String topColumn = "top";
    public static final String countAllColumn = "count_all";
    public static final String countReadColumn = "count_read";
    public static final String isreadColumn = "isread";
    public static final String readStatusColumn = "readStatus";
    public static final String folderIdColumn = "folderId";
    public static final String letterModeColumn = "letterMode";
    public static final String allowCommentsColumn = "allowComments";
    public static final String receiverArrayColumn = "receiverArray";
    /**
     * The order here fixes the pairing with columnTypes. For example, isread is entry 17 and
     * redDot is entry 40, and both line up with " integer".
     */
    public static final String[] columnNames = {puidColumn, idColumn, logoColumn, titleColumn, contentColumn,
            createrPuidColumn, insertTimeColumn, createrNameColumn, toNamesColumn,
            sourceTypeColumn, tagColumn, idCodeColumn, sendSignColumn, topColumn,
            countAllColumn, countReadColumn, isreadColumn, readStatusColumn, folderIdColumn,
            letterModeColumn, allowCommentsColumn, receiverArrayColumn, toccColumn, editorDataIdColumn, isRtfColumn, rtfContentColumn, extendParamColumn
            , imgsColumn
            , attachmentColumn
            , replyColumn
            , issuingDeptIdColumn
            , sourceUrlColumn
            , isProcessColumn
            , statusColumn
            , issuingArrayColumn
            , sendTagColumn
            , topTimeColumn
            , updateTimeColumn
            , reqSendParamsColumn
            , redDotColumn
            , foldIdColumn
            , collectColumn
            , collectTimeColumn
            , recycleColumn
            , recycleTimeColumn
            , foldTagColumn
    };
    /**
     * One type per name in the same order, 46 in total. The last entry, " integer", belongs to
     * foldTag.
     */
    public static final String[] columnTypes = {" integer", " integer", " text", " text", " text",
            " integer", " integer", " text", " text", " integer", " text", " text",
            " integer", " integer", " integer", " integer", " integer", " integer", " integer", " text", " integer",
            " text", " text", " text", " integer", " text", " text", " text", " text", " text", " text", " text", " integer", " integer",
            " text", " integer", " integer", " integer", " integer", " integer", " integer", " text", " integer", " text", " text", " integer"};

    public ListNoticeInfo() {

    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the shared static array, not a copy.
     */
    @Override
    public String[] getColumns() {
        return columnNames;
    }

    /**
     * Returns columnTypes, the type strings paired by position with getColumns().
     */
    @Override
    public String[] getUniqueColumns() {
        return columnTypes;
    }

    /**
     * Returns null rather than an empty array.
     */
    @Override
    public String[] getIndexColumns() {
        return null;
    }

    /**
     * Each version check stands alone rather than as else-if. An upgrade from oldVersion 210 runs
     * all three fills, one from 215 runs the foldTag and recycle fills, and one from 230 only the
     * recycle fill. newVersion is not consulted, and the method always returns true.
     */
    @Override
    public boolean shouldUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs before the UPDATE statements, so they act on the table as upgradeTable leaves it.
        DaoHelper.upgradeTable(db, this, getTableName());
        // 旧版本数据中新字段为空时补上取值
        if (oldVersion < 213){
            // Since db is declared as SQLiteDatabase, this instanceof test is false only for a
            // null db. For any real database the instrumented execSQL in the else branch runs, and
            // the same holds for the two checks below.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("UPDATE " + tableName + " SET " + redDotColumn + " = " + isreadColumn + " where (" + redDotColumn + " is null)");
            }else {
                NBSSQLiteInstrumentation.execSQL(db, "UPDATE " + tableName + " SET " + redDotColumn + " = " + isreadColumn + " where (" + redDotColumn + " is null)");
            }
        }
        // Null foldTag values become 0, and the where clause leaves rows that already have a value
        // untouched.
        if (oldVersion < 221){
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("UPDATE " + tableName + " SET " + foldTagColumn + " = 0" + " where (" + foldTagColumn + " is null)");
            }else {
                NBSSQLiteInstrumentation.execSQL(db, "UPDATE " + tableName + " SET " + foldTagColumn + " = 0" + " where (" + foldTagColumn + " is null)");
            }
        }
        // Same pattern for recycle: only null entries are set to 0.
        if (oldVersion < 239){
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("UPDATE " + tableName + " SET " + recycleColumn + " = 0" + " where (" + recycleColumn + " is null)");
            }else {
                NBSSQLiteInstrumentation.execSQL(db, "UPDATE " + tableName + " SET " + recycleColumn + " = 0" + " where (" + recycleColumn + " is null)");
            }
        }
        return true;
    }
}
