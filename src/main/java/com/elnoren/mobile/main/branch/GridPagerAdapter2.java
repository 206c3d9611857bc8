/*
 * Backs a ViewPager with a fixed list of prebuilt GridView pages. Each page is added to the
 * container when the pager asks for its position and removed again when the pager drops it, and
 * the GridView itself serves as the page key.
 */
package com.elnoren.mobile.main.branch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 创建不同页面的PagerAdapter
 */

public class GridPagerAdapter2 extends PagerAdapter {

    public List<GridView> pages;

    public GridPagerAdapter2(List<GridView> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));

        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key only by identity, which holds because instantiateItem returns the
        // same GridView it just added to the container.
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
