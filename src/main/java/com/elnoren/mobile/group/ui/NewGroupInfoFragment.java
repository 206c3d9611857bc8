package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.group.branch.GroupManager;

/**
 * The info page of a group the user has just created (NewGroupInfoActivity): the group's info
 * screen, and on leaving it the group list is loaded again so the new group shows there.
 */
public class NewGroupInfoFragment extends GroupInfoFragment {

    public static NewGroupInfoFragment newInstance(Bundle bundle) {
        NewGroupInfoFragment fragment = new NewGroupInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Called by the host as it closes. */
    public void onBackPressed() {
        Bundle args = getArguments();
        if (args != null && args.getInt("newGroup_flag") == 1 && getActivity() != null) {
            GroupManager.getInstance(getActivity()).refresh(getActivity());
        }
    }
}
