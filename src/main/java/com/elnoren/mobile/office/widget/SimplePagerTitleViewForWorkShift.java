package com.elnoren.mobile.office.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A work shift's tab in the daily statistics header. The shifts sit side by side as equal segments,
 * so the tab's content is its whole box (not just its text): the indicator then fills the selected
 * segment.
 */
public class SimplePagerTitleViewForWorkShift extends SimplePagerTitleView {

    public SimplePagerTitleViewForWorkShift(Context context) {
        super(context);
    }

    @Override
    public int getContentLeft() {
        return getLeft();
    }

    @Override
    public int getContentTop() {
        return getTop();
    }

    @Override
    public int getContentRight() {
        return getRight();
    }

    @Override
    public int getContentBottom() {
        return getBottom();
    }
}
