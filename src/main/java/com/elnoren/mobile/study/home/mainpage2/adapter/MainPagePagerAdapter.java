/*
 * Backs a view pager with two parallel lists, where the fragment at index i is shown under the tab
 * at index i. setData replaces both lists and reset empties them. Both then call
 * notifyDataSetChanged, which has the pager ask getItemPosition which existing pages stay.
 * updateTabs edits tab names and default selection in place and does not notify the pager.
 */
package com.elnoren.mobile.study.home.mainpage2.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage2.bean.MainPageTab;

import java.util.ArrayList;
import java.util.List;

public class MainPagePagerAdapter extends FragmentStatePagerAdapter {


    public List<MainPageBaseFragment> fragments = new ArrayList<>();
    public List<MainPageTab> tabs = new ArrayList<>();

    public MainPagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Each added fragment gets onInvisible before the lists are dropped. The Throwable catch lets
     * the clearing and the notify still run if one of those calls throws.
     */
    public void reset() {
        try {
            for (MainPageBaseFragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onInvisible();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        fragments.clear();
        tabs.clear();
        notifyDataSetChanged();
    }

    public MainPageTab getTab(int position) {
        if (tabs != null && position >= 0 && position < tabs.size()) {
            return tabs.get(position);
        }
        return null;
    }

    public boolean hasFragments() {
        return fragments != null && !fragments.isEmpty();
    }

    public void setData(List<MainPageBaseFragment> fragmentList, List<MainPageTab> titleList) {
        this.fragments.clear();
        this.fragments.addAll(fragmentList);
        this.tabs.clear();
        this.tabs.addAll(titleList);
        notifyDataSetChanged();
    }

    public void updateTabs(List<MainPageTab> titleList) {
        if (titleList == null || titleList.isEmpty()) {
            return;
        }
        for (MainPageTab tab : tabs) {
            for (MainPageTab tabItem : titleList) {
                // Tabs are matched by key. An existing tab takes its values from every matching
                // entry in order, so with duplicate keys the last one wins. Tabs with no match
                // keep their values.
                if (tab.getKey().equals(tabItem.getKey())) {
                    tab.setName(tabItem.getName());
                    tab.setDefaultSelected(tabItem.isDefaultSelected());
                }
            }
        }
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    /**
     * The search is by identity. A fragment still in the list reports its current index, even if
     * it moved. A fragment no longer in the list gets POSITION_NONE, so the pager destroys its
     * page.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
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
        if (tabs != null && position >= 0 && position < tabs.size()) {
            return tabs.get(position).getName();
        }
        // An out-of-range position gets a two-space title, not null.
        return "  ";
    }
}
