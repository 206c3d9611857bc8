/*
 * Adapts a WebClientCallback by forwarding each overridden event to another WebClientCallback held
 * in delegate, and does nothing when delegate is null. Because delegate is a public mutable field,
 * the target can be swapped or cleared at any time, and later events follow the new value.
 */
package app.webview2;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.gartetor.ui.WebClientCallback;

public class DelegatingWebClient extends WebClientCallback {

    /**
     * May be null, so every override checks it before each call; events that are not overridden
     * here keep the WebClientCallback behaviour.
     */
    public WebClientCallback delegate;

    public DelegatingWebClient(WebClientCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onGoBackOrForward(int steps) {
        if (delegate != null) {
            delegate.onGoBackOrForward(steps);
        }
    }

    @Override
    public boolean onOverridUrlLoading(WebView webView, String url) {
        if (delegate != null) {
            return delegate.onOverridUrlLoading(webView, url);
        }
        // With no delegate the URL is not reported as handled.
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (delegate != null) {
            delegate.onPageFinished(webView, url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (delegate != null) {
            delegate.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (delegate != null) {
            delegate.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (delegate != null) {
            delegate.onReceivedTitle(webView, title);
        }
    }

    @Override
    public void onUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        if (delegate != null) {
            delegate.onUpdateVisitedHistory(webView, url, isReload);
        }
    }
}
