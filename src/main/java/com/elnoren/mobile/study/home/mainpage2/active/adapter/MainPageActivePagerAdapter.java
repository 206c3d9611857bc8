/*
 * Feeds a ViewPager with fragments and tab titles held in two lists that are matched by index.
 * updateData replaces both lists and clearItems empties them, each followed by
 * notifyDataSetChanged. getItemPosition finds fragments by identity, so after a refresh a fragment
 * still present reports its new index and one that was dropped reports POSITION_NONE.
 * setPrimaryItem records the page in view so callers can reach it through getCurrentFragment.
 */
package com.elnoren.mobile.study.home.mainpage2.active.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveTab;

import java.util.ArrayList;
import java.util.List;

public class MainPageActivePagerAdapter extends FragmentStatePagerAdapter {

    public List<MainActiveTab> tabs = new ArrayList<>();
    public List<Fragment> fragments = new ArrayList<>();
    public Fragment currentFragment;

    public MainPageActivePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void clearItems() {
        this.tabs.clear();
        this.fragments.clear();
        notifyDataSetChanged();
    }

    public List<MainActiveTab> getTabs() {
        return tabs;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * The caller's lists are copied into the adapter's own lists, so later changes to the
     * arguments do not affect the pager; a null argument makes addAll throw.
     */
    public void updateData(List<Fragment> fragments, List<MainActiveTab> tabs) {
        this.tabs.clear();
        this.fragments.clear();
        this.tabs.addAll(tabs);
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the fragment list yield null instead of an exception.
        if (position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Uses reference equality, not equals, so only the same fragment instance keeps its page.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the tab at the same index; if tabs is shorter than fragments, the extra
        // pages get a two-space title.
        if (position >= 0 && position < tabs.size()) {
            return tabs.get(position).getName();
        }
        return "  ";
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because the object here is the fragment the base class created through
        // getItem.
        currentFragment = (Fragment) object;
    }
}
