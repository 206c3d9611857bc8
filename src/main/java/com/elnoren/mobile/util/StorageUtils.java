/*
 * Formats byte counts as megabytes or gigabytes and reads the free and total space of the file
 * system holding the app's external files directory through StatFs.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.os.StatFs;

import app.file.AppDirectories;

import java.io.File;
import java.text.NumberFormat;

public class StorageUtils {
	public static final int INVALID_SIZE = -1;

	public static String formatFileSize(long size) {
		NumberFormat formate = NumberFormat.getInstance();
		formate.setMaximumFractionDigits(1);
		// Bytes become megabytes first; 1024 MB or more switches to gigabytes, one fraction digit,
		// default locale: 1610612736 bytes is 1536 MB, shown as 1.5G with a trailing space where
		// the locale uses a dot.
		double fileSize = (double) size / 1024 / 1024;
		if (fileSize >= 1024.0) {
			fileSize /= 1024;
			return formate.format(fileSize) + "G ";
		} else {
			return formate.format(fileSize) + "M ";
		}
	}

	/**
	 * 获取手机外部可用空间大小
	 * 
	 * @return 以字节为单位的容量
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableStorage(Context context) {
		File directory = AppDirectories.getExternalFilesDirectory(context).getDirectory();
			StatFs stat = new StatFs(directory.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Both factors are long, so the byte product is computed in 64 bits.
			return availableBlocks * blockSize;
	}

	/**
	 * 获取手机外部总的存储空间大小
	 * 
	 * @return 以字节为单位的容量
	 */
	@SuppressWarnings("deprecation")
	public static long getTotalStorage(Context context) {
			File directory = AppDirectories.getExternalFilesDirectory(context).getDirectory();
			StatFs stat = new StatFs(directory.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
	}

}
