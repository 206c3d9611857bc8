/*
 * Pages through a fixed list of prebuilt SwipeRecyclerView views. instantiateItem attaches the
 * view at a position and returns it as its own key, isViewFromObject compares by identity, and
 * destroyItem detaches it. Android rejects adding a view that still has a parent, so a view must
 * be detached before it is added again.
 */
package com.elnoren.mobile.webapp;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class SubjectPagerAdapter extends PagerAdapter {
    public List<SwipeRecyclerView> pages;
    public SubjectPagerAdapter(List<SwipeRecyclerView> gvList) {
        pages = gvList;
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
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
