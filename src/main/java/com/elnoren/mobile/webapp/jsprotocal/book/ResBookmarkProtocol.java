/*
 * Answers the page's CLIENT_RES_BOOKMARK request by showing a toast from a string resource, and
 * does nothing else with the request.
 */
package com.elnoren.mobile.webapp.jsprotocal.book;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import app.bookmark.BookmarkDatabaseHelper;

@Deprecated
@Protocol(name = "CLIENT_RES_BOOKMARK")
public class ResBookmarkProtocol extends BaseJsExecutor {
    public BookmarkDatabaseHelper helper;


    public ResBookmarkProtocol(Activity context, WebClient client) {
        super(context, client);
        helper = new BookmarkDatabaseHelper(context);
    }

    @Override
    public void execute(String content) {
        // The content argument is not read; every call produces the same toast.
        CxToast.makeText(activity, activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
