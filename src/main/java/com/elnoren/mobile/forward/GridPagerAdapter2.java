/*
 * Pages a fixed list of prebuilt GridViews. Each page view is added to the pager when shown and
 * removed when dropped, and it serves as its own key object.
 */
package com.elnoren.mobile.forward;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 网格ViewPager适配器
 */
public class GridPagerAdapter2 extends PagerAdapter {

    public List<GridView> pages;

    public GridPagerAdapter2(List<GridView> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = pages.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

}
