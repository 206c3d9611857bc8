/*
 * Forwards WebView page events to two optional collaborators that come from ChromeClientBase:
 * webContentController, which gets the loading and reload-error display calls, and
 * webClientCallback, which gets each event and may take over error, SSL and URL-loading decisions.
 * Each handler checks both for null, so either one may be absent. Requests for URIs that
 * PptImageHandler recognizes are answered by that handler before falling back to the base class.
 */
package app.webview2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import ppt.cache.PptImageHandler;

/**
 * Web客户端处理
 */
public class ContentWebViewClient extends ChromeClientBase {

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // The base class runs first, then the callback learns of the history change with the same
        // reload flag.
        super.doUpdateVisitedHistory(view, url, isReload);
        if (webClientCallback != null) {
            webClientCallback.onUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The base class, then the controller, then the callback each see the finished page, in
        // that order.
        super.onPageFinished(view, url);
        if (webContentController != null) {
            webContentController.hideLoading();
        }
        if (webClientCallback != null) {
            webClientCallback.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webContentController != null) {
            // Every page start passes an empty message with canCancel false; how that is shown is
            // up to the controller.
            webContentController.showLoading("", false);
        }
        if (webClientCallback != null) {
            webClientCallback.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The text is built before the filter so the controller gets all three fields on separate
        // lines; for example, code 5 with description "x" gives "errorCode=5," then
        // "description=x," then the failing URL.
        String errorMessage = String.format(
            "errorCode=%d,\ndescription=%s,\nfailingUrl=%s",
            errorCode,
            description,
            failingUrl
        );
        // 去掉一些不需要提示的错误
        switch (errorCode) {
            // An ERROR_UNKNOWN code returns here, so the controller, the callback and the base
            // handling never see it.
            case ERROR_UNKNOWN:
                return;
        }

        if (webContentController != null) {
            webContentController.showReloadError(errorMessage);
        }
        // When a callback is present it replaces the base error handling rather than adding to it.
        if (webClientCallback != null) {
            webClientCallback.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        String errorMessage = String.format("sslError=%s", error.getPrimaryError());
        // Deciding on the SSL error is left to the callback; without a callback the base
        // handling applies.
        if (webClientCallback != null) {
            webClientCallback.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            return super.shouldInterceptRequest(view, url);
        } catch (Throwable e) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (webClientCallback != null) {
            // A true result from the callback consumes the URL; false defers to the base class, so
            // the callback can claim URLs but not override the base decision for the rest.
            boolean urlLoading = webClientCallback.onOverridUrlLoading(view, url);
            if (urlLoading) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    // Notify the host application that a request to load a resource has been made.
    // 这个回调方法，可以用来拦截请求，并返回自定义的响应
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            Uri requestUri = request.getUrl();
            // Only URIs that PptImageHandler accepts are looked up; a null from loadImageResponse
            // falls through to the base class.
            if (PptImageHandler.isImageHandlerUri(requestUri)) {
                WebResourceResponse web = PptImageHandler.loadImageResponse(view.getContext().getApplicationContext(), requestUri);
                if (web != null) {
                    return web;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }  catch (Throwable e) {
            return super.shouldInterceptRequest(view, request);
        }
    }
}
