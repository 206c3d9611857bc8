/*
 * Builds file messages: outgoing ones from a local path, incoming ones from the server's file id,
 * name and size.
 */
package com.calvodor.chat;

/** A message carrying any file. */
public class FileMessage extends ZalveToChatBaseMessage {

	public static FileMessage buildForwardMsg(String chatId, String filePath) {
		FileMessage msg = new FileMessage();
		// The name and size are read from the file at filePath. A missing file gives size 0.
		msg.initSendFile(chatId, filePath);
		return msg;
	}

	public static FileMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, long fileId, String fileName, long fileSize, long time) {
		FileMessage msg = new FileMessage();
		// No local path is set, so the file is known only by its server id until it is downloaded.
		msg.initReceivedFile(chatId, sender, msgSerialNum, time, fileId, fileName, fileSize);
		return msg;
	}

	@Override
	public String getType() {
		return "FILE";
	}
}
