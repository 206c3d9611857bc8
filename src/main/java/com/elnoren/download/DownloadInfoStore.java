package com.elnoren.download;

import android.content.Context;

import com.elnoren.download.entity.DownloadFileInfo;

import app.download.store.DownloadDao;

/**
 * The kept record of a download (url, bytes on disk of the total), by id.
 */
public class DownloadInfoStore {

    public static DownloadFileInfo getFileInfo(Context context, String id) {
        return DownloadDao.getInstance(context).findById(id);
    }
}
