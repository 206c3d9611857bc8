package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetor.widget.PullToRefreshListView;

/**
 * The list of a topic's page (the topic, then its replies): a pull-to-refresh list that can be
 * locked against pulling and moved to its last row.
 */
public class TopicListView extends PullToRefreshListView {

    public TopicListView(Context context) {
        super(context);
    }

    public TopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the pull header on the list and lets it be pulled. */
    public void setupPullToRefresh() {
        attachHeader();
        setRefreshEnabled(true);
    }

    public void setCanRefresh(boolean canRefresh) {
        setRefreshEnabled(canRefresh);
    }

    public void scrollToBottom() {
        if (getCount() > 0) {
            setSelection(getCount() - 1);
        }
    }
}
