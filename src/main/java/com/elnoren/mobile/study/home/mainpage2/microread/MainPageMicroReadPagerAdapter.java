/*
 * Pager adapter that keeps a list of fragments and a list of channel items side by side, so page i
 * shows fragments[i] under the title from channelItems[i]. setData and clearAll replace both lists
 * together and then notify the pager. getItemPosition reports fragments that are no longer in the
 * list as POSITION_NONE, so after a data change the pager drops those pages and rebuilds them.
 */
package com.elnoren.mobile.study.home.mainpage2.microread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class MainPageMicroReadPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Same order as channelItems; getCount is based on this list alone.
     */
    private final List<Fragment> fragments;
    private final List<ChannelItem> channelItems;

    public MainPageMicroReadPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        channelItems = new ArrayList<>();
    }

    public void clearAll() {
        fragments.clear();
        channelItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show up in the adapter
     * without any notify call.
     */
    public List<ChannelItem> getChannelItems() {
        return channelItems;
    }

    /**
     * Matches by id and keeps the last match, so with duplicate ids the later index wins; returns
     * null for a null item or an unknown id.
     */
    public Fragment findFragment(ChannelItem channelItem) {
        if (channelItem != null) {
            int f = -1;
            for (int i = 0; i < channelItems.size(); i++) {
                if (channelItem.getId() == channelItems.get(i).getId()) {
                    f = i;
                }
            }
            if (f != -1) {
                return getItem(f);
            }
        }
        return null;
    }

    /**
     * Both arguments are expected to be non-null and aligned by index; they are copied into the
     * existing lists.
     */
    public void setData(List<Fragment> fragments, List<ChannelItem> channels) {
        this.fragments.clear();
        this.channelItems.clear();
        this.fragments.addAll(fragments);
        this.channelItems.addAll(channels);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Compares by identity: a fragment instance kept across setData keeps its index, and a
        // replaced one returns POSITION_NONE and is recreated.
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
        // Guards against the title list being shorter than the fragment list; for example, with 3
        // fragments and 2 channels, page 2 gets an empty title.
        return (position >= 0 && position < channelItems.size() && channelItems.get(position) != null) ?
                channelItems.get(position).getChannel() :
                "";
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position yields null rather than an exception.
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }
}
