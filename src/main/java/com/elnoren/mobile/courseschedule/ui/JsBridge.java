/*
 * Wraps a WebView for calls in both directions between Java and page scripts. The constructor
 * registers a JsInterface under the name javaJs; page calls to getLessonData are posted to the
 * handler before reaching the listener set with setJsListener. Outgoing scripts are formatted with
 * String.format when arguments are given, then posted to the same handler, which runs
 * evaluateJavascript; evaluateJs hands its result back through LiveData.
 */
package com.elnoren.mobile.courseschedule.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * js 交互封装
 */
public class JsBridge {

    public static final String JS_INTERFACE_NAME = "javaJs";

    private WebView webView;

    private JsMethodListener jsListener;

    // 处理 js 通信 handler
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A null handler keeps the main-looper default; a null web view skips registration and turns
     * every later script call into a no-op.
     */
    @SuppressLint("JavascriptInterface")
    public JsBridge(WebView x5WebView, Handler handler) {
        this.webView = x5WebView;
        if (handler != null) {
            this.handler = handler;
        }
        if (x5WebView != null) {
            x5WebView.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        }
    }

    /**
     * 执行js 方法拿到结果
     *
     * @param js js 表达式
     * @return js 表达式结果
     */
    @SuppressWarnings("WeakerAccess")
    public LiveData<String> evaluateJs(final String js) {
        // Returned at once and filled later via postValue; with no web view it never gets a value.
        final MutableLiveData<String> liveData = new MutableLiveData<>();
        if (webView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            liveData.postValue(value);
                        }
                    });
                }
            });
        }
        return liveData;
    }

    /**
     * 执行 js
     *
     * @param jsMethod js方法
     * @param args     js 参数
     * @return js方法执行结果
     */
    @SuppressWarnings("unused")
    public LiveData<String> callJsForResult(String jsMethod, Object... args) {
        // Arguments are applied only when present, so a string without args is used as is;
        // ("f(%d)", 3) gives f(3).
        String js = args != null && args.length > 0 ? String.format(jsMethod, args) : jsMethod;
        return evaluateJs(js);
    }

    /**
     * 执行js
     *
     * @param js js脚本
     */
    public void executeJs(final String js) {
        if (webView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Adds a javascript: prefix and discards the result.
                    webView.evaluateJavascript("javascript:" + js, null);
                }
            });
        }
    }

    /**
     * 执行js方法
     *
     * @param jsMethod js方法名
     * @param args     js方法参数
     */
    public void callJs(String jsMethod, Object... args) {
        // Same formatting as callJsForResult, but nothing comes back.
        String js = args != null && args.length > 0 ? String.format(jsMethod, args) : jsMethod;
        executeJs(js);
    }

    public interface JsMethodListener {
        void onJsMethodCall(String jsonString, String jsMethod);
    }

    public void setJsListener(JsMethodListener jsListener) {
        this.jsListener = jsListener;
    }

    @SuppressWarnings("unused")
    public class JsInterface {
        //获取课程数据，请求api再返回数据到页面
        @JavascriptInterface
        public void getLessonData(final String jsonString, final String jsMethod) {
            // The WebView calls this off the UI thread; the call is posted to the handler so the
            // listener runs there, and it is dropped if no listener is set yet.
            if (jsListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jsListener.onJsMethodCall(jsonString, jsMethod);
                    }
                });
            }
        }
    }
}
