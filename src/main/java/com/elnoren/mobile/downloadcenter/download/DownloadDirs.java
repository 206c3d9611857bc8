/*
 * Builds two parallel subscript directory trees, a temporary one at temp/subscript under the app's
 * external cache and a lasting one under its external files area, each with a chapter child
 * obtained through createDirectory.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;

import com.elnoren.android.file.FileDirectory;

import app.file.AppDirectories;

public class DownloadDirs {

    public static FileDirectory getTempChapterDir(Context context) {
        return getTempSubscriptDir(context).createDirectory("chapter");
    }

    public static FileDirectory getSubscriptChapterDir(Context context) {
        return getSubscriptDir(context).createDirectory("chapter");
    }

    public static FileDirectory getTempSubscriptDir(Context context) {
        return AppDirectories.getExternalCacheSubDirectory(context, "temp").createDirectory("subscript");
    }

    public static FileDirectory getSubscriptDir(Context context) {
        return AppDirectories.getExternalFilesSubDirectory(context, "subscript");
    }
}
