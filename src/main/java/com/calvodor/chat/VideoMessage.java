package com.calvodor.chat;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.calvodor.sdkbase.ZalveTo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A video message; sending one uploads the video and a thumbnail image (mThumbPath). */
public class VideoMessage extends ZalveToChatBaseMessage {

	/**
	 * Outgoing copy of the local video at filePath. Its length is read from the file and a
	 * thumbnail is written to the app's cache, since sending needs both files.
	 */
	public static VideoMessage buildForwardMsg(String chatId, String filePath) {
		VideoMessage msg = new VideoMessage();
		msg.initSendFile(chatId, filePath);
		msg.mDuration = AudioMessage.readDurationSeconds(filePath);
		msg.mThumbPath = createThumbnail(filePath, msg.mMsgSerialNum);
		return msg;
	}

	public static VideoMessage buildReceivedMsg(String chatId, String sender, String msgSerialNum, long fileId, long thumbFileId, String fileName, long fileSize, int duration, long time) {
		VideoMessage msg = new VideoMessage();
		msg.initReceivedFile(chatId, sender, msgSerialNum, time, fileId, fileName, fileSize);
		msg.mThumbFileId = thumbFileId;
		msg.mDuration = duration;
		return msg;
	}

	/** Writes a JPEG frame of the video to the cache; null when no frame can be taken. */
	private static String createThumbnail(String videoPath, String name) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap == null || ZalveTo.getContext() == null) {
			return null;
		}
		File dir = new File(ZalveTo.getContext().getCacheDir(), "zalveto_video_thumbs");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File thumb = new File(dir, name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(thumb);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return thumb.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	public String getType() {
		return "VIDEO";
	}
}
