/*
 * Receives calls from page script through JavaScript-interface methods and forwards each one to a
 * LiveCallback method on the given Handler's thread. bindListener has to run first: every entry
 * checks the listener and then posts to the handler, and calls that arrive while no listener is
 * bound are dropped. The entries do not map onto callbacks of the same name; for example,
 * agreeMeeting goes to onError and postMsg goes to onUrlChanged.
 */
package com.elnoren.mobile.rklive;

import android.os.Handler;
import android.webkit.JavascriptInterface;

public class JsBridge {

    public Handler handler;
    public LiveCallback listener;


    /**
     * Script interface calls arrive on a WebView background thread, so the callback is posted to
     * the handler rather than called here.
     */
    @JavascriptInterface
    public void agreeMeeting(String jsonInfo) {
        if (listener != null) {
            handler.post(() -> dispatchAgreeMeeting(jsonInfo));
        }
    }

    private void dispatchAgreeMeeting(String jsonInfo) {
        listener.onError(jsonInfo);
    }

    @JavascriptInterface
    public void applyTimeout() {
        if (listener != null) {
            handler.post(() -> dispatchApplyTimeout());
        }
    }

    private void dispatchApplyTimeout() {
        listener.onRetry();
    }

    @JavascriptInterface
    public void meetingEvent(int state) {
        if (listener != null) {
            handler.post(() -> dispatchMeetingEvent(state));
        }
    }

    private void dispatchMeetingEvent(int state) {
        listener.onStatusChanged(state);
    }


    /**
     * Call this before the page's script starts calling in. Passing a null listener turns every
     * entry into a no-op.
     */
    public void bindListener(LiveCallback listener, Handler handler) {
        this.handler = handler;
        this.listener = listener;
    }

    @JavascriptInterface
    public void postMsg(String msg) {
        if (listener != null) {
            handler.post(() -> dispatchPostMsg(msg));
        }
    }

    private void dispatchPostMsg(String msg) {
        listener.onUrlChanged(msg);
    }

    @JavascriptInterface
    public void postNativeMsg(String msg) {
        if (listener != null) {
            handler.post(() -> dispatchPostNativeMsg(msg));
        }
    }

    private void dispatchPostNativeMsg(String msg) {
        listener.onTitleChanged(msg);
    }

    /**
     * The boolean is passed unchanged to onVisibilityChanged.
     */
    @JavascriptInterface
    public void pushStatusCb(boolean showing) {
        if (listener != null) {
            handler.post(() -> dispatchPushStatus(showing));
        }
    }

    private void dispatchPushStatus(boolean showing) {
        listener.onVisibilityChanged(showing);
    }

    @JavascriptInterface
    public void showView(boolean isShowView) {
        if (listener != null) {
            handler.post(() -> dispatchShowView(isShowView));
        }
    }

    private void dispatchShowView(boolean isShowView) {
        listener.onSwitchChanged(isShowView);
    }
}
