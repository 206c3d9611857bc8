package com.calvodor.chat.db.table;

/**
 * One row per chat: its type ("SINGLE" or "GROUP"), group details, remind setting, sync times (ms)
 * and the newest message (row id and store time) for the chat list.
 */
public interface ChatTableChats {

	String TABLE_NAME = "zalveto_chats";

	String CHAT_ID = "chat_id";
	String CHAT_TYPE = "chat_type";
	String CHAT_NAME = "chat_name";
	String CREATER = "creater";
	String CREATED_TIME = "created_time";
	String REMIND_STATUS = "remind_status";
	String INVITE_AUTH = "invite_auth";
	String INFO_LAST_SYNCTIME = "info_last_synctime";
	String USERS_LAST_SYNCTIME = "users_last_synctime";
	String TOTAL_USERS_COUNT = "total_users_count";
	String GROUP_DESCRIPTION = "group_description";
	String LAST_MSG_ID = "last_msg_id";
	String LAST_MSG_CREATED_TIME = "last_msg_created_time";
	String SL = "sl";

	String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ CHAT_ID + " TEXT PRIMARY KEY, "
			+ CHAT_TYPE + " TEXT, "
			+ CHAT_NAME + " TEXT, "
			+ CREATER + " TEXT, "
			+ CREATED_TIME + " INTEGER DEFAULT 0, "
			+ REMIND_STATUS + " INTEGER DEFAULT 1, "
			+ INVITE_AUTH + " INTEGER DEFAULT 1, "
			+ INFO_LAST_SYNCTIME + " INTEGER DEFAULT 0, "
			+ USERS_LAST_SYNCTIME + " INTEGER DEFAULT 0, "
			+ TOTAL_USERS_COUNT + " INTEGER DEFAULT 0, "
			+ GROUP_DESCRIPTION + " TEXT, "
			+ LAST_MSG_ID + " INTEGER DEFAULT 0, "
			+ LAST_MSG_CREATED_TIME + " INTEGER DEFAULT 0, "
			+ SL + " INTEGER DEFAULT 0);";
}
