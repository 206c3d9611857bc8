/*
 * Loads the full bookmark list from BookmarkDatabaseHelper on a background thread and enriches
 * each entry before it reaches the UI. Type 4 bookmarks get attach "1" when DownloadManager finds
 * a task for their course id. Any bookmark with JSON info gets its author and cover from that
 * JSON. onStartLoading forces a load every time the loader starts, so each start reruns the query
 * rather than reusing earlier results.
 */
package com.elnoren.mobile.bookmark;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.bookmark.BookmarkDatabaseHelper;

import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkDataLoader extends AsyncTaskLoader<List<Bookmark>> {
    public static final String COVER_KEY = "cover";
    public static final String AUTHOR_KEY = "author";

    public BookmarkDatabaseHelper bookmarkDatabase;

    public final DownloadManager courseManager;
    public MarkDataLoader(Context context) {
        super(context);
        bookmarkDatabase = new BookmarkDatabaseHelper(context);
        courseManager = DownloadManager.getInstance(context);
    }

    @Override
    public List<Bookmark> loadInBackground() {
        List<Bookmark> bookmarks = bookmarkDatabase.getAllBookmarks();
        // A null or empty result is returned as it is, with no enrichment.
        if (bookmarks == null || bookmarks.isEmpty()) {
            return bookmarks;
        }
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark bookmark = bookmarks.get(i);
            if (bookmark.getType() == 4) {
                // Attach is set to "1" here but never cleared. BookmarkAdapter reads it to decide
                // whether to show the course view.
                if (courseManager.findTask(bookmark.getCourseId()) != null) {
                    bookmark.setAttach("1");
                }
            }

            String info = bookmark.getJsonInfo();
            if (!StringUtils3.isEmpty(info)) {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // optString yields an empty string for a missing key, so JSON without author
                    // or cover still overwrites those fields. Malformed JSON leaves them
                    // unchanged.
                    String author = jsonObject.optString(AUTHOR_KEY);
                    String cover = jsonObject.optString(COVER_KEY);
                    bookmark.setAuthor(author);
                    bookmark.setCover(cover);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bookmarks;
    }

    @Override
    public List<Bookmark> onLoadInBackground() {
        return super.onLoadInBackground();
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onCanceled(List<Bookmark> data) {
        super.onCanceled(data);
    }
}
