/*
 * Resolves directories under the app's external files area: a "book" subdirectory, and chains of
 * nested subdirectories below it.
 */
package com.elnoren.bookshelf;

import android.content.Context;

import app.file.AppDirectories;

import com.elnoren.android.file.FileDirectory;

public class BookDirectories {

    public static final String BOOK_DIR_NAME = "book";

    public static final String USERS_DIR_NAME = "Users";

    public static FileDirectory getBookDirectory (Context context) {
        return AppDirectories.getExternalFilesSubDirectory(context, BOOK_DIR_NAME);
    }

    // Creates each given name as a nested subdirectory of the book directory
    public static FileDirectory getSubDirectory (Context context, String... keys) {
        FileDirectory dir = getBookDirectory(context);
        // A null or empty key list yields the book directory itself; otherwise each key goes one
        // level below the previous result.
        if (keys != null && keys.length != 0) {
            for (String key : keys) {
                dir = dir.createDirectory(key);
            }
        }
        return dir;
    }
}
