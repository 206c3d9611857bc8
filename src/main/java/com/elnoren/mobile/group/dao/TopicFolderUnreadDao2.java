/*
 * Describes the topicFolderUnread table for the TableSchema base: each row holds a group id,
 * folder id and uid with a last update time and a 0/1 flag for cancelling unread reminders.
 */
package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableSchema;

/* 文件夹未读消息 */
public class TopicFolderUnreadDao2 extends TableSchema {

	public static final String TABLE_NAME = "topicFolderUnread";

	public static final String GROUP_ID = "groupId";

	public static final String FOLDER_ID = "folderId";

	public static final String UID = "uid";

	public static final String LAST_UPDATE_TIME = "lastUpdateTime";

	//0表示未取消，1表示取消设置
	public static final String IS_CANCEL_UNREAD_MSG_REMIND = "isCancelUnreadMsgRemind";

	public static final String[] COLUMNS = new String[] {GROUP_ID, FOLDER_ID, UID, LAST_UPDATE_TIME, IS_CANCEL_UNREAD_MSG_REMIND};

    /**
     * Matches COLUMNS by position: the three ids are text, while lastUpdateTime and the cancel
     * flag are integer; adding a column means adding a type at the same index.
     */
    public static final String[] COLUMN_TYPES = new String[] {
            " text",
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
