package com.calvodor.chat;

import android.media.MediaMetadataRetriever;

/** A voice message; mDuration is its length in seconds. */
public class AudioMessage extends ZalveToChatBaseMessage {

	/** Outgoing copy of the local audio file at filePath; its length is read from the file. */
	public static AudioMessage buildForwardMsg(String chatId, String filePath) {
		AudioMessage msg = new AudioMessage();
		msg.initSendFile(chatId, filePath);
		msg.mDuration = readDurationSeconds(filePath);
		return msg;
	}

	public static AudioMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, long fileId, String fileName, long fileSize, int duration, long time) {
		AudioMessage msg = new AudioMessage();
		msg.initReceivedFile(chatId, sender, msgSerialNum, time, fileId, fileName, fileSize);
		msg.mDuration = duration;
		return msg;
	}

	/** Length of the media file in whole seconds, rounded up; 0 when it cannot be read. */
	static int readDurationSeconds(String filePath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : (int) ((Long.parseLong(ms) + 999) / 1000);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public String getType() {
		return "AUDIO";
	}
}
