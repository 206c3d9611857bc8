package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The strip above a person picker's list that shows the people chosen so far; selectedListView
 * grows with them up to its maximum height and then scrolls.
 */
public class SelSearchPersonView extends LinearLayout {

    public MaxHeightListView selectedListView;

    public SelSearchPersonView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        selectedListView = new MaxHeightListView(context);
        addView(selectedListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
