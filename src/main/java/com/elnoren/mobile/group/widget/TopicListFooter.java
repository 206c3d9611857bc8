package com.elnoren.mobile.group.widget;

import android.content.Context;

import com.gartetor.widget.ListFooter;

/**
 * The load-more footer of the topic lists: ListFooter with short names for its idle and end
 * states.
 */
public class TopicListFooter extends ListFooter {

    public TopicListFooter(Context context) {
        super(context);
    }

    public void showNormal() {
        showNormalState();
    }

    public void showEnd() {
        showEndState();
    }
}
