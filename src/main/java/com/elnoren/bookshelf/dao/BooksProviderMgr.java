/*
 * Supplies the database and the URI handlers for the book content provider, and serves book files.
 * createDatabase opens ssreader_db_sqlite.sqlite through BookshelfDatabaseHelper, and
 * addProviderModel registers the four models that answer data URIs. openFile maps a URI path into
 * the book directory and refuses paths that resolve outside it. On first access it copies a
 * bundled asset with the same relative path there, then hands back a read-only descriptor; if
 * neither the file nor the asset exists, the base class decides.
 */
package com.elnoren.bookshelf.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.core.dao.BaseProviderMgr;
import com.elnoren.core.dao.ProviderModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class BooksProviderMgr extends BaseProviderMgr {

    @Override
    public SQLiteDatabase createDatabase() throws SQLiteException {
        BookshelfDatabaseHelper dbHelper = new BookshelfDatabaseHelper(getContext(), "ssreader_db_sqlite.sqlite", null, 15);
        return dbHelper.getWritableDatabase();
    }

    @Override
    public void addProviderModel(List<ProviderModel> providers) {
        providers.add(new BookProvider());
        providers.add(new ShelfProvider());
        providers.add(new ClassifyProvider());
        providers.add(new RecentsProvider());
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String bookPath = uri.getPath();
        // Drops one leading slash so the path is relative both to the book directory and to the
        // asset manager; for example, /covers/a.jpg becomes covers/a.jpg.
        bookPath = bookPath.replaceFirst("^/", "");

        Object bookDirectory = BookDirectories.getBookDirectory(getContext()).getDirectory();
        File localBookFile = new File(String.valueOf(bookDirectory), bookPath);
        // Canonical paths resolve .. segments and links, so a path such as ../x that lands outside
        // the book directory is refused as not found.
        if (!isInsideDirectory(new File(String.valueOf(bookDirectory)), localBookFile)) {
            throw new FileNotFoundException(uri.toString());
        }

        // A file already present in the book directory is opened directly, without copying.
        if (!localBookFile.exists()) {

            InputStream open = null;
            try {
                // A missing asset throws here, which leaves open null so the request falls through
                // to the base class.
                open = getContext().getAssets().open(bookPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (open != null) {
                try {
                    // the parent folder has to exist before the sink opens the file
                    File parentFile = localBookFile.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // A copy error is logged and any partial file removed; the read-only open
                    // below then fails with FileNotFoundException.
                    try (
                            Source inputSource = Okio.source(open);
                            BufferedSink outputBufferedSink = Okio.buffer(Okio.sink(localBookFile))
                    ) {
                        // writeAll drains the whole asset stream, and leaving the try block closes
                        // both the sink and the asset stream.
                        outputBufferedSink.writeAll(inputSource);
                        outputBufferedSink.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without this delete, a later call would find the file present and open a
                    // truncated copy.
                    localBookFile.delete();
                }

            } else {
                // With no local file and no asset, the base class handles the URI using the
                // caller's mode.
                return super.openFile(uri, mode);
            }
        }


        // The descriptor is read-only whatever mode was requested.
        return ParcelFileDescriptor.open(localBookFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Compares canonical paths after adding a trailing separator to the base, so /data/books2/x is
     * not treated as inside /data/books, and the directory does not count as inside itself. An
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
