/*
 * Builds text messages to send or from received data. Only the received path and setAtUser fill in
 * mAtUser.
 */
package com.calvodor.chat;

/** A text message; in a group it may name the accounts it reminds (@). */
public class TextMessage extends ZalveToChatBaseMessage {

	/**
	 * The reminded accounts as one string, exactly as given. It is null for messages built to
	 * send.
	 */
	private String mAtUser;

	public static TextMessage buildMsg(String chatId, String content) {
		TextMessage msg = new TextMessage();
		// The chat id is stored in lower case, whatever case the caller used.
		msg.initSendMsg(chatId);
		msg.mContent = content;
		return msg;
	}

	public static TextMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, String content, String atUser, long time) {
		TextMessage msg = new TextMessage();
		msg.initReceivedMsg(chatId, sender, msgSerialNum, time);
		msg.mContent = content;
		msg.mAtUser = atUser;
		return msg;
	}

	@Override
	public String getType() {
		return "TEXT";
	}

	public String getAtUser() {
		return mAtUser;
	}

	public void setAtUser(String atUser) {
		mAtUser = atUser;
	}
}
