package com.calvodor.chat.db.table;

/** The unsent text left in a chat's input box, one row per chat. */
public interface ChatTableDrafts {

	String TABLE_NAME = "zalveto_chat_drafts";

	String CHAT_ID = "chat_id";
	String CONTENT = "content";
	String UPDATED_TIME = "updated_time";

	String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ CHAT_ID + " TEXT PRIMARY KEY, "
			+ CONTENT + " TEXT, "
			+ UPDATED_TIME + " INTEGER DEFAULT 0);";
}
