/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page is the list's view at that
 * position: it is added to the container when instantiated and removed when destroyed.
 */
package com.elnoren.libhtmleditor.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class GridPagerAdapter extends PagerAdapter {
    public List<View> views;

    public GridPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // instantiateItem returns the view itself as the page key, so an identity comparison
        // matches a page to its view.
        return v == o;
    }
}
