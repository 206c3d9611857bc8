/*
 * Describes the SQLite table notice_praise_oper_info as six column names and six type strings
 * paired by position, served by the TableSchema getters.
 */
package notice.db;

import com.elnoren.core.dao.TableSchema;

public class NoticePraiseOperInfo2 extends TableSchema {
    public static final String tableName = "notice_praise_oper_info";
    public static final String puidColumn = "puid";
    public static final String insertTimeColumn = "insert_time";
    public static final String typeColumn = "type";//赞的类型
    public static final String noticeIdColumn = "noticeId";//通知公告id
    public static final String replyIdColumn = "replyId";//评论id
    public static final String isPraiseColumn = "isPraise";//是否是赞
    /**
     * Five integer columns, with isPraise, the last entry, paired with " text".
     */
    public static final String[] columnNames = {puidColumn, insertTimeColumn, typeColumn, noticeIdColumn, replyIdColumn, isPraiseColumn};
    public static final String[] columnTypes = {" integer", " integer", " integer", " integer", " integer", " text"};

    public NoticePraiseOperInfo2() {

    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getColumns() {
        return columnNames;
    }

    /**
     * Returns the six type strings rather than column names.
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
}
