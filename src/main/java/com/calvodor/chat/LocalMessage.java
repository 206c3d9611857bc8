package com.calvodor.chat;

/**
 * A message the app adds to a chat itself (addLocalMsg); it is only stored locally and cannot be
 * sent or forwarded.
 */
public class LocalMessage extends ZalveToChatBaseMessage {

	/** A stored-only message in chatId; it counts as read. */
	public static LocalMessage buildMsg(String chatId, String content) {
		LocalMessage msg = new LocalMessage();
		msg.initSendMsg(chatId);
		msg.mStatus = MSG_STATUS.READED;
		msg.mContent = content;
		return msg;
	}

	@Override
	public String getType() {
		return "LOCAL";
	}
}
