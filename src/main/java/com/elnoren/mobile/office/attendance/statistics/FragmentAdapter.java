/*
 * Serves a caller-supplied list of fragments as pager pages and treats a null or empty list as
 * having no pages.
 */
package com.elnoren.mobile.office.attendance.statistics;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.util.CollectionUtils;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    public final List<Fragment> fragments;

    public FragmentAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(fragments) ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // With no fragments this returns null, so the pager must not ask for a page then.
        return CollectionUtils.isEmpty(fragments) ? null : fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so changes
        // to the fragments list show up.
        return POSITION_NONE;
    }
}
