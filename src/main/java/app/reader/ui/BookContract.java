package app.reader.ui;

import android.net.Uri;

import com.elnoren.bookshelf.BookDirectories;
import com.elnoren.library.app.AppLifecycleManager;

import java.io.File;

import app.book.BookProviderUris;
import app.net3.UserAgents;
import app.zenvario.DeviceIdentity;

/**
 * Where the reading window keeps its books: the book rows of the ".dao" book provider, the default
 * book folder, this device's id and the reader's user agent.
 */
public class BookContract {

    /** content://&lt;app&gt;.dao/book/ ; append a book id for its row. */
    public static Uri getBookUri() {
        return BookProviderUris.bookUri;
    }

    /** content://&lt;app&gt;.dao/books, where new book rows are inserted. */
    public static Uri getInsertUri() {
        return BookProviderUris.booksUri;
    }

    public static File getDefaultHomeFolder() {
        return BookDirectories.getBookDirectory(AppLifecycleManager.getInstance().getApplication()).getDirectory();
    }

    /** The device's number id, sent with certificate requests. */
    public static int getUniqueId() {
        return DeviceIdentity.getUniqueInteger();
    }

    public static String getUserAgent() {
        String agent = UserAgents.getUserAgent2();
        return agent == null ? "" : agent;
    }
}
