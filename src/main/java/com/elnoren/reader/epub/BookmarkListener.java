/*
 * Callback pair for reporting that a bookmark was added or removed.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.epub.nativeapi.Bookmark;

public interface BookmarkListener {
    void onBookmarkAdded(Bookmark bookmark);
    void onBookmarkRemoved(Bookmark bookmark);
}
