/*
 * Every method takes the database from getDatabase and works on the chats, chat users, drafts,
 * chat properties and messages tables by building ContentValues or where clauses. A stored message
 * goes through addChatMsg, which normalises the message, adds its chat row when needed, inserts
 * the message while ignoring a repeated serial number, and then lets updateChatLastMsgInfo
 * recompute the chat's newest-message columns. Each method that deletes messages calls
 * updateChatLastMsgInfo again after removing rows. Writes that touch several rows or tables run in
 * SQLite transactions, and updateChatInfo, queryChatBaseInfo and updateChatLastMsgInfo are also
 * called inside the transactions of batchAddGroups and addChatMsg. readChat and readMsg turn
 * cursor rows back into objects whose class is picked from the stored type column.
 */
package com.calvodor.chat.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calvodor.chat.AudioMessage;
import com.calvodor.chat.CustomMessage;
import com.calvodor.chat.FileMessage;
import com.calvodor.chat.GroupChat;
import com.calvodor.chat.ImageMessage;
import com.calvodor.chat.LocalMessage;
import com.calvodor.chat.SingleChat;
import com.calvodor.chat.TextMessage;
import com.calvodor.chat.TipMessage;
import com.calvodor.chat.VideoMessage;
import com.calvodor.chat.ZalveToChatBaseChat;
import com.calvodor.chat.ZalveToChatBaseMessage;
import com.calvodor.chat.db.DBHelper;
import com.calvodor.chat.db.table.ChatTableChatUsers;
import com.calvodor.chat.db.table.ChatTableChats;
import com.calvodor.chat.db.table.ChatTableChatsProperty;
import com.calvodor.chat.db.table.ChatTableDrafts;
import com.calvodor.chat.db.table.ChatTableMsgs;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes the chat database of one account: chats, group members, messages and drafts.
 * Chat ids are stored in lower case; messages marked deleted (_delete) are skipped by queries.
 */
class ChatDao {

	private static final String TAG = ChatDao.class.getSimpleName();

	/** Status names that count a received message as unread. */
	private static final String UNREAD_WHERE = ChatTableMsgs.DIRECTION + "='" + ZalveToChatBaseMessage.MSG_DIRECTION.RECEIVE.name()
			+ "' AND " + ChatTableMsgs.STATUS + "!='" + ZalveToChatBaseMessage.MSG_STATUS.READED.name() + "' AND " + ChatTableMsgs.DELETE + "=0";

	/**
	 * The one helper that every method gets its database from, made once per dao for the given
	 * database name.
	 */
	private final DBHelper mDbHelper;

	ChatDao(Context context, String dbName) {
		mDbHelper = new DBHelper(context, dbName);
	}

	/**
	 * Reads use this writable handle too, so queries and writes share the same database object
	 * from the helper.
	 */
	SQLiteDatabase getDatabase() {
		return mDbHelper.getWritableDatabase();
	}

	// ----- chats -----

	ZalveToChatBaseChat queryChatBaseInfo(String chatId) {
		// A null or empty id returns before the lower-casing below, which would throw on null.
		if (TextUtils.isEmpty(chatId)) {
			return null;
		}
		// Lower-casing with Locale.US makes "Grp_A" match the stored "grp_a" whatever the device
		// locale is.
		Cursor c = getDatabase().query(ChatTableChats.TABLE_NAME, null, ChatTableChats.CHAT_ID + "=?", new String[] { chatId.toLowerCase(java.util.Locale.US) }, null, null, null);
		try {
			return c.moveToFirst() ? readChat(c) : null;
		} finally {
			c.close();
		}
	}

	boolean isExistGroupChat(String chatId) {
		// The literal 'GROUP' is the same type value that readChat tests before building a
		// GroupChat, and chatId is matched exactly as passed.
		Cursor c = getDatabase().query(ChatTableChats.TABLE_NAME, new String[] { ChatTableChats.CHAT_ID },
				ChatTableChats.CHAT_ID + "=? AND " + ChatTableChats.CHAT_TYPE + "='GROUP'", new String[] { chatId }, null, null, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/** Updates the chat's columns; returns the number of rows changed. */
	long updateChatInfo(String chatId, ContentValues values) {
		// This only updates. An unknown id changes 0 rows and adds none, and the id is matched as
		// passed, so callers must give the stored lower-case form.
		return getDatabase().update(ChatTableChats.TABLE_NAME, values, ChatTableChats.CHAT_ID + "=?", new String[] { chatId });
	}

	/**
	 * Writes the chat's details, adding the row when the chat is new. The newest-message columns
	 * are only written when the chat carries a message time, so a plain info sync keeps them.
	 */
	long updateChatInfo(ZalveToChatBaseChat chat) {
		// A null chat or empty id writes nothing and returns 0.
		if (chat == null || TextUtils.isEmpty(chat.mChatId)) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put(ChatTableChats.CHAT_TYPE, chat.getChatType());
		values.put(ChatTableChats.CHAT_NAME, chat.mChatName);
		values.put(ChatTableChats.CREATER, chat.mCreater);
		values.put(ChatTableChats.CREATED_TIME, chat.mCreatedTime);
		values.put(ChatTableChats.REMIND_STATUS, chat.mRemindStatus);
		values.put(ChatTableChats.INVITE_AUTH, chat.mInviteAuth);
		values.put(ChatTableChats.INFO_LAST_SYNCTIME, chat.mInfoLastSyncTime);
		values.put(ChatTableChats.TOTAL_USERS_COUNT, chat.mTotalUsersCount);
		values.put(ChatTableChats.GROUP_DESCRIPTION, chat.mGroupDescription);
		// A member sync time of 0 or less is left out, so the stored value stays.
		if (chat.mUserLastSyncTime > 0) {
			values.put(ChatTableChats.USERS_LAST_SYNCTIME, chat.mUserLastSyncTime);
		}
		if (chat.mLastMsgCreatedTime > 0) {
			values.put(ChatTableChats.LAST_MSG_ID, chat.mLastMsgId);
			values.put(ChatTableChats.LAST_MSG_CREATED_TIME, chat.mLastMsgCreatedTime);
		}
		String chatId = chat.mChatId.toLowerCase(java.util.Locale.US);
		SQLiteDatabase db = getDatabase();
		// Update first and insert only when no row matched. For a new chat the update returns 0,
		// chat_id is added and the insert runs; a row id such as 57 becomes a count of 1, while a
		// failed insert (-1) becomes 0.
		long count = db.update(ChatTableChats.TABLE_NAME, values, ChatTableChats.CHAT_ID + "=?", new String[] { chatId });
		if (count == 0) {
			// chat_id is added only for the insert, because the update already matches on it.
			values.put(ChatTableChats.CHAT_ID, chatId);
			count = db.insert(ChatTableChats.TABLE_NAME, null, values) > 0 ? 1 : 0;
		}
		return count;
	}

	/** Stores the groups from a group-list sync in one transaction; null or empty does nothing. */
	void batchAddGroups(List<ZalveToChatBaseChat> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		SQLiteDatabase db = getDatabase();
		// One transaction means a throw part way leaves none of the groups stored, and the rows
		// are committed together instead of one by one.
		db.beginTransaction();
		try {
			for (ZalveToChatBaseChat group : groups) {
				// The returned count is ignored, so a null group or one with an empty id is passed
				// over silently.
				updateChatInfo(group);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	void updateChatSl(String chatId, long sl) {
		ContentValues values = new ContentValues();
		values.put(ChatTableChats.SL, sl);
		// Goes through the update-only path, so no row is added for a chat that isn't stored.
		updateChatInfo(chatId, values);
	}

	/** Sets the chat's newest-message columns from its newest stored message (0 when it has none). */
	void updateChatLastMsgInfo(String chatId) {
		// Both start at 0, so a chat with no undeleted message has its newest-message columns
		// reset to 0.
		long lastId = 0;
		long lastTime = 0;
		// Orders by newest created_time and breaks ties by the highest _id, taking one row; two
		// messages at 1000 ms with ids 7 and 9 give id 9.
		Cursor c = getDatabase().query(ChatTableMsgs.TABLE_NAME, new String[] { ChatTableMsgs.ID, ChatTableMsgs.CREATED_TIME },
				ChatTableMsgs.CHAT_ID + "=? AND " + ChatTableMsgs.DELETE + "=0", new String[] { chatId }, null, null,
				ChatTableMsgs.CREATED_TIME + " DESC, " + ChatTableMsgs.ID + " DESC", "1");
		try {
			if (c.moveToFirst()) {
				// Index 0 is _id and index 1 is created_time, as listed in the projection.
				lastId = c.getLong(0);
				lastTime = c.getLong(1);
			}
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(ChatTableChats.LAST_MSG_ID, lastId);
		values.put(ChatTableChats.LAST_MSG_CREATED_TIME, lastTime);
		updateChatInfo(chatId, values);
	}

	/**
	 * Replaces the group's stored members with userNames. Returns how many members were added or
	 * removed, so 0 means the list was already current.
	 */
	int syncGroupUsers(String groupId, List<String> userNames) {
		// A null list counts as empty, which removes every stored member. The set also drops
		// repeated names, so a name given twice is inserted once.
		Set<String> newUsers = new HashSet<String>(userNames == null ? new ArrayList<String>() : userNames);
		Set<String> oldUsers = new HashSet<String>();
		SQLiteDatabase db = getDatabase();
		// The current members are read before the transaction opens, and the differences below are
		// worked out from this snapshot.
		Cursor c = db.query(ChatTableChatUsers.TABLE_NAME, new String[] { ChatTableChatUsers.USER_NAME }, ChatTableChatUsers.CHAT_ID + "=?",
				new String[] { groupId }, null, null, null);
		try {
			while (c.moveToNext()) {
				oldUsers.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		int changes = 0;
		db.beginTransaction();
		try {
			// Old {a,b} against new {b,c} deletes a and inserts c, so 2 is returned; b is left
			// untouched.
			for (String old : oldUsers) {
				if (!newUsers.contains(old)) {
					changes += db.delete(ChatTableChatUsers.TABLE_NAME, ChatTableChatUsers.CHAT_ID + "=? AND " + ChatTableChatUsers.USER_NAME + "=?",
							new String[] { groupId, old });
				}
			}
			for (String user : newUsers) {
				if (!oldUsers.contains(user)) {
					ContentValues values = new ContentValues();
					values.put(ChatTableChatUsers.CHAT_ID, groupId);
					values.put(ChatTableChatUsers.USER_NAME, user);
					// A failed insert returns -1 and isn't counted.
					if (db.insert(ChatTableChatUsers.TABLE_NAME, null, values) > 0) {
						changes++;
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return changes;
	}

	/** Removes the chat with its messages, members, draft and properties; returns the rows removed. */
	long deleteChat(String chatId) {
		// The same as clearChatAllInfos.
		return clearChatAllInfos(chatId);
	}

	long clearChatAllInfos(String chatId) {
		// chatId must not be null, since toLowerCase would throw; all five tables are matched on
		// this one lower-cased value.
		String[] args = { chatId.toLowerCase(java.util.Locale.US) };
		SQLiteDatabase db = getDatabase();
		long count = 0;
		db.beginTransaction();
		try {
			// Message rows are removed outright, whether or not they are marked _delete. The count
			// sums over the tables: 12 messages, 3 members, 1 draft, 0 properties and 1 chat give
			// 17.
			count += db.delete(ChatTableMsgs.TABLE_NAME, ChatTableMsgs.CHAT_ID + "=?", args);
			count += db.delete(ChatTableChatUsers.TABLE_NAME, ChatTableChatUsers.CHAT_ID + "=?", args);
			count += db.delete(ChatTableDrafts.TABLE_NAME, ChatTableDrafts.CHAT_ID + "=?", args);
			count += db.delete(ChatTableChatsProperty.TABLE_NAME, ChatTableChatsProperty.CHAT_ID + "=?", args);
			count += db.delete(ChatTableChats.TABLE_NAME, ChatTableChats.CHAT_ID + "=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ZalveToLog.d(TAG, "clearChatAllInfos--chatId=" + chatId + ", rows=" + count);
		return count;
	}

	/** Empties every table of the account's chat data; returns the rows removed. */
	long clearChatsDataOfUser() {
		SQLiteDatabase db = getDatabase();
		long count = 0;
		db.beginTransaction();
		try {
			// A null where clause removes every row of each table, all in one transaction.
			count += db.delete(ChatTableMsgs.TABLE_NAME, null, null);
			count += db.delete(ChatTableChatUsers.TABLE_NAME, null, null);
			count += db.delete(ChatTableDrafts.TABLE_NAME, null, null);
			count += db.delete(ChatTableChatsProperty.TABLE_NAME, null, null);
			count += db.delete(ChatTableChats.TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	String getDraftContent(String chatId) {
		// chatId is matched as passed. No draft row gives null.
		Cursor c = getDatabase().query(ChatTableDrafts.TABLE_NAME, new String[] { ChatTableDrafts.CONTENT }, ChatTableDrafts.CHAT_ID + "=?",
				new String[] { chatId }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	// ----- messages -----

	/**
	 * Stores the message, first adding its chat of type chatType when the chat is new (a null
	 * type adds no chat row), and updates the chat's newest message. Returns the new row id, or 0
	 * when a message with the same serial number is already stored.
	 */
	long addChatMsg(String chatType, ZalveToChatBaseMessage msg) {
		if (msg == null || TextUtils.isEmpty(msg.mChatId)) {
			return 0;
		}
		// The lower-cased id is written back into msg, so the caller, toValues and the chat lookup
		// all use the stored form.
		String chatId = msg.mChatId.toLowerCase(java.util.Locale.US);
		msg.mChatId = chatId;
		// The message's own chat type wins, and chatType only fills in one that is missing.
		if (msg.mChatType == null) {
			msg.mChatType = chatType;
		}
		// A missing time becomes now in ms. This column decides which message
		// updateChatLastMsgInfo picks as newest.
		if (msg.mCreatedTime <= 0) {
			msg.mCreatedTime = System.currentTimeMillis();
		}
		SQLiteDatabase db = getDatabase();
		long rowId = 0;
		// The chat row, the message row and the newest-message update are committed together.
		db.beginTransaction();
		try {
			// With a null chatType the message is stored without a chat row being added for an
			// unknown chat.
			if (chatType != null && queryChatBaseInfo(chatId) == null) {
				ContentValues chat = new ContentValues();
				chat.put(ChatTableChats.CHAT_ID, chatId);
				chat.put(ChatTableChats.CHAT_TYPE, chatType);
				chat.put(ChatTableChats.CREATED_TIME, System.currentTimeMillis());
				db.insert(ChatTableChats.TABLE_NAME, null, chat);
			}
			// With CONFLICT_IGNORE, a serial number that is already stored makes this return -1
			// and leaves the stored row unchanged.
			rowId = db.insertWithOnConflict(ChatTableMsgs.TABLE_NAME, null, toValues(msg), SQLiteDatabase.CONFLICT_IGNORE);
			if (rowId > 0) {
				msg.mMsgId = rowId;
				updateChatLastMsgInfo(chatId);
			} else {
				// Turns the -1 of an ignored duplicate into the 0 that callers test for.
				rowId = 0;
			}
			// Committed even for a duplicate, so a chat row added above is kept.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rowId;
	}

	long updateChatMsg(String msgSerialNum, ContentValues values) {
		// Only the columns in values change, on the row with this serial number.
		return getDatabase().update(ChatTableMsgs.TABLE_NAME, values, ChatTableMsgs.MSG_SERIAL_NUM + "=?", new String[] { msgSerialNum });
	}

	/** Writes all fields of the stored message with the same serial number. */
	long updateChatMsg(ZalveToChatBaseMessage msg) {
		if (msg == null || TextUtils.isEmpty(msg.mMsgSerialNum)) {
			return 0;
		}
		// toValues leaves out _delete, is_history and custom_receipt, so a full update keeps their
		// stored values.
		return updateChatMsg(msg.mMsgSerialNum, toValues(msg));
	}

	ZalveToChatBaseMessage queryChatMsg(String msgSerialNum) {
		// A message marked _delete reads as null here.
		Cursor c = getDatabase().query(ChatTableMsgs.TABLE_NAME, null, ChatTableMsgs.MSG_SERIAL_NUM + "=? AND " + ChatTableMsgs.DELETE + "=0",
				new String[] { msgSerialNum }, null, null, null);
		try {
			return c.moveToFirst() ? readMsg(c) : null;
		} finally {
			c.close();
		}
	}

	long deleteChatMsg(String chatId, String msgSerialNum) {
		// Removes the row itself instead of marking it _delete.
		long count = getDatabase().delete(ChatTableMsgs.TABLE_NAME, ChatTableMsgs.CHAT_ID + "=? AND " + ChatTableMsgs.MSG_SERIAL_NUM + "=?",
				new String[] { chatId, msgSerialNum });
		if (count > 0) {
			// Runs only when a row went, so a serial number that isn't stored leaves the chat
			// untouched.
			updateChatLastMsgInfo(chatId);
		}
		return count;
	}

	/**
	 * msgSerialNums must not be null, since the loop would throw.
	 */
	long deleteChatMsgs(String chatId, List<String> msgSerialNums) {
		SQLiteDatabase db = getDatabase();
		long count = 0;
		db.beginTransaction();
		try {
			for (String serial : msgSerialNums) {
				count += db.delete(ChatTableMsgs.TABLE_NAME, ChatTableMsgs.CHAT_ID + "=? AND " + ChatTableMsgs.MSG_SERIAL_NUM + "=?",
						new String[] { chatId, serial });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The newest message is recomputed once, after the commit, not once for each deleted row.
		if (count > 0) {
			updateChatLastMsgInfo(chatId);
		}
		return count;
	}

	long deleteAllMsgsInChat(String chatId) {
		// Removes every row of the chat, marked or not, after which updateChatLastMsgInfo sets the
		// newest-message columns to 0.
		long count = getDatabase().delete(ChatTableMsgs.TABLE_NAME, ChatTableMsgs.CHAT_ID + "=?", new String[] { chatId });
		if (count > 0) {
			updateChatLastMsgInfo(chatId);
		}
		return count;
	}

	/** Local file and thumbnail paths of the chat's messages; chatId "-1" means all chats. */
	List<String> queryResFiles(String chatId) {
		if ("-1".equals(chatId)) {
			// "-1" means no where clause. The casts pick the private (String, String[]) overload,
			// because a bare null would also fit the List overload.
			return queryResFiles((String) null, (String[]) null);
		}
		return queryResFiles(ChatTableMsgs.CHAT_ID + "=?", new String[] { chatId });
	}

	/** Local file and thumbnail paths of the given messages of the chat. */
	List<String> queryResFiles(String chatId, List<String> msgSerialNums) {
		List<String> files = new ArrayList<String>();
		// One query per serial number, with the paths added in list order; a null list throws.
		for (String serial : msgSerialNums) {
			files.addAll(queryResFiles(ChatTableMsgs.CHAT_ID + "=? AND " + ChatTableMsgs.MSG_SERIAL_NUM + "=?", new String[] { chatId, serial }));
		}
		return files;
	}

	private List<String> queryResFiles(String where, String[] args) {
		List<String> files = new ArrayList<String>();
		// No _delete filter, so the files of messages marked deleted are included too.
		Cursor c = getDatabase().query(ChatTableMsgs.TABLE_NAME, new String[] { ChatTableMsgs.FILE_PATH, ChatTableMsgs.THUMB_PATH }, where, args,
				null, null, null);
		try {
			while (c.moveToNext()) {
				// Reads both columns, the file path first and then the thumbnail, and skips null
				// or empty ones. A row with "/a.jpg" and a null thumbnail gives one entry.
				for (int i = 0; i < 2; i++) {
					String path = c.getString(i);
					if (!TextUtils.isEmpty(path)) {
						files.add(path);
					}
				}
			}
		} finally {
			c.close();
		}
		return files;
	}

	int queryAllUnReadCount() {
		// Counts across all chats, using the constant where clause, so no arguments are bound.
		Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM " + ChatTableMsgs.TABLE_NAME + " WHERE " + UNREAD_WHERE, null);
		try {
			// COUNT(*) always returns one row, and 0 is only a fallback.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Row id of the unreadCount-th newest message of the chat, the first of its unread ones; with
	 * fewer messages stored, the oldest one's id; 0 for an empty chat.
	 */
	long getLeastMsgIdOfUnreadMsgs(String chatId, int unreadCount) {
		// Takes the newest unreadCount rows by _id, newest first. For ids 10 to 15 and unreadCount
		// 3 the rows are 15, 14 and 13.
		Cursor c = getDatabase().query(ChatTableMsgs.TABLE_NAME, new String[] { ChatTableMsgs.ID },
				ChatTableMsgs.CHAT_ID + "=? AND " + ChatTableMsgs.DELETE + "=0", new String[] { chatId }, null, null, ChatTableMsgs.ID + " DESC",
				String.valueOf(unreadCount));
		try {
			// The last row is the oldest of those taken, 13 in that example. No rows, as for an
			// empty chat or unreadCount 0, gives 0.
			return c.moveToLast() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	// ----- mapping -----

	private static ContentValues toValues(ZalveToChatBaseMessage msg) {
		// Builds a fresh set of values that addChatMsg inserts and updateChatMsg uses as a full
		// update; _delete, is_history and custom_receipt are not set.
		ContentValues v = new ContentValues();
		v.put(ChatTableMsgs.MSG_SERIAL_NUM, msg.mMsgSerialNum);
		v.put(ChatTableMsgs.CHAT_ID, msg.mChatId);
		v.put(ChatTableMsgs.CHAT_TYPE, msg.mChatType);
		v.put(ChatTableMsgs.MSG_TYPE, msg.getType());
		v.put(ChatTableMsgs.SENDER, msg.mSender);
		// Enums are stored by name() and null as SQL NULL, and readMsg turns them back with
		// valueOf.
		v.put(ChatTableMsgs.DIRECTION, msg.mDirection == null ? null : msg.mDirection.name());
		v.put(ChatTableMsgs.STATUS, msg.mStatus == null ? null : msg.mStatus.name());
		v.put(ChatTableMsgs.MSG_TIME, msg.mMsgTime);
		v.put(ChatTableMsgs.CREATED_TIME, msg.mCreatedTime);
		v.put(ChatTableMsgs.CONTENT, msg.mContent);
		v.put(ChatTableMsgs.EXTENSION, msg.mExtension);
		v.put(ChatTableMsgs.MSG_SUMMARY, msg.getmMsgSummary());
		v.put(ChatTableMsgs.FILE_ID, msg.mFileId);
		v.put(ChatTableMsgs.THUMB_FILE_ID, msg.mThumbFileId);
		v.put(ChatTableMsgs.FILE_NAME, msg.mFileName);
		v.put(ChatTableMsgs.FILE_PATH, msg.mFilePath);
		v.put(ChatTableMsgs.FILE_SIZE, msg.mFileSize);
		v.put(ChatTableMsgs.THUMB_PATH, msg.mThumbPath);
		v.put(ChatTableMsgs.DURATION, msg.mDuration);
		v.put(ChatTableMsgs.IMG_WIDTH, msg.mImgWidth);
		v.put(ChatTableMsgs.IMG_HEIGHT, msg.mImgHeight);
		v.put(ChatTableMsgs.SYN_SL, msg.sl);
		// Only text messages set at_user. Other types leave it NULL on insert and unchanged on
		// update.
		if (msg instanceof TextMessage) {
			v.put(ChatTableMsgs.AT_USER, ((TextMessage) msg).getAtUser());
		}
		return v;
	}

	/**
	 * Maps the msg_type column to a message class. Any other value, null included, gives a
	 * LocalMessage.
	 */
	private static ZalveToChatBaseMessage newMsg(String type) {
		if ("TEXT".equals(type)) {
			return new TextMessage();
		} else if ("IMAGE".equals(type)) {
			return new ImageMessage();
		} else if ("AUDIO".equals(type)) {
			return new AudioMessage();
		} else if ("VIDEO".equals(type)) {
			return new VideoMessage();
		} else if ("FILE".equals(type)) {
			return new FileMessage();
		} else if ("CUSTOM".equals(type)) {
			return new CustomMessage();
		} else if ("TIP".equals(type)) {
			return new TipMessage();
		}
		return new LocalMessage();
	}

	private static ZalveToChatBaseMessage readMsg(Cursor c) {
		// The subclass is picked from the type column before any field is filled in.
		ZalveToChatBaseMessage msg = newMsg(c.getString(c.getColumnIndex(ChatTableMsgs.MSG_TYPE)));
		msg.mMsgId = c.getLong(c.getColumnIndex(ChatTableMsgs.ID));
		msg.mMsgSerialNum = c.getString(c.getColumnIndex(ChatTableMsgs.MSG_SERIAL_NUM));
		msg.mChatId = c.getString(c.getColumnIndex(ChatTableMsgs.CHAT_ID));
		msg.mChatType = c.getString(c.getColumnIndex(ChatTableMsgs.CHAT_TYPE));
		msg.mSender = c.getString(c.getColumnIndex(ChatTableMsgs.SENDER));
		String direction = c.getString(c.getColumnIndex(ChatTableMsgs.DIRECTION));
		if (direction != null) {
			// valueOf throws IllegalArgumentException for a stored name that is not one of the
			// enum's constants.
			msg.mDirection = ZalveToChatBaseMessage.MSG_DIRECTION.valueOf(direction);
		}
		String status = c.getString(c.getColumnIndex(ChatTableMsgs.STATUS));
		if (status != null) {
			msg.mStatus = ZalveToChatBaseMessage.MSG_STATUS.valueOf(status);
		}
		msg.mMsgTime = c.getLong(c.getColumnIndex(ChatTableMsgs.MSG_TIME));
		msg.mCreatedTime = c.getLong(c.getColumnIndex(ChatTableMsgs.CREATED_TIME));
		msg.mContent = c.getString(c.getColumnIndex(ChatTableMsgs.CONTENT));
		msg.mExtension = c.getString(c.getColumnIndex(ChatTableMsgs.EXTENSION));
		msg.setmMsgSummary(c.getString(c.getColumnIndex(ChatTableMsgs.MSG_SUMMARY)));
		msg.mFileId = c.getLong(c.getColumnIndex(ChatTableMsgs.FILE_ID));
		msg.mThumbFileId = c.getLong(c.getColumnIndex(ChatTableMsgs.THUMB_FILE_ID));
		msg.mFileName = c.getString(c.getColumnIndex(ChatTableMsgs.FILE_NAME));
		msg.mFilePath = c.getString(c.getColumnIndex(ChatTableMsgs.FILE_PATH));
		msg.mFileSize = c.getLong(c.getColumnIndex(ChatTableMsgs.FILE_SIZE));
		msg.mThumbPath = c.getString(c.getColumnIndex(ChatTableMsgs.THUMB_PATH));
		msg.mDuration = c.getInt(c.getColumnIndex(ChatTableMsgs.DURATION));
		msg.mImgWidth = c.getInt(c.getColumnIndex(ChatTableMsgs.IMG_WIDTH));
		msg.mImgHeight = c.getInt(c.getColumnIndex(ChatTableMsgs.IMG_HEIGHT));
		msg.sl = c.getLong(c.getColumnIndex(ChatTableMsgs.SYN_SL));
		// Mirrors toValues, restoring at_user only for text messages.
		if (msg instanceof TextMessage) {
			((TextMessage) msg).setAtUser(c.getString(c.getColumnIndex(ChatTableMsgs.AT_USER)));
		}
		return msg;
	}

	private static ZalveToChatBaseChat readChat(Cursor c) {
		// Only the exact type "GROUP" gives a GroupChat; any other value, or null, gives a
		// SingleChat.
		ZalveToChatBaseChat chat = "GROUP".equals(c.getString(c.getColumnIndex(ChatTableChats.CHAT_TYPE))) ? new GroupChat() : new SingleChat();
		chat.mChatId = c.getString(c.getColumnIndex(ChatTableChats.CHAT_ID));
		chat.mChatName = c.getString(c.getColumnIndex(ChatTableChats.CHAT_NAME));
		chat.mCreater = c.getString(c.getColumnIndex(ChatTableChats.CREATER));
		chat.mCreatedTime = c.getLong(c.getColumnIndex(ChatTableChats.CREATED_TIME));
		chat.mRemindStatus = c.getInt(c.getColumnIndex(ChatTableChats.REMIND_STATUS));
		chat.mInviteAuth = c.getInt(c.getColumnIndex(ChatTableChats.INVITE_AUTH));
		chat.mInfoLastSyncTime = c.getLong(c.getColumnIndex(ChatTableChats.INFO_LAST_SYNCTIME));
		chat.mUserLastSyncTime = c.getLong(c.getColumnIndex(ChatTableChats.USERS_LAST_SYNCTIME));
		chat.mTotalUsersCount = c.getInt(c.getColumnIndex(ChatTableChats.TOTAL_USERS_COUNT));
		chat.mGroupDescription = c.getString(c.getColumnIndex(ChatTableChats.GROUP_DESCRIPTION));
		chat.mLastMsgId = c.getLong(c.getColumnIndex(ChatTableChats.LAST_MSG_ID));
		chat.mLastMsgCreatedTime = c.getLong(c.getColumnIndex(ChatTableChats.LAST_MSG_CREATED_TIME));
		chat.sl = c.getLong(c.getColumnIndex(ChatTableChats.SL));
		return chat;
	}
}
