package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Pull-to-refresh around the GridView that the layout puts inside it. */
public class PullToRefreshGridView extends PullToRefreshView {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
