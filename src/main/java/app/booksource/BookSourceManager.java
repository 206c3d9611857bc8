package app.booksource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Book downloads on mobile data: the mode that decides when a download asks first, and the books the
 * user already allowed to go on without Wi-Fi (until they finish or are removed).
 */
public class BookSourceManager {

    /** 1: ask on mobile data for books above 5 MiB; 3: always ask, naming the book. */
    public static int downloadMode = 1;

    public static volatile BookSourceManager instance;

    public final Set<String> allowed = Collections.synchronizedSet(new HashSet<String>());

    public static BookSourceManager getInstance() {
        if (instance == null) {
            synchronized (BookSourceManager.class) {
                if (instance == null) {
                    instance = new BookSourceManager();
                }
            }
        }
        return instance;
    }

    /** The user allowed this book to download without Wi-Fi. */
    public void add(String id) {
        if (id != null) {
            allowed.add(id);
        }
    }

    /** Whether this book was allowed to go on downloading without Wi-Fi. */
    public boolean isDownloading(String id) {
        return id != null && allowed.contains(id);
    }

    /** The book finished or left the shelf: a later download asks again. */
    public void removeTask(String id) {
        if (id != null) {
            allowed.remove(id);
        }
    }
}
