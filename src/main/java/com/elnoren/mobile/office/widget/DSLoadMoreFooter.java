/*
 * Implements SwipeRecyclerView's load-more footer view. The list hands over its listener through
 * onWaitToLoadMore, then reports progress through onLoading and onLoadFinish, which update the
 * spinner, hint text and status. A tap on the footer, or a call to triggerLoadMore, calls the
 * listener only while hasMore is true. showLoadFailed sets hasMore back to true so that a later
 * tap retries.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

@NBSInstrumented
public class DSLoadMoreFooter extends RelativeLayout implements SwipeRecyclerView.LoadMoreView, View.OnClickListener {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;

    public final View footView;
    public final ProgressBar progressBar;
    public final TextView hintView;
    /**
     * False until onLoadFinish or showLoadFailed sets it, so taps do nothing before the first
     * result.
     */
    public boolean hasMore;
    public int status = STATUS_IDLE;
    public SwipeRecyclerView.LoadMoreListener loadMoreListener;

    public DSLoadMoreFooter(Context context) {
        this(context, null);
    }

    public DSLoadMoreFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DSLoadMoreFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.ds_footer_load_more, this);
        setOnClickListener(this);
        footView = findViewById(R.id.content_view);
        progressBar = findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.GONE);
        hintView = findViewById(R.id.tv_hint);
        hintView.setText(R.string.load_more_footer_more);
    }

    @Override
    public void onLoadFinish(boolean isEmpty, boolean hasMore) {
        status = STATUS_IDLE;
        this.hasMore = hasMore;
        progressBar.setVisibility(View.GONE);
        if (hasMore) {
            hintView.setText(R.string.load_more_footer_more);
            showFootView();
        } else {
            hintView.setText(R.string.public_list_load_finish_hint);
        }
    }

    @Override
    public void onLoadError(int code, String message) {

    }

    public void setContentColor(@ColorInt int color) {
        footView.setBackgroundColor(color);
    }

    /**
     * Hides only the inner content view; the footer itself stays in place with its click listener.
     */
    public void hideFootView() {
        if (footView.getVisibility() != GONE) {
            footView.setVisibility(GONE);
        }
    }

    public void triggerLoadMore() {
        if (loadMoreListener != null && isHasMore()) {
            loadMoreListener.onLoadMore();
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public View getFootView() {
        return footView;
    }

    public int getStatus() {
        return status;
    }

    public void showFootView() {
        if (footView.getVisibility() != VISIBLE) {
            footView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLoading() {
        status = STATUS_LOADING;
        progressBar.setVisibility(View.VISIBLE);
        hintView.setText(R.string.srl_footer_loading);
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        progressBar.setVisibility(View.GONE);
        hintView.setText(R.string.load_more_footer_more);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (loadMoreListener != null && isHasMore()) {
            loadMoreListener.onLoadMore();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * hasMore is set to true so that the failed page can be requested again by a tap.
     */
    public void showLoadFailed() {
        status = STATUS_IDLE;
        hasMore = true;
        progressBar.setVisibility(View.GONE);
        hintView.setText(R.string.srl_footer_failed);
        showFootView();
    }
}
