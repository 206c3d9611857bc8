/*
 * Hosts the home page as a child of a tab-host fragment. On first creation it builds a
 * MainPageFragment and adds it. After the activity is recreated it takes the restored
 * MainPageFragment from the child fragments instead of adding a second one. The tab select and
 * unselect callbacks do nothing.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.android.app.HubFragment;
import com.gartetor.widget.FragmentTabHost;

public class MainPageParentFragment extends HubFragment implements FragmentTabHost.OnTabSelectListener {

    public MainPageFragment mainPageFragment;

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabUnselected() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new MainPageFragment is built and added on first creation; after the activity is
        // recreated the restored instance is reused.
        if (savedInstanceState == null) {
            mainPageFragment = MainPageFragment.newInstance();
            addFragmentWithAnimation(mainPageFragment, true, false);
        } else {
            // If more than one child matches, the last one in the list is kept.
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof MainPageFragment) {
                    mainPageFragment = (MainPageFragment) fragment;
                }
            }
        }
    }
}
