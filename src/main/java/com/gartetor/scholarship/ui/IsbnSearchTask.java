package com.gartetor.scholarship.ui;

import android.content.Context;

import com.gartetor.document.SearchResultInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import animation.JsonParser;
import app.scholar.UrlConfig;

/**
 * Looks a scanned ISBN up in the book search (UrlConfig.bookSearchUrl, the ISBN as the search word),
 * on the caller's thread. After cancel() a search gives back no results.
 */
public class IsbnSearchTask {
    public final Context context;
    private volatile boolean cancelled;

    public IsbnSearchTask(Context context) {
        this.context = context;
    }

    /** The books found for isbn; page is the result page ("" for the first). */
    public List<SearchResultInfo> search(String isbn, String page) throws Exception {
        String url = String.format(UrlConfig.bookSearchUrl, URLEncoder.encode(isbn, "UTF-8")) + (page == null ? "" : page);
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        JsonParser.parseSearchResults(url, maps);
        List<SearchResultInfo> results = new ArrayList<SearchResultInfo>();
        if (cancelled) {
            return results;
        }
        for (Map<String, Object> map : maps) {
            results.add((SearchResultInfo) map.get("resultInfo"));
        }
        return results;
    }

    public void cancel() {
        cancelled = true;
    }
}
