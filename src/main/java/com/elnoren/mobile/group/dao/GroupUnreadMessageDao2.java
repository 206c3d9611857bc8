/*
 * Describes the groupUnreadMessage table for the TableSchema base: each row holds a group id,
 * group name, last update time and a reminder-cancel flag, with column names and SQL types kept in
 * two parallel arrays.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableSchema;

/* 课程(班级)未读消息 */
public class GroupUnreadMessageDao2 extends TableSchema {
	public static final String TABLE_NAME = "groupUnreadMessage";

	public static final String GROUP_ID = "groupId";

	public static final String GROUP_NAME = "groupName";

	public static final String LAST_UPDATE_TIME = "lastUpdateTime";

	//0表示未取消，1表示取消设置
	public static final String IS_CANCEL_UNREAD_MSG_REMIND = "isCancelUnreadMsgRemind";

    public static final String[] COLUMNS = new String[] {GROUP_ID, GROUP_NAME, LAST_UPDATE_TIME, IS_CANCEL_UNREAD_MSG_REMIND};

    /**
     * Positions match COLUMNS: groupId and groupName are text, while lastUpdateTime and the 0/1
     * cancel flag are integer.
     */
    public static final String[] COLUMN_TYPES = new String[] {
            " text",
            " text",
            " integer",
            " integer"
    };

	@Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getIndexColumns() {
        return null;
    }
    
    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
