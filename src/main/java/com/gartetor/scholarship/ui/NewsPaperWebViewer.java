package com.gartetor.scholarship.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.ui.WebViewer;

import animation.JsonParser;

/**
 * A newspaper article: the "jsonurl" extra answers with the article's page url (and content),
 * which is then shown; "title" names it in the title bar, "dxid" is the paper's number.
 */
public class NewsPaperWebViewer extends WebViewer {

    public String dxid;

    @Override
    public void injectViews() {
        super.injectViews();
        dxid = getIntent().getStringExtra("dxid");
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }

    @Override
    public void loadUrlFromIntent() {
        final String jsonUrl = getIntent().getStringExtra("jsonurl");
        if (TextUtils.isEmpty(jsonUrl)) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final SearchResultInfo article = JsonParser.parseContentAndUrl(jsonUrl);
            main.post(() -> {
                if (!isFinishing() && !TextUtils.isEmpty(article.getUrl())) {
                    loadUrl(article.getUrl());
                }
            });
        }, "NewsPaperWebViewer").start();
    }
}
