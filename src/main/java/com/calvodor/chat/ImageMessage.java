package com.calvodor.chat;

import android.graphics.BitmapFactory;

/** An image message; received ones carry the server ids of the image and of its thumbnail. */
public class ImageMessage extends ZalveToChatBaseMessage {

	/** Outgoing copy of the local image at filePath; its size is read from the file. */
	public static ImageMessage buildForwardMsg(String chatId, String filePath) {
		ImageMessage msg = new ImageMessage();
		msg.initSendFile(chatId, filePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		msg.mImgWidth = Math.max(options.outWidth, 0);
		msg.mImgHeight = Math.max(options.outHeight, 0);
		return msg;
	}

	public static ImageMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, long fileId, String fileName, long fileSize, long time, int imgWidth, int imgHeight) {
		ImageMessage msg = new ImageMessage();
		msg.initReceivedFile(chatId, sender, msgSerialNum, time, fileId, fileName, fileSize);
		msg.mImgWidth = imgWidth;
		msg.mImgHeight = imgHeight;
		return msg;
	}

	@Override
	public String getType() {
		return "IMAGE";
	}
}
