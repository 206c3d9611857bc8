package com.elnoren.mobile.study.home.mainpage2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The home page's web search: the search page of the portal in a web viewer of its own, so the
 * search bridge (OpenSearchProtocol) can tell it apart and show its search state and tips.
 */
public class MainWebSearchActivity extends WebAppViewerActivity {

    public static void openSearch(Context context, String title, String url) {
        Intent intent = new Intent(context, MainWebSearchActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
