package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetor.widget.SwipeListView;

/**
 * The list of the shared-note screens (pull to refresh, a footer that loads the next page), which a
 * FloatListRelativeLayout keeps a floating view over.
 */
public class FloatListView extends SwipeListView {

    public FloatListView(Context context) {
        super(context);
    }

    public FloatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the next page at once, as scrolling to the footer would: the footer shows loading. */
    public void loadNextPage() {
        startLoad();
        if (getLoadNextPageListener() != null) {
            getLoadNextPageListener().onLoadNextPage();
        }
    }
}
