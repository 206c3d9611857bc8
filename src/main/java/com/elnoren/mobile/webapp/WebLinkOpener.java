/*
 * Lets links pass through unchanged: a url resolves to itself, every page and url is allowed, no
 * script is injected and no action is handled. Opening a link copies its url, title, toolbar type
 * and post fields into a WebViewerParams and starts WebAppViewerActivity with it.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.webkit.Page;
import com.elnoren.webkit.WebLink;

import web.launcher.LinkInterceptor;

/**
 * The link handler the app's screens reach through WebBridgeManager: opens a WebLink (its url, title, toolbar type
 * and post fields) in the app's web viewer.
 */
public class WebLinkOpener implements LinkInterceptor {

    @Override
    public String resolveUrl(Context context, WebLink link) {
        return link.getUrl();
    }

    @Override
    public boolean isAllowed(String page, String url) {
        return true;
    }

    @Override
    public void injectScript(Context context, Page page, String url) {
    }

    @Override
    public boolean handleAction(String action, String extra, String data) {
        // Returning false declines every action.
        return false;
    }

    @Override
    public void open(Context context, WebLink link) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(link.getUrl());
        params.setTitle(link.getTitle());
        params.setUseClientTool(link.getToolbarType());
        params.setPostFields(link.getPostFields());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // A context that is not an Activity, such as an application context, has no task for the
        // viewer to join, so FLAG_ACTIVITY_NEW_TASK is needed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
