package com.calvodor.chat;

/**
 * A notice shown in a chat (someone joined, left, ...). It is made locally, never sent, and is
 * stored as already read; mExtension tells which event it reports.
 */
public class TipMessage extends ZalveToChatBaseMessage {

	/** time is in seconds, like every message time. */
	public static TipMessage buildMsg(String chatId, String content, long time) {
		TipMessage msg = new TipMessage();
		msg.initReceivedMsg(chatId, "", createMsgSerialNum(), time);
		msg.mStatus = MSG_STATUS.READED;
		msg.mContent = content;
		return msg;
	}

	@Override
	public String getType() {
		return "TIP";
	}
}
