/*
 * Hosts a preloaded note-detail WebView inside a header layout. loadDetailWithCache inflates
 * header_news_detail into this view, obtains a NewNoteDetailPreloader for NewNoteDetailWebView
 * with a "javaJs" bridge, and puts its WebView at the placeholder's place. The WebView is given
 * full width and wrap-content height.
 */
package com.elnoren.mobile.note.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import app.url.JsInterfaceCreators;
import app.url.NewNoteDetailPreloader;
import app.url.TemplateProvider;

public class NewNoteDetailHeaderView extends FrameLayout {
    public NewNoteDetailPreloader preloadWebView;

    public NewNoteDetailHeaderView(Context context) {
        this(context, null);
    }

    /**
     * Same as loadDetailWithCache with caching turned on.
     */
    public void loadDetail(TemplateProvider templateGetter) {
        loadDetailWithCache(templateGetter, true);
    }

    public void loadDetailWithCache(TemplateProvider templateGetter, boolean cacheEnabled) {
        View.inflate(getContext(), R.layout.header_news_detail, this);
        // The cast requires this view's context to be an Activity; any other context throws
        // ClassCastException here.
        preloadWebView = NewNoteDetailPreloader.acquireWithCache((Activity) getContext(),
                NewNoteDetailWebView.class,
                JsInterfaceCreators.forHtmlJs("javaJs"), templateGetter, cacheEnabled);

        View placeHolder = findViewById(R.id.placeholder_web_view);
        ViewGroup container = (ViewGroup) placeHolder.getParent();
        // Keeping the placeholder's index puts the WebView in the same position among its
        // siblings.
        int index = container.indexOfChild(placeHolder);
        container.removeView(placeHolder);

        // 先将webview从原来的父容器中移除
        ViewGroup lastParent = (ViewGroup) preloadWebView.getWebView().getParent();
        // A view can have only one parent, and addView throws IllegalStateException if the WebView
        // is still attached elsewhere, so a WebView the preloader hands out again must be detached
        // first.
        if (lastParent != null) {
            lastParent.removeView(preloadWebView.getWebView());
        }

        // 设置滚动条和背景
        preloadWebView.getWebView().setHorizontalScrollBarEnabled(false);
        preloadWebView.getWebView().setVerticalScrollBarEnabled(false);
        // The transparent background lets the header background show through.
        preloadWebView.getWebView().setBackgroundColor(Color.TRANSPARENT);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(preloadWebView.getWebView(), index, layoutParams);
    }

    /**
     * Null until one of the load methods has run.
     */
    public NewNoteDetailPreloader getPreloadWebView() {
        return preloadWebView;
    }

    public NewNoteDetailHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewNoteDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
