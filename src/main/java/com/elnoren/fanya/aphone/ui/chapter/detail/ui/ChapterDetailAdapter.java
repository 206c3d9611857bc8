/*
 * Pages a caller-supplied list of fragments and optional titles in a ViewPager. The setters only
 * store the list references, so the caller must call notifyDataSetChanged afterwards. Because
 * getItemPosition always answers POSITION_NONE, each such call destroys and rebuilds every page,
 * and ChapterWrapperFragment pages are released as they are destroyed.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ChapterDetailAdapter extends FragmentStatePagerAdapter {

    public List<Fragment> fragments;
    public List<String> titles;

    public ChapterDetailAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    /**
     * Clears the stored lists in place. Since they are the caller's own list objects, this empties
     * the caller's lists too.
     */
    public void clearData() {
        if (fragments != null) {
            fragments.clear();
        }
        if (titles != null) {
            titles.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment instanceof ChapterWrapperFragment) {
            ((ChapterWrapperFragment) fragment).release();
        }
        super.destroyItem(container, position, object);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Called only for positions below getCount, so fragments is non-null here.
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are present, they must line up with fragments by index.
        if (titles == null || titles.isEmpty()) {
            return "";
        } else {
            return titles.get(position);
        }
    }
}
