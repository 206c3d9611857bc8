/*
 * A clickable footer for SwipeRecyclerView that shows a progress bar and a hint text for the
 * load-more state. The list hands it a listener through onWaitToLoadMore and then calls onLoading
 * and onLoadFinish, which switch status and hasMore and swap the hint. A tap on the footer calls
 * the stored listener only while hasMore is true. showLoadError returns the footer to idle with
 * hasMore set, so the next tap retries.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

@NBSInstrumented
public class LoadMoreFooter extends RelativeLayout implements SwipeRecyclerView.LoadMoreView, View
        .OnClickListener {

    /**
     * Only these two values are ever written to status. Neither the idle nor the finished state
     * has a value of its own.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public ProgressBar progressBar;
    public TextView hintView;
    /**
     * This starts at 0, which is STATUS_IDLE, before any callback runs.
     */
    public int status;
    /**
     * This defaults to false, so taps do nothing until onLoadFinish or showLoadError sets it to
     * true. onWaitToLoadMore leaves it unchanged.
     */
    public boolean hasMore;

    public View footView;
    public SwipeRecyclerView.LoadMoreListener loadMoreListener;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooter(Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.footer_load_more, this);
        // The whole footer is the tap target, not only the hint or progress views.
        setOnClickListener(this);

        footView = findViewById(R.id.content_view);
        progressBar = findViewById(R.id.pb_loading);
        progressBar.setVisibility(GONE);
        hintView = findViewById(R.id.tv_hint);
        hintView.setText(R.string.public_list_has_more_hint);
    }

    @Override
    public void onLoadFinish(boolean empty, boolean hasMore) {
        status = STATUS_IDLE;
        this.hasMore = hasMore;
        progressBar.setVisibility(GONE);
        // When there is nothing more to load, only the hint changes: the foot view keeps whatever
        // visibility it had.
        if (hasMore) {
            hintView.setText(R.string
                    .public_list_has_more_hint);
            showFootView();
        } else {
            hintView.setText(R.string.public_list_no_more_hint);
        }
    }

    @Override
    public void onLoadError(int errorCode, String msg) {
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        // This replaces any listener set earlier through setLoadMoreListener. Both paths write the
        // same field.
        this.loadMoreListener = loadMoreListener;
        progressBar.setVisibility(GONE);
        hintView.setText(R.string
                .public_list_has_more_hint);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public boolean isLoading() {
        return status == STATUS_LOADING;
    }

    /**
     * 隐藏底部视图
     */
    public void hideFootView() {
        if (footView.getVisibility() != GONE) {
            footView.setVisibility(GONE);
        }
    }

    public void showLoadError() {
        status = STATUS_IDLE;
        // Setting hasMore here is what lets a tap on the error hint start another load through
        // onClick.
        hasMore = true;
        progressBar.setVisibility(GONE);
        hintView.setText("加载失败(>_<)~~");
        showFootView();
    }

    /**
     * 显示底部视图
     */
    public void showFootView() {
        if (footView.getVisibility() != VISIBLE) {
            footView.setVisibility(VISIBLE);
        }
    }


    public View getFootView() {
        return footView;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void onLoading() {
        status = STATUS_LOADING;
        progressBar.setVisibility(VISIBLE);
        hintView.setText(R.string.public_list_loading_hint);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // While a load is running, taps still reach the listener if hasMore is true, because
        // status is not checked here.
        if (loadMoreListener != null && hasMore()) {
            loadMoreListener.onLoadMore();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setContentColor(@ColorInt int color) {
        footView.setBackgroundColor(color);
    }
}
