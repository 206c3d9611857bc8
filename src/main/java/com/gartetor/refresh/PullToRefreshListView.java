/*
 * Gives the pull-to-refresh adapter-view base a plain ListView as its refreshable view; both
 * constructors only pass their arguments on to the base.
 */
package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that refreshes when pulled. */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context);
        // The standard android.R.id.list id lets code that looks the list up by that id find it.
        lv.setId(android.R.id.list);
        return lv;
    }
}
