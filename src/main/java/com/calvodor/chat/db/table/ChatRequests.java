package com.calvodor.chat.db.table;

/**
 * Queue of chat HTTP requests waiting to be sent (HttpCacheSend), oldest first. parameter holds the
 * form parameters as a JSON array of {key, value}; request_count counts the attempts made.
 */
public interface ChatRequests {

	String TABLE_NAME = "zalveto_chat_http";

	String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "url TEXT, "
			+ "method TEXT, "
			+ "create_time INTEGER, "
			+ "type INTEGER, "
			+ "request_type TEXT, "
			+ "request_id TEXT, "
			+ "parameter TEXT, "
			+ "request_count INTEGER DEFAULT 0);";
}
