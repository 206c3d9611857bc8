package com.calvodor.chat.db.table;

/** Members of the group chats, the signed-in account left out; excol_1..3 are spare columns. */
public interface ChatTableChatUsers {

	String TABLE_NAME = "zalveto_chat_users";

	String CHAT_ID = "chat_id";
	String USER_NAME = "user_name";
	String USER_NICKNAME = "user_nickname";

	String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CHAT_ID + " TEXT, "
			+ USER_NAME + " TEXT, "
			+ USER_NICKNAME + " TEXT, "
			+ "excol_1 TEXT, "
			+ "excol_2 TEXT, "
			+ "excol_3 TEXT, "
			+ "UNIQUE (" + CHAT_ID + ", " + USER_NAME + "));";
}
