package com.gartetor.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.gartetor.R;

import app.webview2.ChromeClientBase;
import app.webview2.UploadChromeClient;

/**
 * A screen that shows the page of its "url" extra. Subclasses pick the layout (applyLayout), find
 * their views (injectViews, calling super last) and how the url is loaded (loadUrlFromIntent).
 * While a page loads, the wait indicator shows; back walks the page history first.
 */
public class WebViewer extends FragmentActivity {

    public WebClient jsResponder;
    public GestureDetector gestureDetector;
    public WebView webView;
    public View waitView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLayout();
        injectViews();
        loadUrlFromIntent();
    }

    public void applyLayout() {
        setContentView(R.layout.webviewer);
    }

    public void injectViews() {
        webView = (WebView) findViewById(R.id.webview);
        waitView = findViewById(R.id.pbWait);
        jsResponder = WebClient.with(webView)
                .setWebViewClient(new ChromeClientBase())
                .setWebChromeClient(new UploadChromeClient())
                .create();
        jsResponder.setClientCallback(new WebClientCallback() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (waitView != null) {
                    waitView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideWait();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideWait();
            }
        });
    }

    public void loadUrlFromIntent() {
        loadUrl(getIntent().getStringExtra("url"));
    }

    public void loadUrl(String url) {
        jsResponder.loadUrl(url);
    }

    void hideWait() {
        if (waitView != null) {
            waitView.setVisibility(View.GONE);
        }
    }

    /** Takes away what covers the page: here the wait indicator; subclasses may step back instead. */
    public void dismissOverlay() {
        hideWait();
    }

    @Override
    public void onBackPressed() {
        if (jsResponder.canGoBack()) {
            jsResponder.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        if (jsResponder != null) {
            jsResponder.destroy();
        }
        super.onDestroy();
    }
}
