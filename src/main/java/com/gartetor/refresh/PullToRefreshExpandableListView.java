/*
 * Supplies a SlideExpandableListView as the refreshable view, so the edge checks of
 * PullToRefreshAdapterViewBase run against its rows.
 */
package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.gartetor.widget.SlideExpandableListView;

/** An expandable list, whose rows slide open (SlideExpandableListView), that refreshes when pulled. */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        SlideExpandableListView lv = new SlideExpandableListView(context);
        // Every instance gets this same platform id, so lookups by android.R.id.list inside this
        // layout reach the list.
        lv.setId(android.R.id.list);
        return lv;
    }
}
