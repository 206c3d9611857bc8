package com.elnoren.mobile.webapp.ui;

import androidx.annotation.NonNull;

/**
 * The app's common web page screen: a WebAppViewerActivity (params in the "webViewerParams"
 * extra, or loose "url"/"title"/"extras" extras) whose page is a WebAppCommonViewerFragment,
 * which always shows its toolbar.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {

    @NonNull
    @Override
    public WebAppViewerFragment createFragment() {
        return WebAppCommonViewerFragment.newInstance(viewerParams);
    }
}
