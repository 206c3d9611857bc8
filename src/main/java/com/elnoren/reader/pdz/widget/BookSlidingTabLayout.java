/*
 * Builds one equal-width text tab per page of a ViewPager's adapter and keeps the tab colours in
 * step with the pager. Tapping a tab moves the pager, and the pager's page-selected events
 * recolour the tabs through updateTabs.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.reader.R;

/**
 * The tabs over the reader menu's pages: one tab a page, titled by the pager adapter's page
 * title, sharing the width; tapping a tab shows its page, and the tab of the page shown is
 * coloured as selected.
 */
public class BookSlidingTabLayout extends LinearLayout {

    public ViewPager viewPager;

    public BookSlidingTabLayout(Context context) {
        this(context, null);
    }

    public BookSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clearing first makes a later call rebuild the tabs instead of adding to them. A null
        // adapter gives a count of 0, so no tab is made.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position, false));
            // Width 0 with weight 1 splits the row equally, so three tabs each get a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        // Colours the tabs for the page already shown, since the listener only fires on later page
        // changes.
        updateTabs(pager.getCurrentItem());
    }

    public final void updateTabs(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to TextView, so only tabs built above may be children. A
            // selected index that matches no tab leaves every tab in the normal colour.
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(getResources().getColor(i == selected
                    ? R.color.lib_reader_color_pdz_item_text_selected : R.color.lib_reader_color_pdz_item_text_normal));
        }
    }
}
