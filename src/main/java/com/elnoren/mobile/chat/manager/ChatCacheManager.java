/*
 * Measures and empties the chat's on-disk media folders: images and voice clips under the chat
 * SDK's paths, and the app storage folders video_cache and voice. Each clear or size method
 * resolves its folder and passes it to deleteDir or getDirSize. clear() runs the image, voice and
 * video clears but not clearVoiceFiles.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.hyphenate.util.PathUtil;

import resource.cache.AppStorage;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.common.BaseManager;

import java.io.File;

public class ChatCacheManager extends BaseManager {

	public static ChatCacheManager instance;

	public ChatCacheManager(Context mContext) {
		super(mContext);
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance, built on the context
	 * that ContextHelper supplies.
	 */
	public static synchronized ChatCacheManager getInstance() {
		if (instance == null) {
			instance = new ChatCacheManager(ContextHelper.getContext());
		}
		return instance;
	}

	/**
	 * Empties the chat's cached images, voices and videos (sign-out leaves none of the old account's).
	 */
	public void clear() {
		clearImageCache();
		clearVoiceCache();
		clearVideoCache();
	}
	
	/**
	 * Sums the lengths of the folder's direct entries only and does not descend into subfolders; a
	 * null folder, or one that cannot be listed, gives 0.
	 */
	public final long getDirSize(File dir) {
		if (dir == null)
			return 0L;
		long size = 0L;
		File[] list = dir.listFiles();
		if (list != null) {
			for (File file : list) {
				size += file.length();
			}
		}
		return size;
	}
	
	/**
	 * Recurses into subfolders and deletes the files at every depth, but leaves every folder in
	 * place, dir included.
	 */
	public final void deleteDir(File dir) {
		File[] list = dir.listFiles();
		if (list != null) {
			for (File file : list) {
				if (file.isDirectory()) {
					deleteDir(file);
				} else {
					file.delete();
				}
			}
		}
	}
	
	public void clearImageCache() {
		File dir = PathUtil.getInstance().getImagePath();
		deleteDir(dir);
	}
	
	public void clearVoiceCache() {
		File dir = PathUtil.getInstance().getVoicePath();
		deleteDir(dir);
	}
	
	public void clearVideoCache() {
		File dir = AppStorage.getInstance().getDirectory2("video_cache");
		deleteDir(dir);
	}
	
	public void clearVoiceFiles() {
		File dir = AppStorage.getInstance().getDirectory2("voice");
		deleteDir(dir);
	}
	
	public long getImageCacheSize() {
		File dir = PathUtil.getInstance().getImagePath();
		return getDirSize(dir);
	}
	
	public long getVoiceCacheSize() {
		File dir = PathUtil.getInstance().getVoicePath();
		return getDirSize(dir);
	}
	
	public long getVideoCacheSize() {
		File dir = AppStorage.getInstance().getDirectory2("video_cache");
		return getDirSize(dir);
	}
	
	public long getVoiceFilesSize() {
		File dir = AppStorage.getInstance().getDirectory2("voice");
		return getDirSize(dir);
	}
}
