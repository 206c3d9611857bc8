/*
 * Fills a caller-owned folder map from the device's external image index, on whatever thread runs
 * it, then broadcasts message 4398 through HandlerManager once the cursor is closed. Rows arrive
 * newest first. In the insertion-ordered map, the summary entry keyed by the localized pic_all
 * label therefore comes first, and each folder follows in the order of its most recent image.
 * Every image is added both to its own folder and to the summary entry.
 */
package com.torsavel.mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;

import java.io.File;
import java.util.LinkedHashMap;

import model.MediaFolder;
import model.MediaFolder.MediaItem;

/** 
 * Queries images from MediaStore and groups them by folder into a LinkedHashMap.
 */
@NBSInstrumented
public final class ImageScanTask implements Runnable {

	/**instrumentation agent*/
public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
	
	final Context context;
	final LinkedHashMap<String, MediaFolder> albumMap;

	public ImageScanTask(Context context, LinkedHashMap<String, MediaFolder> albumMap) {
		this.context = context;
		this.albumMap = albumMap;
	}

	@Override
	public void run() {
NBSRunnableInstrumentation.preRunMethod(this);		String[] projection = new String[] { 
		    android.provider.MediaStore.Images.Media._ID, 
		    android.provider.MediaStore.Images.Media.DATA, 
		    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, 
		    MediaStore.Images.Media.DISPLAY_NAME,
		    MediaStore.Images.Media.DATE_TAKEN,   
		    MediaStore.Images.Media.SIZE   
		    };
		
		// Only four image MIME types with a positive size match; the four placeholders bind in
		// order to selectionArgs.
		String selection = "(mime_type=? or mime_type=? or mime_type=? or mime_type=? ) and " + MediaStore.Images.Media.SIZE + " > 0"; 
		String[] selectionArgs = new String[] { "image/jpg", "image/png", "image/jpeg", "image/gif" };
		String order = "datetaken desc";
		
		Cursor cursor = context.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, order);
		Log.e("ThumbUtils", "" + cursor.getCount());
		
		String all = context.getText(R.string.pic_all).toString();
		
		// The summary count is the full row count, set before any row is read. Per-folder counts
		// start at 0 and are raised one row at a time in the loop.
		albumMap.put(all, new MediaFolder(all, all, cursor.getCount()));
		
		while (cursor.moveToNext()) {
			int idColumnIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media._ID);
			int _id = cursor.getInt(idColumnIndex);
			
			int dataColumnIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
			String _data = cursor.getString(dataColumnIndex);
			
			int bucketNameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			String bucketName = cursor.getString(bucketNameColumnIndex);
			
			int titleColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			String title = cursor.getString(titleColumnIndex);
			
			int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			long date = cursor.getLong(sizeColumnIndex);
			
			int sizeColumnIndex2 = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
			int size = cursor.getInt(sizeColumnIndex2);

			File imagePath = new File(_data);
			File imgDir = imagePath.getParentFile();

			// A path with no parent directory is skipped, so it is added neither to a folder nor
			// to the summary list.
			if (imgDir == null)
				continue;
			
			// Keys are lowercased absolute directory paths. Directories differing only in case
			// share one entry, and the first row seen supplies its bucket name.
			String uniqueName = imgDir.getAbsolutePath().toLowerCase();
			
			if (!albumMap.containsKey(uniqueName)) {
				albumMap.put(uniqueName, new MediaFolder(uniqueName, bucketName,0));
			}
		
			// The same MediaItem object is placed in both the folder list and the summary list.
			MediaItem imgObj = new MediaItem(_data, _data, title, date, size);		
			albumMap.get(uniqueName).items.add(imgObj);
			albumMap.get(uniqueName).count++;

			albumMap.get(all).items.add(imgObj);
		}
		
		cursor.close();

		HandlerManager.getInstance().broadcastEmptyMessage(
				4398);
NBSRunnableInstrumentation.sufRunMethod(this);	}
}
