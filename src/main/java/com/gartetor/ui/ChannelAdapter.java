package com.gartetor.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

/** The JavaScript bridge (CJSBridge) through which a page hands back the text it was asked for. */
public class ChannelAdapter {

    public interface JsTextCallback {
        void onTextReceived(String text);
    }

    public final Context context;
    public final JsTextCallback callback;

    public ChannelAdapter(Context context, JsTextCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @JavascriptInterface
    public void extractText(String text) {
        if (callback != null) {
            callback.onTextReceived(text);
        }
    }
}
