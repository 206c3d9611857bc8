/*
 * A footer for the topic reply list that switches between a load-more prompt, a loading indicator
 * and a no-more notice, showing at most one at a time. Tapping the footer starts a load through
 * showLoading, which moves to STATE_LOADING and calls the LoadMoreListener. The caller ends the
 * load with resetState or setLoadMoreEnable, both of which hide the indicator again. The footer's
 * height is recorded once, after the first layout.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 话题回复列表的footer
 */
public class ViewTopicReplyListFooter extends RelativeLayout {

    /**
     * state holds one of these two values; STATE_LOADING blocks further taps until the state is
     * reset.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;

    public Context context;
    public View contentView;

    public TextView loadMoreText;
    public RelativeLayout loadingLayout;
    public TextView noMoreText;

    public int footerHeight;
    public int state;

    /**
     * Kept so that resetState can restore the prompt or the no-more notice after a load.
     */
    public boolean loadMoreEnabled;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreListener listener;

    public ViewTopicReplyListFooter(Context context) {
        super(context);
        initView(context);
    }

    public ViewTopicReplyListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewTopicReplyListFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.topic_reply_list_footer, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.addView(contentView, layoutParams);

        // 查找控件
        bindViews(contentView);

        // A tap does nothing when no listener is set, while a load is running or when loading more
        // is disabled; otherwise it starts a load.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (state == STATE_LOADING || !isLoadMoreEnabled()) {
                        return;
                    }
                    showLoading();
                }
            }
        });

        // 当布局的状态或者控件的可见性发生改变回调的接口
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // footerHeight stays zero until the first layout, and the listener is removed
                // right after reading it.
                footerHeight = getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * All three views start hidden, so the footer shows nothing until setLoadMoreEnable or
     * showLoading is called.
     */
    public final void bindViews(View contentView) {
        loadMoreText = (TextView) contentView.findViewById(R.id.tvLoadMore);
        loadMoreText.setVisibility(View.GONE);
        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.rlLoading);
        loadingLayout.setVisibility(View.GONE);
        noMoreText = (TextView) contentView.findViewById(R.id.tvNoMore);
        noMoreText.setVisibility(View.GONE);
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Sets the state back to normal and re-applies the stored flag, which hides the loading
     * indicator and shows the prompt or the no-more notice again.
     */
    public void resetState() {
        state = STATE_NORMAL;
        setLoadMoreEnable(loadMoreEnabled);
    }

    public int getState() {
        return state;
    }

    /**
     * The state is set before the callback, so a tap during the callback is ignored. A listener
     * must be set before this is called.
     */
    public void showLoading() {
        state = STATE_LOADING;
        listener.onLoadMore();
        loadMoreText.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void setNoMoreText(String hint) {
        noMoreText.setText(hint);
    }

    public void setLoadMoreText(String text) {
        loadMoreText.setText(text);
    }

    /**
     * When enabled, only the load-more prompt shows; when disabled, only the no-more notice shows.
     * Either way the loading indicator is hidden, and the flag is kept for resetState.
     */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnabled = enable;
        loadingLayout.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
        if (enable) {
            loadMoreText.setVisibility(View.VISIBLE);
        } else {
            loadMoreText.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noMoreText.setVisibility(View.VISIBLE);
        }
    }

    public void setTopicReplyListFooterListener(LoadMoreListener topicReplyListFooterListener) {
        this.listener = topicReplyListFooterListener;
    }
}
