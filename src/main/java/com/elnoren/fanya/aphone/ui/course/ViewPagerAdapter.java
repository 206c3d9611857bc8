/*
 * Keeps pager fragments and their tab titles in two parallel lists, which stay aligned because
 * every add and clear changes both lists at the same index.
 */
package com.elnoren.fanya.aphone.ui.course;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    //指定位置添加
    public void addFragmentAt(int index, Fragment fragment, String title) {
        // An index past the end is clamped so the fragment is appended; a negative index still
        // throws from List.add.
        if (index > fragments.size()) {
            index = fragments.size();
        }
        fragments.add(index, fragment);
        titles.add(index, title);
    }

    //添加
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    //清空
    public void clearFragments() {
        fragments.clear();
        titles.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so
        // pages are rebuilt from the lists.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Returns -1 when no title matches, and the first index when titles repeat.
     */
    public int getTitleIndex(String targetTitle){
        return titles.indexOf(targetTitle);
    }
}
