package com.elnoren.reader.epub;

import android.content.Context;

import com.elnoren.reader.CacheDirs;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.EpubInfo;

import java.io.File;

/**
 * Reads an EPUB's metadata (title, creator, publisher, cover ...) through the EPUB engine, with
 * the book's parse cache (as the reader uses it) as the engine's cache. Null when it can't be
 * opened.
 */
public class EpubInfoReader {

    public static EpubInfo read(Context context, File bookFile, String bookId) {
        File cacheDir = CacheDirs.getParseDir(context, bookId);
        if (!cacheDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cacheDir.mkdirs();
        }
        EpubDocument.get().nativeSetCacheDir(cacheDir.getAbsolutePath());
        return EpubDocument.get().nativeOpenDocument(bookFile.getAbsolutePath());
    }
}
