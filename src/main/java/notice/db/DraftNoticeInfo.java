/*
 * Describes the SQLite table draft_noticeinfo as fixed column names plus a parallel array of SQL
 * type strings, and exposes both through the four TableSchema getters. Entry i of columnNames
 * pairs with entry i of columnTypes. A column can therefore only be added by putting its name and
 * its type at the same index in both arrays.
 */
package notice.db;

import com.elnoren.core.dao.TableSchema;

public class DraftNoticeInfo extends TableSchema {

    public static final String selPersonInfoCsColumn = "selPersonInfoCs";
    public static final String typeNoticeColumn = "type_notice";
    public static final String letterModeColumn = "letterMode";
    public static final String allowCommentsColumn = "allowComments";
    public static final String draftTypeColumn = "draft_type";
    public static final String isNormalSaveColumn = "is_normal_save";

    // 富文本配置
    public static final String editorDataIdColumn = "editor_data_id";
    //是否是富文本的
    public static final String isRtfColumn = "is_rtf";
    //富文本内容
    public static final String rtfContentColumn = "rtf_content";


    public static final String issuingIdColumn = "issuingId";
    public static final String isSyncColumn = "is_sync";
    public static final String isDeleteColumn = "is_delete";
    public static final String remindInfoColumn = "remindInfo";
    public static final String courseNameColumn = "course_name";
    public static final String sendTimeColumn = "sendTime";

    public static final String tableName = "draft_noticeinfo";
    public static final String uuIdColumn = "uu_id";
    public static final String idColumn = "id";
    public static final String logoColumn = "logo";
    public static final String titleColumn = "title";
    public static final String contentColumn = "content";

    public static final String imgsColumn = "imgs";

    public static final String createrPuidColumn = "createrPuid";
    public static final String insertTimeColumn = "insertTime";
    public static final String createrNameColumn = "createrName";
    public static final String toNamesColumn = "toNames";
    public static final String toclazzsColumn = "toclazzs";
    public static final String attachmentColumn = "attachment";
    public static final String sourceTypeColumn = "sourceType";
    public static final String tagColumn = "tag";
    public static final String shareUrlColumn = "shareUrl";
    public static final String replyColumn = "reply";
    public static final String receiverArrayColumn = "receiverArray";
    public static final String toccColumn = "tocc";
    public static final String sourceUrlColumn = "sourceUrl";
    public static final String idCodeColumn = "idCode";
    public static final String sendSignColumn = "send_sign";
    public static final String selPersonInfoColumn = "selPersonInfo";
    /**
     * These are the 37 names in an order that differs from the field declarations above: sendTime
     * comes before courseName here. This array order, not the field order, sets the pairing with
     * columnTypes.
     */
    public static final String[] columnNames = {uuIdColumn, idColumn, logoColumn, titleColumn, contentColumn, imgsColumn,
            createrPuidColumn, insertTimeColumn, createrNameColumn, toNamesColumn, toclazzsColumn, attachmentColumn, sourceTypeColumn,
            tagColumn, shareUrlColumn, replyColumn, receiverArrayColumn, toccColumn, sourceUrlColumn, idCodeColumn, sendSignColumn, selPersonInfoColumn,
            selPersonInfoCsColumn, typeNoticeColumn, letterModeColumn, allowCommentsColumn, draftTypeColumn, isNormalSaveColumn, editorDataIdColumn, isRtfColumn, rtfContentColumn, issuingIdColumn, isSyncColumn, isDeleteColumn, remindInfoColumn, sendTimeColumn, courseNameColumn
    };
    /**
     * Matches columnNames one to one, 37 entries in all. For example, entry 0 pairs uu_id with "
     * text" and entry 1 pairs id with " integer".
     */
    public static final String[] columnTypes = {" text", " integer", " text", " text", " text",
            " text", " integer", " integer", " text", " text", " text", " text", " integer", " text",
            " text", " text", " text", " text", " text", " text", " integer", " text", " text", " text", " text", " integer", " integer", " integer", " text", " integer", " text", " text", " integer", " integer", " text", " text", " text"
    };

    public DraftNoticeInfo() {

    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the column
     * list seen by every later caller.
     */
    @Override
    public String[] getColumns() {
        return columnNames;
    }

    /**
     * Returns columnTypes, the per-column type strings, not a subset of column names. Its length
     * and order match getColumns().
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
