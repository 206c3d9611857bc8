/*
 * Builds app-defined messages, either to send or from received data, with the given text kept as
 * mContent.
 */
package com.calvodor.chat;

/** A message whose text content is defined by the app. */
public class CustomMessage extends ZalveToChatBaseMessage {

	public static CustomMessage buildMsg(String chatId, String content) {
		CustomMessage msg = new CustomMessage();
		// Gives a new serial number, the lower-cased chat id, the current account as sender and
		// the sending state.
		msg.initSendMsg(chatId);
		msg.mContent = content;
		return msg;
	}

	public static CustomMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, String content, long time) {
		CustomMessage msg = new CustomMessage();
		// The serial number and time (seconds) are kept as received.
		msg.initReceivedMsg(chatId, sender, msgSerialNum, time);
		msg.mContent = content;
		return msg;
	}

	@Override
	public String getType() {
		return "CUSTOM";
	}
}
