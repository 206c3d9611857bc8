package app.book;

import android.content.Context;

import app.file.AppDirectories;

import java.io.File;

/**
 * The folder of one book: the subfolder named by the book id (ssid) of the "book" directory
 * (com.elnoren.bookshelf.BookDirectories), where its file and Cover.jpg are kept.
 */
public class BookFolderUtils {

    public static String getBookFolderById(Context context, String bookId) {
        return new File(AppDirectories.getExternalFilesSubDirectory(context, "book").getDirectory(), bookId)
                .getAbsolutePath();
    }
}
