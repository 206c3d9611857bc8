package com.elnoren.reader.note;

import com.elnoren.bookshelf.imports.CoverCopier;

import java.io.File;

/**
 * Moves a book's note file between the user's, the home and the public folders.
 */
public class NoteFileUtil {

    /** Copies src into dir under name (the folder is made when missing); false when it fails. */
    public static boolean copyFile(File src, File dir, String name) {
        return new CoverCopier().copy(src, dir, name);
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }
}
