/*
 * Freezes a WebView container's height while the chrome client shows a custom view and releases it
 * afterwards. setWebChromeClient wires the show callback to lockHeight, which pins the parent's
 * current pixel height and sets heightFixed. It wires the hide callback to unlockHeightDelayed,
 * which clears the flag at once and restores wrap_content 2000 ms later. bindViews must run before
 * either callback fires, since both use scrollView and webViewParent.
 */
package com.elnoren.mobile.note.manager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.webview2.MediaWebChromeClient;

import com.gartetor.ui.WebClientCustomCallback;
import com.gartetor.util.ImageLoader2;

public class WebViewHeightController {

    public MediaWebChromeClient webChromeClient;

    public View scrollView;
    public View webViewParent;
    /**
     * Bound to the main looper, so the delayed reset changes the layout params on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean heightFixed;

    private void resetContainerHeight() {
        // Returns early when the scroll view's context belongs to a destroyed activity. The height
        // is reset to wrap_content only while that activity is alive.
        if (ImageLoader2.isActivityDestroyed(scrollView.getContext())) return;
        webViewParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void unlockHeightDelayed() {
        heightFixed = false;
        handler.postDelayed(this::resetContainerHeight, 2000);
    }

    /**
     * While the height is fixed, a scroll request dismisses the custom view and is refused.
     */
    public boolean canScroll() {
        if (heightFixed) {
            webChromeClient.dismissCustomView();
            return false;
        }
        return true;
    }

    public void lockHeight() {
        webViewParent.getLayoutParams().height = webViewParent.getHeight();
        heightFixed = true;
    }

    public void bindViews(@NonNull View scrollView, @NonNull WebView webView) {
        this.scrollView = scrollView;
        webViewParent = (View) webView.getParent();
    }

    public void setWebChromeClient(MediaWebChromeClient chromeClient) {
        this.webChromeClient = chromeClient;
        if (chromeClient != null) {
            chromeClient.setWebClientCustomCallback(new WebClientCustomCallback() {
                @Override
                public void onShowCustomView(View view) {
                    lockHeight();
                }

                @Override
                public void onHideCustomView() {
                    unlockHeightDelayed();
                }
            });
        }
    }
}
