package com.elnoren.mobile.dalnetia;

import android.content.Context;

import java.io.File;

import app.file.AppDirectories;

/**
 * Where files fetched from the cloud disk are kept: one folder for the cloud disk in the app's
 * files, and in it one folder a cloud object (named by its object id).
 */
public class DalneTiaStorage {
    public static final String DIRECTORY_NAME = "dalnetia";

    private final File directory;

    public DalneTiaStorage(File directory) {
        this.directory = directory;
    }

    /** The cloud disk's own folder. */
    public static DalneTiaStorage getStorage(Context context) {
        return new DalneTiaStorage(AppDirectories.getFilesSubDirectory(context, DIRECTORY_NAME).getDirectory());
    }

    /** The folder of one cloud object; it is made by whoever first writes into it. */
    public static DalneTiaStorage getStorage(Context context, String objectId) {
        return new DalneTiaStorage(new File(getStorage(context).getDirectory(), objectId));
    }

    public File getDirectory() {
        return directory;
    }
}
