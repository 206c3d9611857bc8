/*
 * Lets every directory through and passes regular files ending in .mp4, .3gp or .flv in any letter
 * case, provided they are not empty.
 */
package com.elnoren.mobile.note;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

/**
 * 视频文件过滤
 *
 */
public class VideoFileFilter implements FileFilter {
    public long maxFileSize = 50 * 1024 * 1024;    //50M

    @SuppressLint("DefaultLocale")
    public static boolean isVideoFile(File file) {
        return file.getAbsolutePath().toLowerCase().endsWith(".mp4")
                || file.getAbsolutePath().toLowerCase().endsWith(".3gp")
                || file.getAbsolutePath().toLowerCase().endsWith(".flv");
    }

    @Override
    public boolean accept(File file) {
        if (file.isFile()) {
            // File.length() is 0 both for an empty file and when the length cannot be read, so
            // either case is rejected.
            if (isVideoFile(file) && file.length() > 0) {
                return true;
            }
        } else if (file.isDirectory()) {
            return true;
        }
        return false;
    }
}
