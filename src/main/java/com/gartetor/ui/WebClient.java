package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.util.Map;

import app.webview2.ChromeClientBase;
import app.webview2.UploadChromeClient;
import app.webview2.WebContentView;
import web.settings.WebViewConfigurator;

/**
 * A web view with the app's settings and clients, built with {@link #with(WebView)}. It passes page
 * events to one {@link WebClientCallback}, shows loading through its {@link WebContentView}, keeps
 * the file chooser state of its chrome client and talks to the page's jsBridge:
 * {@code jsBridge.trigger(name, json)}.
 */
public class WebClient {
    /** The app's own user agent part, appended to the WebView's; replaced when the language changes. */
    public static String studyUserAgent = app.network.UserAgentHelper.getSecureUserAgent();
    /** The full user agent the app's WebViews were last given. */
    public static String defaultUserAgent;
    public final WebView webView;
    public WebViewConfigurator configurator;
    public WebViewClient webViewClient;
    public WebChromeClient webChromeClient;
    public DownloadListener downloadListener;
    public WebContentView webViewHolder;
    public WebClientCallback clientCallback;
    public String urlTypeParams;

    /** Passes the clients' page events on to whatever clientCallback is set now. */
    public final WebClientCallback forwarder = new WebClientCallback() {
        @Override
        public boolean onOverridUrlLoading(WebView view, String url) {
            return clientCallback != null && clientCallback.onOverridUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (clientCallback != null) clientCallback.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (clientCallback != null) clientCallback.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (clientCallback != null) clientCallback.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
            if (clientCallback != null) clientCallback.onReceivedSslError(view, handler, sslError);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (clientCallback != null) clientCallback.onReceivedTitle(view, title);
        }

        @Override
        public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (clientCallback != null) clientCallback.onUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onGoBackOrForward(int steps) {
            if (clientCallback != null) clientCallback.onGoBackOrForward(steps);
        }
    };

    public WebClient(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(WebView webView) {
        return new Builder(webView);
    }

    public static class Builder {
        public final WebClient client;

        public Builder(WebView webView) {
            client = new WebClient(webView);
        }

        public Builder setWebAppSettings(WebViewConfigurator configurator) {
            client.configurator = configurator;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            client.webViewClient = webViewClient;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient webChromeClient) {
            client.webChromeClient = webChromeClient;
            return this;
        }

        public Builder setWebDownloadListener(DownloadListener downloadListener) {
            client.downloadListener = downloadListener;
            return this;
        }

        /** Applies the settings and clients to the web view. */
        public WebClient create() {
            WebClient c = client;
            if (c.configurator != null) c.configurator.configure(c.webView, WebSettings.LOAD_DEFAULT);
            if (c.webViewClient != null) {
                if (c.webViewClient instanceof ChromeClientBase) {
                    ((ChromeClientBase) c.webViewClient).setWebClientCallback(c.forwarder);
                }
                c.webView.setWebViewClient(c.webViewClient);
            }
            if (c.webChromeClient != null) {
                if (c.webChromeClient instanceof UploadChromeClient) {
                    ((UploadChromeClient) c.webChromeClient).setWebClientCallback(c.forwarder);
                }
                c.webView.setWebChromeClient(c.webChromeClient);
            }
            if (c.downloadListener != null) c.webView.setDownloadListener(c.downloadListener);
            return c;
        }
    }

    /** Hands the text the user extracted from the page to the screen. */
    public void onTextExtracted(String text) {
        if (clientCallback != null) clientCallback.onTextExtracted(text);
    }

    /** Tells the screen that the page started a book download to read it. */
    public void notifyBookDownload() {
        if (clientCallback != null) clientCallback.onBookDownload();
    }

    public WebView getWebView() {
        return webView;
    }

    public void setClientCallback(WebClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    public void setWebViewHolder(WebContentView webViewHolder) {
        this.webViewHolder = webViewHolder;
    }

    // ---- loading ----

    public void loadUrl(String url) {
        if (url != null) webView.loadUrl(url);
    }

    /** Loads url sending headers (e.g. the Referer); title is the page's title until it names itself. */
    public void openUrl(String url, String title, Map<String, String> headers) {
        if (url == null) return;
        if (headers != null && !headers.isEmpty()) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    /** Posts fields to url as a form (the headers go with a plain load when there are no fields). */
    public void postUrl(String url, String title, int method, Map<String, String> fields, Map<String, String> headers) {
        if (fields == null) {
            openUrl(url, title, headers);
            return;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        webView.postUrl(url, body.toString().getBytes());
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            forwarder.onGoBackOrForward(-1);
        }
    }

    public void goBackOrForward(int steps) {
        if (webView.canGoBackOrForward(steps)) {
            webView.goBackOrForward(steps);
            forwarder.onGoBackOrForward(steps);
        }
    }

    /** Back to the first page of the history. */
    public void goHome() {
        WebBackForwardList list = webView.copyBackForwardList();
        int steps = -list.getCurrentIndex();
        if (steps < 0) goBackOrForward(steps);
    }

    public void destroy() {
        clientCallback = null;
        webView.stopLoading();
        webView.destroy();
    }

    // ---- the page's jsBridge ----

    /** Runs script in the page ("javascript:" in front is allowed). */
    public void evaluateJs(String script) {
        if (script == null) return;
        if (script.startsWith("javascript:")) script = script.substring("javascript:".length());
        webView.evaluateJavascript(script, null);
    }

    /** Tells the page's jsBridge that name happened, with json as its data. */
    public void callbackToJs(String name, String json) {
        evaluateJs(String.format("jsBridge.trigger('%s', %s)", name, json == null || json.isEmpty() ? "{}" : json));
    }

    public void callbackToJs(String name) {
        callbackToJs(name, null);
    }

    /** Runs the script a page option (menu item, button) carries. */
    public void executeOption(String option) {
        evaluateJs(option);
    }

    public void setUrlTypeParams(String urlTypeParams) {
        this.urlTypeParams = urlTypeParams;
    }

    // ---- loading views ----

    public void showLoading() {
        showLoading(null, false);
    }

    public void showLoading(String message) {
        showLoading(message, false);
    }

    public void showLoading(String message, boolean canCancel) {
        if (webViewHolder != null) webViewHolder.showLoading(message, canCancel);
    }

    public void hideLoading() {
        if (webViewHolder != null) webViewHolder.hideLoading();
    }

    // ---- file chooser of the chrome client ----

    private UploadChromeClient uploadClient() {
        return webChromeClient instanceof UploadChromeClient ? (UploadChromeClient) webChromeClient : null;
    }

    public ValueCallback<Uri> getUploadCallback() {
        UploadChromeClient c = uploadClient();
        return c == null ? null : c.getUploadCallback();
    }

    public void setUploadCallback(ValueCallback<Uri> callback) {
        UploadChromeClient c = uploadClient();
        if (c != null) c.setUploadCallback(callback);
    }

    /** The file a camera capture started by the page is written to. */
    public String getCapturedFilePath() {
        UploadChromeClient c = uploadClient();
        return c == null ? null : c.getImagePath();
    }

    /** What the page's file input accepts (e.g. "image"). */
    public void setFileInputType(String type) {
        UploadChromeClient c = uploadClient();
        if (c != null) c.setUploadType(type);
    }
}
