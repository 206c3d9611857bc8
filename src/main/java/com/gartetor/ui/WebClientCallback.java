package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/** What a page in a WebClient tells its screen; every callback does nothing unless overridden. */
public class WebClientCallback {

    /** True when the screen handles url itself and the web view should not load it. */
    public boolean onOverridUrlLoading(WebView webView, String url) {
        return false;
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView webView, String url) {
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
    }

    public void onReceivedTitle(WebView webView, String title) {
    }

    public void onUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
    }

    /** The page moved steps entries through its history (negative = back). */
    public void onGoBackOrForward(int steps) {
    }

    /** The user picked text in the page and asked to extract it. */
    public void onTextExtracted(String text) {
    }

    /** The page started downloading a book to read it. */
    public void onBookDownload() {
    }
}
