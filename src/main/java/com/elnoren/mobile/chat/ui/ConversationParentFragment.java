/*
 * Tab container that creates the root conversation list with newInstance(null) once its activity
 * exists, and passes tab selection to that list as focus changes. The null and isAdded checks drop
 * tab callbacks that arrive before the list exists or while it is not attached.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.elnoren.android.app.HubFragment;
import com.gartetor.widget.FragmentTabHost;

public class ConversationParentFragment extends HubFragment implements FragmentTabHost.OnTabSelectListener {

    public ConversationListFragment conversationListFragment;

    @Override
    public void onTabSelected() {
        if (conversationListFragment != null && conversationListFragment.isAdded()) {
            conversationListFragment.onFocusChanged(true);
        }
    }

    @Override
    public void onTabUnselected() {
        if (conversationListFragment != null && conversationListFragment.isAdded()) {
            conversationListFragment.onFocusChanged(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        conversationListFragment = ConversationListFragment.newInstance(null);
        // The list is added after super.onActivityCreated. Until then, tab callbacks find
        // conversationListFragment null and do nothing.
        addFragmentWithAnimation(conversationListFragment, false, true);
    }
}
