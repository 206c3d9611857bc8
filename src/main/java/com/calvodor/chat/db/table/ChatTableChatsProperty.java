package com.calvodor.chat.db.table;

/** Extra per-chat settings as key/value pairs, added in database version 3. */
public interface ChatTableChatsProperty {

	String TABLE_NAME = "zalveto_chats_property";

	String CHAT_ID = "chat_id";
	String PROPERTY_KEY = "property_key";
	String PROPERTY_VALUE = "property_value";

	String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ CHAT_ID + " TEXT, "
			+ PROPERTY_KEY + " TEXT, "
			+ PROPERTY_VALUE + " TEXT, "
			+ "PRIMARY KEY (" + CHAT_ID + ", " + PROPERTY_KEY + "));";
}
