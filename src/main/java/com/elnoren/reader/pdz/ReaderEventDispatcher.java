/*
 * A process-wide hub that keeps two listener lists: SelectionCallback listeners for reader setting
 * changes and BookmarkListener callbacks for bookmark events. Each add method skips a listener
 * already in its list, each notify method walks one list and skips null entries, and clear empties
 * both lists. The lists are plain ArrayLists with no locking.
 */
package com.elnoren.reader.pdz;

import com.elnoren.reader.epub.ReaderSettings;
import com.elnoren.reader.epub.BookmarkListener;
import com.elnoren.reader.epub.SelectionCallback;
import com.elnoren.reader.epub.nativeapi.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class ReaderEventDispatcher {

    public final List<SelectionCallback> listeners = new ArrayList<>();
    public final List<BookmarkListener> calcPageNumberCallbacks = new ArrayList<>();

    /**
     * Holder-class singleton: the instance is built when getInstance first touches this class.
     */
    public static final class SingletonHolder {
        public static final ReaderEventDispatcher INSTANCE = new ReaderEventDispatcher();
    }

    public static ReaderEventDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addCalcPageNumberCallback(BookmarkListener calcPageNumberCallback) {
        // contains uses equals, so the same callback registered twice is stored only once.
        if (!calcPageNumberCallbacks.contains(calcPageNumberCallback)) {
            calcPageNumberCallbacks.add(calcPageNumberCallback);
        }
    }

    public void addListener(SelectionCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyBookmarkAdded(Bookmark bookmark) {
        for (BookmarkListener callback : calcPageNumberCallbacks) {
            // Null entries are skipped, so a null added earlier causes no crash.
            if (callback != null) {
                callback.onBookmarkRemoved(bookmark);
            }
        }
    }

    public void notifyBookmarkRemoved(Bookmark bookmark) {
        for (BookmarkListener callback : calcPageNumberCallbacks) {
            if (callback != null) {
                callback.onBookmarkAdded(bookmark);
            }
        }
    }

    public void notifySettingsChanged(ReaderSettings newSettings) {
        for (SelectionCallback listener : listeners) {
            if (listener != null) {
                listener.onItemSelected(newSettings);
            }
        }
    }

    /**
     * Drops every registered listener in both lists; anything needed later must be added again.
     */
    public void clear() {
        calcPageNumberCallbacks.clear();
        listeners.clear();
    }
}
