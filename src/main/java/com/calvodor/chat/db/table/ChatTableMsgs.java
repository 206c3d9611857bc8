package com.calvodor.chat.db.table;

/**
 * The messages of all chats. msg_time is the message time in seconds, created_time the local
 * store time in ms; direction and status hold the names of the message's enums. _delete marks a
 * message removed locally, is_history one fetched from the server's history.
 */
public interface ChatTableMsgs {

	String TABLE_NAME = "zalveto_chat_msgs";

	String ID = "_id";
	String MSG_SERIAL_NUM = "msg_serial_num";
	String CHAT_ID = "chat_id";
	String CHAT_TYPE = "chat_type";
	String MSG_TYPE = "msg_type";
	String SENDER = "sender";
	String DIRECTION = "direction";
	String STATUS = "status";
	String MSG_TIME = "msg_time";
	String CREATED_TIME = "created_time";
	String CONTENT = "content";
	String EXTENSION = "extension";
	String MSG_SUMMARY = "msg_summary";
	String FILE_ID = "file_id";
	String THUMB_FILE_ID = "thumb_file_id";
	String FILE_NAME = "file_name";
	String FILE_PATH = "file_path";
	String FILE_SIZE = "file_size";
	String THUMB_PATH = "thumb_path";
	String DURATION = "duration";
	String IMG_WIDTH = "img_width";
	String IMG_HEIGHT = "img_height";
	String CUSTOM_RECEIPT = "custom_receipt";
	String AT_USER = "at_user";
	String SYN_SL = "syn_sl";
	String DELETE = "_delete";
	String IS_HISTORY = "is_history";

	String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MSG_SERIAL_NUM + " TEXT UNIQUE, "
			+ CHAT_ID + " TEXT, "
			+ CHAT_TYPE + " TEXT, "
			+ MSG_TYPE + " TEXT, "
			+ SENDER + " TEXT, "
			+ DIRECTION + " TEXT, "
			+ STATUS + " TEXT, "
			+ MSG_TIME + " INTEGER DEFAULT 0, "
			+ CREATED_TIME + " INTEGER DEFAULT 0, "
			+ CONTENT + " TEXT, "
			+ EXTENSION + " TEXT, "
			+ MSG_SUMMARY + " TEXT, "
			+ FILE_ID + " INTEGER DEFAULT 0, "
			+ THUMB_FILE_ID + " INTEGER DEFAULT 0, "
			+ FILE_NAME + " TEXT, "
			+ FILE_PATH + " TEXT, "
			+ FILE_SIZE + " INTEGER DEFAULT 0, "
			+ THUMB_PATH + " TEXT, "
			+ DURATION + " INTEGER DEFAULT 0, "
			+ IMG_WIDTH + " INTEGER DEFAULT 0, "
			+ IMG_HEIGHT + " INTEGER DEFAULT 0, "
			+ CUSTOM_RECEIPT + " TEXT, "
			+ AT_USER + " TEXT, "
			+ SYN_SL + " INTEGER DEFAULT 0, "
			+ DELETE + " INTEGER DEFAULT 0, "
			+ IS_HISTORY + " INTEGER DEFAULT 0);";
}
