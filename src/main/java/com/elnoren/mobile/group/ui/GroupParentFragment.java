/*
 * Hosts one tab's stack of child fragments, starting with a group list, and sends back presses to
 * the child added last. addFragmentIn records each new child as currentFragment and registers this
 * parent as that child's start listener. canHandleBack and onChildBackPressed pass the press to
 * that child when it is an added DefaultFragment, and fall back to ParentFragment otherwise.
 * Selecting the tab calls onBackStackPopped on each ChildFragment child.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.core.ChildFragment;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.ParentFragment;
import com.elnoren.mobile.group.branch.GroupListFragment;
import com.gartetor.widget.FragmentTabHost;

import java.util.List;

public class GroupParentFragment extends ParentFragment implements FragmentTabHost.OnTabSelectListener {

    public Fragment currentFragment;

    @Override
    public void onTabSelected() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ChildFragment)
                ((ChildFragment) fragment).onBackStackPopped();
        }
    }

    @Override
    public boolean canHandleBack() {
        if (currentFragment != null && currentFragment.isAdded() && DefaultFragment.class.isInstance(currentFragment))
            return ((DefaultFragment) currentFragment).canHandleBack();
        else
            return super.canHandleBack();
    }

    @Override
    public void onTabUnselected() { }

    @Override
    public void onChildBackPressed() {
        // The child takes the press only if it reports it can; a removed or non-DefaultFragment
        // child sends the press to ParentFragment.
        if (currentFragment != null && currentFragment.isAdded() && DefaultFragment.class.isInstance(currentFragment)) {
            DefaultFragment defaultFragment = (DefaultFragment) currentFragment;
            if(defaultFragment.canHandleBack()) {
                defaultFragment.onChildBackPressed();
                return;
            }
        }
        super.onChildBackPressed();
    }

    @Override
    public void initViews() {
        Bundle bundle = new Bundle();
        // The style is passed as the enum's ordinal, so the list fragment must map the int back
        // using the same constant order.
        bundle.putInt("toolbarStyle", GroupListFragment.ToolbarStyle.NORMAL.ordinal());
        currentFragment = GroupListFragment.newInstance(bundle);
        addFragment(currentFragment, false);
    }

    @Override
    public void addFragmentIn(Fragment fragment, int container, boolean addToBackStack) {
        currentFragment = fragment;
        FragmentManager fm=getChildFragmentManager();
        if (fragment instanceof ChildFragment) {
            ChildFragment childFragment = (ChildFragment) fragment;
            childFragment.setOnStartFragmentInChildListener(this);
        }
        FragmentTransaction ft = fm.beginTransaction();
        // The tag and the back-stack name are both the class name, so two children of the same
        // class share them.
        ft.add(container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        // commitAllowingStateLoss lets the add run even after state was saved, but the add is lost
        // if that saved state is later restored.
        ft.commitAllowingStateLoss();
    }
}
