/*
 * Builds cache file paths under the app's external cache directory, with "epub" and "pdzx" roots
 * and the "unzip", "font" and per-book "parse" folders nested inside them. Each method only
 * composes a File path and never creates a directory.
 */
package com.elnoren.reader;

import android.content.Context;

import java.io.File;

public class CacheDirs {

    public static final File getEpubCacheDir(Context context) {
        return new File(context.getExternalCacheDir(), "epub");
    }

    public static final File getPdzxCacheDir(Context context) {
        return new File(context.getExternalCacheDir(), "pdzx");
    }

    public static final File getUnzipDir(Context context) {
        return new File(getPdzxCacheDir(context), "unzip");
    }

    public static final File getFontDir(Context context) {
        return new File(getEpubCacheDir(context), "font");
    }

    public static final File getParseDir(Context context, String bookId) {
        // The book id becomes a nested folder, so bookId "42" gives <external
        // cache>/epub/parse/42.
        return new File(getEpubCacheDir(context), "parse" + File.separator + bookId);
    }
}
