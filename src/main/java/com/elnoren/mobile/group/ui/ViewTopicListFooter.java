package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The footer of a paged list: idle (state 0) or loading the next page (state 1). When more pages
 * can be had, startLoading shows the spinner and asks the listener for the next page; at the end of
 * the list it shows the end text (setPublishHint), or nothing.
 */
public class ViewTopicListFooter extends LinearLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;

    public interface TopicFooterListener {
        void onLoadMore();
    }

    private final ProgressBar progressBar;
    private final TextView hintView;
    private TopicFooterListener listener;
    private int state = STATE_IDLE;
    private boolean loadMoreEnabled;

    public ViewTopicListFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_topic_list_footer, this, true);
        progressBar = findViewById(R.id.pb_topic_footer);
        hintView = findViewById(R.id.tv_footer);
        updateFooter(false, false);
    }

    public void setTopicListFooterListener(TopicFooterListener listener) {
        this.listener = listener;
    }

    public void setPublishHint(String hint) {
        hintView.setText(hint);
    }

    public int getState() {
        return state;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * loadMoreEnabled: another page can be asked for (the spinner row stays); showHint: the list
     * has ended and the end text shows. Neither: the footer shows nothing.
     */
    public void updateFooter(boolean loadMoreEnabled, boolean showHint) {
        this.loadMoreEnabled = loadMoreEnabled;
        progressBar.setVisibility(loadMoreEnabled ? View.VISIBLE : View.GONE);
        hintView.setVisibility(!loadMoreEnabled && showHint ? View.VISIBLE : View.GONE);
    }

    /** Starts loading the next page, once: a footer already loading or at the end does nothing. */
    public void startLoading() {
        if (state == STATE_LOADING || !loadMoreEnabled) {
            return;
        }
        state = STATE_LOADING;
        progressBar.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /** The page arrived (or failed): the footer is idle again. */
    public void reset() {
        state = STATE_IDLE;
    }
}
