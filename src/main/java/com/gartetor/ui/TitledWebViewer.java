/*
 * Screen that shows a web page under a title bar. onCreate sets the layout, finds the views and
 * builds the WebClient, runs two empty hooks for subclasses, shows the "title" extra and loads the
 * "url" extra. Page events come back through a WebClientCallback: a new page hides the error view,
 * a failed load shows it, and the page's title fills the bar only when no title extra was given.
 * Back first walks the web history, and destroying the screen destroys the web client.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gartetor.R;

import app.webview2.ChromeClientBase;
import app.webview2.UploadChromeClient;

/**
 * A web page under a title bar: the "title" extra (or the page's own title) is shown over the page
 * of the "url" extra; a failed load shows the error view. Subclasses choose the layout
 * (setContentLayout), the gestures (initGestureDetector) and what the web client does
 * (initWebClient).
 */
public class TitledWebViewer extends FragmentActivity {

    public WebClient webClient;
    public GestureDetector gestureDetector;
    public TextView titleView;
    public View errorView;
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views can be found only after the layout is set, and the hooks run after
        // webClient exists so subclasses can use it.
        setContentLayout();
        injectViews();
        initGestureDetector();
        initWebClient();
        // Kept so that onReceivedTitle leaves a given title in place.
        title = getIntent().getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        }
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            // With no "url" extra, nothing is loaded.
            loadUrl(url);
        }
    }

    /**
     * A layout set here by a subclass must still contain tvTitle, web_error_view and webview, or
     * injectViews fails.
     */
    public void setContentLayout() {
        setContentView(R.layout.titled_webview);
    }

    public void injectViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        errorView = findViewById(R.id.web_error_view);
        errorView.setVisibility(View.GONE);
        webClient = WebClient.with((WebView) findViewById(R.id.webview))
                .setWebViewClient(new ChromeClientBase())
                .setWebChromeClient(new UploadChromeClient())
                .create();
        webClient.setClientCallback(new WebClientCallback() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new load hides a previous error, so a retry clears the error view.
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (title == null) {
                    titleView.setText(pageTitle);
                }
            }
        });
    }

    /**
     * Empty hook; a subclass that sets gestureDetector here gets it fed every touch by
     * dispatchTouchEvent.
     */
    public void initGestureDetector() {
    }

    public void initWebClient() {
    }

    public void loadUrl(String url) {
        webClient.loadUrl(url);
    }

    /** Runs script in the page. */
    public void executeScript(String script) {
        webClient.evaluateJs(script);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is none
        // left.
        if (webClient.canGoBack()) {
            webClient.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A gesture the detector takes is not passed on to the views.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        // webClient is set only in injectViews, so it can still be null here.
        if (webClient != null) {
            webClient.destroy();
        }
        super.onDestroy();
    }
}
