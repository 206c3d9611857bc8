/*
 * Queries the device MediaStore for audio, documents, images and videos, and fills shared static
 * lists on ScreenCastNotifier: records for audio, sessions for documents, clientListeners for
 * images and devices for videos. Each query clears its list and refills it with the rows that pass
 * its filters, synchronously on the caller's thread, so callers read a list after its query
 * returns. videoSuffixes is the accepted video extension set, and DocumentDateComparator orders
 * documents newest first.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import media.info.AudioInfo;
import media.info.DocumentItem;
import media.info.ImageInfo;
import media.info.VideoInfo;
import mirror.ScreenCastNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaQueryUtils {
	public static final String TAG = "d";

	/**
	 * Lowercase extensions without the dot; queryVideos2 lower-cases each file's suffix before the
	 * lookup, so "clip.MP4" is accepted.
	 */
	public static List<String>videoSuffixes = new ArrayList<>();
	static {
		videoSuffixes.add("mp4");
		videoSuffixes.add("avi");
		videoSuffixes.add("mov");
		videoSuffixes.add("mkv");
		videoSuffixes.add("3gp");
	}
	
	// 按上一次修改时间的降序排序
	public static class DocumentDateComparator implements
			Comparator<DocumentItem> {

		/**
		 * Compares raw modifiedTime values, newer first; equal times give 0, so the stable
		 * Collections.sort keeps their prior order.
		 */
		@Override
		public int compare(DocumentItem lhs, DocumentItem rhs) {
			if (lhs.modifiedTime > rhs.modifiedTime)
				return -1;
			else if (lhs.modifiedTime < rhs.modifiedTime)
				return 1;
			else
				return 0;
		}

	}

	/**
	 * Case-insensitive test against seven office and PDF extensions; path must not be null.
	 */
	public static boolean isDocument(String path) {
		path = path.toLowerCase();
		if (path.endsWith(".doc") || path.endsWith(".docx")
				|| path.endsWith(".xls") || path.endsWith(".xlsx")
				|| path.endsWith(".ppt") || path.endsWith(".pptx")
				|| path.endsWith(".pdf")) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds records from the audio table ordered by title key, keeping only .mp3 files (any
	 * case) longer than 5000 ms, so a 4-second clip is dropped.
	 */
	public static void queryAudio(Context cxt) {
		final String audios[] = { BaseColumns._ID, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION };
		Cursor audioCursor = cxt.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				audios, null, null,
				MediaStore.Audio.Media.TITLE_KEY);
		// Clearing before the loop means earlier results are replaced, not merged.
		ScreenCastNotifier.records.clear();
		while (audioCursor.moveToNext()) {
			int id = audioCursor.getInt(audioCursor
					.getColumnIndex(BaseColumns._ID));
			String path = audioCursor.getString(audioCursor
					.getColumnIndex(MediaStore.Audio.Media.DATA));
			String displayName = audioCursor.getString(audioCursor
					.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			String title = audioCursor.getString(audioCursor
					.getColumnIndex(MediaStore.Audio.Media.TITLE));
			String artist = audioCursor.getString(audioCursor
					.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			String album = audioCursor.getString(audioCursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			int duration = audioCursor.getInt(audioCursor
					.getColumnIndex(MediaStore.Audio.Media.DURATION));
			if (duration > 5000 && path != null	&& path.toLowerCase().endsWith(".mp3")) {
				AudioInfo vi = new AudioInfo();
				vi.setId(id);
				vi.setPath(path);
				vi.setDisplayName(displayName);
				vi.setTitle(title);
				vi.setArtist(artist);
				vi.setAlbum(album);
				vi.setDuration(duration);
				ScreenCastNotifier.records.add(vi);
			}
		}
		audioCursor.close();
	}

	public static void queryDocuments(Context cxt) {
		// Cleared before the query, so a null cursor leaves sessions empty.
		ScreenCastNotifier.sessions.clear();
		String[] projection = { MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED };
		Cursor cursor = cxt.getContentResolver().query(
				MediaStore.Files.getContentUri("external"), projection, null,
				null, null);
		if (cursor == null) {
			return;
		}
		int pahtIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
		int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
		int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
		int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
		int last_modified_index = cursor
				.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);

		int nResult = cursor.getCount();

		while (cursor.moveToNext()) {
			String path = cursor.getString(dataIndex);
			if (isDocument(path)) {
				try {
					long size = cursor.getLong(sizeIndex);
					int suffixPos = path.lastIndexOf(".");
					if (suffixPos == -1)
						continue;
					String name = null;
					// The type comes from the extension as stored: "plan.xlsx" gives "xlsx", which
					// misses "doc" and matches "xls", so type 2. isDocument lower-cases but this
					// test does not, so "REPORT.PDF" matches no branch and is skipped.
					String subpath = path.substring(suffixPos + 1,
							path.length());
					int type = 0;
					if (subpath.contains("doc")) {
						type = 1;
					} else if (subpath.contains("xls")) {
						type = 2;
					} else if (subpath.contains("ppt")) {
						type = 3;
					} else if (subpath.contains("pdf")) {
						type = 4;
					} else if (subpath.contains("txt")) {
						type = 5;
					} else {
						continue;
					}
					int filesepPos = path.lastIndexOf(File.separator);
					if (filesepPos == -1)
						continue;
					// The name is everything after the last separator, e.g. "plan.xlsx" from
					// "/sdcard/docs/plan.xlsx".
					name = path.substring(filesepPos + 1, path.length());
					int id = cursor.getInt(idIndex);
					long e = cursor.getLong(last_modified_index);

					DocumentItem item = new DocumentItem(id, name, "", path,
							size, e, type);
					ScreenCastNotifier.sessions.add(item);
					// Sorting after each insertion keeps sessions newest first at every step; the
					// final order equals one sort at the end.
					Collections.sort(ScreenCastNotifier.sessions,
							new DocumentDateComparator());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
	}


	/**
	 * Rebuilds clientListeners from JPEG and PNG images with a positive size, newest DATE_TAKEN
	 * first; rows with a null path are skipped.
	 */
	public static void queryImages(Context cxt) {
		ContentResolver contentResolver = cxt.getContentResolver();
		ScreenCastNotifier.clientListeners.clear();
		String imageCols[] = { BaseColumns._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.SIZE};

		String where = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " +
				MediaStore.Images.Media.MIME_TYPE + "=? or " +
				MediaStore.Images.Media.MIME_TYPE + "=? or " +
				MediaStore.Images.Media.MIME_TYPE + "=? ) and " + MediaStore.Images.Media.SIZE + " > 0";
		String[] selectionArgs = {"image/jpg", "image/png", "image/jpeg"};
		Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageCols, where, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " desc");
		ScreenCastNotifier.clientListeners.clear();
		while (imageCursor.moveToNext()) {
			ImageInfo ii = new ImageInfo();
			int id = imageCursor.getInt(imageCursor
					.getColumnIndex(BaseColumns._ID)); // 定位ID
			String path = imageCursor.getString(imageCursor
					.getColumnIndex(MediaStore.Images.Media.DATA)); // 图片路径
			String displayName = imageCursor
					.getString(imageCursor
							.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			long date = imageCursor.getLong(imageCursor
					.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)); // 日期
			int size = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
			if (path != null &&  size > 0) {
				ii.setId(id);
				ii.setPath(path);
				ii.setName(displayName);
				ii.setData(date);
				ii.setSize(size);
				ScreenCastNotifier.clientListeners.add(ii);
			}
		}
		imageCursor.close();
	}

	/**
	 * Rebuilds devices from rows whose MIME type starts with video/ and whose size is positive,
	 * newest first. If the query returns null or no rows, the method returns before clearing, so
	 * the previous list stays.
	 */
	public static void queryVideos2(Context cxt) {
		String videos[] = { BaseColumns._ID, MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.SIZE};

		String where = MediaStore.Video.Media.MIME_TYPE + " like 'video/%'" + " and " + MediaStore.Video.Media.SIZE + " > 0 ";
		String orderBy = MediaStore.Video.Media.DATE_TAKEN + " desc";
		Cursor videoCursor = cxt.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videos, where, null, orderBy);

		if(videoCursor == null){
			Log.e(TAG, "queryVideos() failed. mCursor=null");
			return;
		}

		int count = videoCursor.getCount();
		Log.e(TAG, "queryVideos(). mCursor.getCount()="+count);
		if(count <= 0){
			Log.e(TAG, "queryVideos() failed. mCursor.getCount()<=0");
			videoCursor.close();
			return;
		}

		ScreenCastNotifier.devices.clear();
		while (videoCursor.moveToNext()) {
			int id = videoCursor.getInt(videoCursor.getColumnIndex(BaseColumns._ID));
			String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
			String displayName = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
			String title = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE));
			int duration = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));

            // Rows are skipped in this order: duration of at most 1000 ms, null path, no dot in
            // the path, suffix outside videoSuffixes; "/sdcard/DCIM/a.webm" lasting 10 s fails
            // only the last test.
            if(duration<= 1000){
                Log.e(TAG, "queryVideos() error. duration <= 0");
                continue;
            }

			if(path == null){
				Log.e(TAG, "queryVideos() error. path == null");
				continue;
			}

			int suffixPos = path.lastIndexOf(".");
			if(suffixPos < 0){
				Log.e(TAG, "queryVideos() error.lastIndex < 0");
				continue;
			}

			String suffix = path.substring(suffixPos + 1,path.length());
			if(suffix == null){
				Log.e(TAG, "queryVideos() error.suffix == null");
				continue;
			}

			suffix = suffix.toLowerCase();
			if(videoSuffixes.contains(suffix)){
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.setId(id);
				videoInfo.setPath(path);
				videoInfo.setDisplayName(displayName);
				videoInfo.setTitle(title);
				videoInfo.setDuration(duration);
				ScreenCastNotifier.devices.add(videoInfo);
				Log.e(TAG, "queryVideos() success.");
			}else{
				Log.e(TAG, "queryVideos() error.video format is not supported.");
			}
		}
		videoCursor.close();
	}
}
