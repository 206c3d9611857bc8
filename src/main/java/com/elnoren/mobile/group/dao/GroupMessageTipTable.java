/*
 * Describes the tb_group_message_tip table to TableSchema. Each row holds a login account, group,
 * discussion-area id, latest tip time and mute flag, and the column names and types are returned
 * as two arrays that line up by position.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableSchema;

public class GroupMessageTipTable extends TableSchema {

    public static final String tableName = "tb_group_message_tip";

    public static final String userIdColumn = "user_id"; // 登陆账号

    public static final String groupIdColumn = "group_id"; // 群组id

    public static final String groupBbsIdColumn = "group_bbs_id"; //bbsid

    public static final String lastUpdateTimeColumn = "last_update_time"; //最新提示时间

    public static final String suppressTipColumn = "suppress_tip"; // 讨论区提示是否静音

    public static final String[] columns = {userIdColumn, groupIdColumn, groupBbsIdColumn, lastUpdateTimeColumn, suppressTipColumn};
    /**
     * Positions match columns: the three ids are text, while the tip time and mute flag are
     * integers.
     */
    public static final String[] columnTypes = {" text", " text", " text", " integer", " integer"};

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String[] getIndexColumns() {
        // Returns null rather than an empty array, so callers must handle null.
        return null;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

}
