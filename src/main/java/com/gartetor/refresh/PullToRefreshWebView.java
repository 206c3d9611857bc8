package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that refreshes when pulled down at the top of its page. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    /** Told of each over-scroll the web view makes (the arguments of View.overScrollBy). */
    public interface OverScrollListener {
        void onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                          int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        WebView view = getRefreshableView();
        float contentHeight = view.getContentHeight() * view.getResources().getDisplayMetrics().density;
        return view.getScrollY() >= Math.floor(contentHeight - view.getHeight());
    }
}
