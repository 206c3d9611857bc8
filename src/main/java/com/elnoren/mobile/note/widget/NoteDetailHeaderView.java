/*
 * Wraps header_news_detail and swaps its placeholder_web_view for a WebView obtained from
 * NoteDetailPreloader, at the same index in the same parent. Call initWebView or
 * attachPreloadWebView before getPreloadWebView, which returns null until then. The context must
 * be an Activity because of the cast.
 */
package com.elnoren.mobile.note.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.url.JsInterfaceCreators;
import app.url.NoteDetailPreloader;
import app.url.TemplateProvider;

import com.elnoren.mobile.R;

public class NoteDetailHeaderView extends FrameLayout {

    public NoteDetailPreloader preloadWebView;


    public NoteDetailHeaderView(Context context) {
        this(context, null);
    }

    public NoteDetailHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initWebView(TemplateProvider urlGetter) {
        attachPreloadWebView(urlGetter, true);
    }

    /**
     * injectCache is passed straight to acquireWithCache. initWebView always passes true.
     */
    public void attachPreloadWebView(TemplateProvider templateProvider,
                                     boolean injectCache) {
        inflate(getContext(), R.layout.header_news_detail, this);

        preloadWebView = NoteDetailPreloader.acquireWithCache((Activity) getContext(),
                NoteDetailWebView.class,
                JsInterfaceCreators.forViewJs("javaJs"),
                templateProvider, injectCache);
        View oldWebView = findViewById(R.id.placeholder_web_view);
        ViewGroup parentView = (ViewGroup) oldWebView.getParent();
        // The index is read before removal, so the WebView takes the placeholder's slot.
        int index = parentView.indexOfChild(oldWebView);
        parentView.removeView(oldWebView);

        ViewGroup viewGroup = (ViewGroup) preloadWebView.getWebView().getParent();
        // The preloaded WebView may still be attached elsewhere. A View can have only one parent,
        // and addView would throw IllegalStateException otherwise.
        if (viewGroup != null) {
            viewGroup.removeView(preloadWebView.getWebView());
        }
        preloadWebView.getWebView().setHorizontalScrollBarEnabled(false);
        preloadWebView.getWebView().setVerticalScrollBarEnabled(false);
        preloadWebView.getWebView().setBackgroundColor(Color.TRANSPARENT);
        // Full width, with height wrapping the page so the header grows with its content.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parentView.addView(preloadWebView.getWebView(), index, p);
    }

    public NoteDetailPreloader getPreloadWebView() {
        return preloadWebView;
    }
}
