/*
 * Hosts the viewer fragment with a bottom toolbar in an activity. The parameters come from the
 * "webViewerParams" extra, or from "url" and "title" when that extra is absent. Back presses step
 * back through the web page history before the activity handles them.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

public class WebAppViewerWithBarActivity extends DefaultFragmentActivity {

    public WebAppViewerWithBarFragment fragment;
    public WebViewerParams viewerParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewwe);
        viewerParams = getIntent().getParcelableExtra("webViewerParams");

        // Only url and title are read here. Without a non-empty url the params stay null and no
        // fragment is added.
        if (viewerParams == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String title = getIntent().getStringExtra("title");

                viewerParams = new WebViewerParams();
                viewerParams.setUrl(url);
                viewerParams.setTitle(title);
            }
        }

        if (viewerParams != null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
        }
    }

    public WebAppViewerWithBarFragment createFragment() {
        return WebAppViewerWithBarFragment.newInstance6(viewerParams);
    }


    @Override
    public void onBackPressed() {
        // The fragment consumes the press while its page can go back; otherwise the default back
        // behaviour runs.
        if (fragment != null && fragment.hasPrevious()) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }


    }

}
