/*
 * Describes the SQLite table noticeinfo as 29 column names and 29 type strings paired by index,
 * exposed through the TableSchema getters. It shares many column names with ListNoticeInfo but in
 * a different order. Unlike ListNoticeInfo, it declares no shouldUpgrade override, so this class
 * fills in no null columns on upgrade.
 */
package notice.db;

import com.elnoren.core.dao.TableSchema;

public class NoticeInfo2 extends TableSchema {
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
    public static final String issuingDeptIdColumn = "issuing_dept_id";
    public static final String redDotColumn = "redDot";
    public static final String tableName = "noticeinfo";
    public static final String puidColumn = "puid";
    public static final String idColumn = "id";
    public static final String titleColumn = "title";
    public static final String contentColumn = "content";

    public static final String imgsColumn = "imgs";

    public static final String createrPuidColumn = "createrPuid";
    public static final String insertTimeColumn = "insertTime";
    public static final String createrNameColumn = "createrName";
    public static final String toNamesColumn = "toNames";
    public static final String attachmentColumn = "attachment";
    public static final String sourceTypeColumn = "sourceType";
    public static final String tagColumn = "tag";
    public static final String replyColumn = "reply";
    public static final String idCodeColumn = "idCode";
    public static final String sendSignColumn = "send_sign";
    public static final String countAllColumn = "count_all";
    public static final String countReadColumn = "count_read";
    public static final String logoColumn = "logo";
    public static final String isreadColumn = "isread";
    public static final String letterModeColumn = "letterMode";
    public static final String allowCommentsColumn = "allowComments";
    public static final String receiverArrayColumn = "receiverArray";
    /**
     * This array order, not the declaration order, drives the pairing. For example, logo is entry
     * 18 here and lines up with " text", whereas in ListNoticeInfo it is entry 3.
     */
    public static final String[] columnNames = {puidColumn, idColumn, titleColumn, contentColumn, imgsColumn, createrPuidColumn,
            insertTimeColumn, createrNameColumn, toNamesColumn, attachmentColumn, sourceTypeColumn,
            tagColumn, replyColumn, idCodeColumn, sendSignColumn, countAllColumn, countReadColumn,
            logoColumn, isreadColumn, letterModeColumn, allowCommentsColumn, receiverArrayColumn,
            toccColumn, editorDataIdColumn, isRtfColumn, rtfContentColumn, extendParamColumn, issuingDeptIdColumn, redDotColumn};
    /**
     * 29 entries. redDot, the last, is " integer", as is isread at entry 19.
     */
    public static final String[] columnTypes = {" integer", " integer", " text", " text", " text",
            " integer", " integer", " text", " text", " text", " integer", " text", " text", " text",
            " integer", " integer", " integer", " text", " integer", " text", " integer", " text", " text", " text", " integer", " text", " text", " text", " integer"
    };

    public NoticeInfo2() {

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
     * Returns the type strings, not unique column names.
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
