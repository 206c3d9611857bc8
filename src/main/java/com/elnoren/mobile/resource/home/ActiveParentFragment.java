/*
 * Parent fragment for a tab in a FragmentTabHost that adds HomeGroupFragment as its child when its
 * views are set up and passes tab changes on to it. Selecting the tab calls the child's
 * onBackStackPopped, and leaving it calls onChildReady. The child is found by a tag equal to
 * HomeGroupFragment's class name, and nothing is called if no fragment has that tag or it is not a
 * ChildFragment.
 */
package com.elnoren.mobile.resource.home;

import androidx.fragment.app.Fragment;

import com.elnoren.core.ChildFragment;
import com.elnoren.core.ParentFragment;
import com.elnoren.mobile.group.branch.HomeGroupFragment;
import com.gartetor.widget.FragmentTabHost;

public class ActiveParentFragment extends ParentFragment implements FragmentTabHost.OnTabSelectListener{

    @Override
    public void initViews() {
        addFragment(HomeGroupFragment.newInstance(), false);
    }

    @Override
    public void onChildBackPressed() {
        super.onChildBackPressed();
    }

    @Override
    public void onTabSelected() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(HomeGroupFragment.class.getName());
        if (fragment != null && fragment instanceof ChildFragment) {
            ((ChildFragment) fragment).onBackStackPopped();
        }
    }

    @Override
    public void onTabUnselected() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(HomeGroupFragment.class.getName());
        if (fragment != null && fragment instanceof ChildFragment) {
            ((ChildFragment) fragment).onChildReady();
        }
    }

}
