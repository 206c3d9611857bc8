/*
 * Shows a web page in an Activity, taking the page from the "url" extra and the header text from
 * the "title" extra. onCreate inflates the layout, binds the header views and builds a WebClient
 * with settings, page, chrome and download handlers. It then attaches a holder and pageListener,
 * and only after that loads the URL. pageListener sends every page event to a matching handle*
 * method, and only the URL-override and SSL methods do anything here. System back walks the web
 * history before closing, and a rightward fling closes the screen.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import appinfo.AppInfo2;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.webview2.ContentWebViewClient;
import app.webview2.MediaWebChromeClient;
import app.webview2.WebViewHolder;
import web.settings.DefaultWebViewConfigurator;
import web.settings.WebDownloadHandler;

@NBSInstrumented
public class WebBrowser extends RightFlingFinishActivity implements GestureDetector.OnGestureListener {
    public final String tag = WebBrowser.class.getSimpleName();
    public WebClient webClient;
    public Button backButton;
    public TextView titleView;
    public String url;

    /**
     * Stays null when the extra is absent, and onCreate then loads nothing.
     */
    public void readUrlFromIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
    }

    /**
     * Back steps through the page history first and only closes the Activity on the first page.
     */
    public void goBackOrFinish() {
        if (webClient.canGoBack()) {
            webClient.goBack();
        } else {
            finish();
        }
    }

    /**
     * Every intercepted URL is loaded in the same web view, and pageListener returns true so the
     * client does not load it itself.
     */
    public void handleUrlOverride(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public void handlePageFinished(WebView webView, String url) {

    }

    public void handlePageStarted(WebView webView, String url, Bitmap favicon) {

    }

    public void handleReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

    }

    public void handleSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        if (AppInfo2.isDebug() || AppInfo2.isTestBuild()) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }

    public void setWebViewLayout() {
        setContentView(R.layout.webviewer);
    }

    /**
     * This must run after setWebViewLayout, since it looks up views in that layout. Unlike system
     * back, the header button finishes at once without walking history.
     */
    public void injectViews() {
        backButton = (Button) findViewById(R.id.btnBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getIntent().getStringExtra("title"));
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each callback only forwards to a handle* method, so page behaviour is changed in those
     * methods.
     */
    public WebClientCallback pageListener = new WebClientCallback() {
        @Override
        public boolean onOverridUrlLoading(WebView webView, String url) {
            handleUrlOverride(webView, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            handlePageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            handlePageFinished(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            handleSslError(webView, handler, sslError);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            handleReceivedError(webView, errorCode, description, failingUrl);
        }
    };

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebViewLayout();
        injectViews();
        // The web view comes from the layout inflated just above, so this must follow
        // setWebViewLayout.
        webClient = WebClient.with((WebView) findViewById(R.id.webview))
                .setWebAppSettings(new DefaultWebViewConfigurator())
                .setWebViewClient(new ContentWebViewClient())
                .setWebChromeClient(new MediaWebChromeClient(this))
                .setWebDownloadListener(new WebDownloadHandler(WebBrowser.this))
                .create();
        LinearLayout layout = (LinearLayout) findViewById(R.id.webviewer);
        // The holder and callback are attached before loadUrl, so events from the first page reach
        // pageListener.
        webClient.setWebViewHolder(new WebViewHolder(layout, webClient));
        webClient.setClientCallback(pageListener);
        readUrlFromIntent();
        if (url != null) {
            webClient.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the web client once the Activity itself has been torn down.
        webClient.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // True only for a mostly rightward move: dx 120 with dy 40 gives true, while dx -120 gives
        // false.
        boolean xFlag = (e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY());
        // A fling must cover more than 50 px to the right at more than 50 px/s. For example, dx 80
        // at 300 px/s finishes, but dx 40 does not.
        if ((e2.getX() - e1.getX()) > 50 && Math.abs(velocityX) > 50 && xFlag) {
            finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
