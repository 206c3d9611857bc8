/*
 * Abstract contract for a web page screen. Subclasses expose the toolbar and the WebView, report
 * touch-tracking state, and show or hide the loading, reload-error and refresh UI. Scroll
 * notifications go out through the callback set by setCallback.
 */
package app.webview2;

import android.view.View;
import android.webkit.WebView;

public abstract class WebContentView {

    public WebContentCallback callback;

    public void setCallback(WebContentCallback callback) {
        this.callback = callback;
    }

    public abstract View getToolbarView();

    public abstract WebView getWebView();

    public abstract float getDownY();

    public abstract float getScrollDeltaY();

    public abstract boolean isToolbarMoved();

    public abstract void setRefreshEnabled(boolean enable);

    public abstract void showLoading(String message, boolean canCancel);

    public abstract void hideLoading();

    public abstract void showReloadError(String errorMessage);

    public abstract void hideReload();

    public interface WebContentCallback {
        void onScrollToolbar(float deltaY);

        void onWebViewScroll(WebView webView);
    }
}
