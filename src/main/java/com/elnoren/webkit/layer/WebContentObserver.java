/*
 * Watches a WebView's global layout passes and calls a listener on the main thread when the page's
 * content height changes, waiting 50 ms so a burst of changes produces one call. startObserving
 * records the current height as a baseline and registers for layouts; stopObserving unregisters.
 * When the given owner reaches ON_DESTROY, pending work is cancelled, the layout listener is
 * removed and the task, listener and WebView references are cleared.
 */
package com.elnoren.webkit.layer;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class WebContentObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    public WebView webView;
    public ContentListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable layoutTask = this::notifyContentChanged;
    public int contentHeight;
    public boolean observing;

    public WebContentObserver(LifecycleOwner owner, WebView webView) {
        this.webView = webView;
        observeLifecycle(owner);
    }

    public final void notifyContentChanged() {
        if (listener != null) {
            listener.onContentChanged();
        }
    }

    public final void observeLifecycle(LifecycleOwner owner) {
        // No destroy hook is registered when the WebView is null or the owner is already
        // destroyed.
        if (webView != null && owner != null && owner.getLifecycle()
                                                     .getCurrentState() != Lifecycle.State.DESTROYED) {
            owner.getLifecycle()
                 .addObserver(new GenericLifecycleObserver() {
                     @Override
                     public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                         if (event == Lifecycle.Event.ON_DESTROY) {
                             // Order matters: the pending task is removed and the layout listener
                             // detached while layoutTask and webView are still set, since both
                             // become null just after.
                             handler.removeCallbacks(layoutTask);
                             stopObserving();
                             layoutTask = null;
                             listener = null;
                             webView = null;
                             source.getLifecycle().removeObserver(this);
                         }
                     }
                 });
        }
    }

    public void setListener(ContentListener listener) {
        this.listener = listener;
    }

    public void startObserving() {
        // The observing flag prevents registering the same listener twice.
        if (webView != null && !observing) {
            contentHeight = webView.getContentHeight();
            webView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            observing = true;
        }
    }

    public void stopObserving() {
        if (webView != null) {
            webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            observing = false;
        }
    }

    @Override
    public void onGlobalLayout() {
        if (webView != null) {
            int newHeight = webView.getContentHeight();
            if (contentHeight != newHeight) {
                contentHeight = newHeight;
                // Debounce: heights changing at 0 ms and again at 30 ms cancel the first post, so
                // the listener runs once, at 80 ms.
                handler.removeCallbacks(layoutTask);
                handler.postDelayed(layoutTask, 50);
            }
        }
    }

    public interface ContentListener {
        void onContentChanged();
    }
}
