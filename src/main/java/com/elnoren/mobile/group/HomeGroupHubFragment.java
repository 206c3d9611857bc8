/*
 * A tab-hosted hub fragment that places a HomeGroupFragment inside itself when its view is built.
 * Tab selection changes are forwarded to that child as focus changes. The remaining overrides wrap
 * their super calls with NBS fragment-session instrumentation.
 */
package com.elnoren.mobile.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.android.app.HubFragment;
import com.elnoren.mobile.group.branch.HomeGroupFragment;
import com.gartetor.widget.FragmentTabHost;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class HomeGroupHubFragment extends HubFragment implements FragmentTabHost.OnTabSelectListener {

    /**
     * Stays null until onCreateView runs, which is why both tab callbacks check it before use.
     */
    public HomeGroupFragment groupFragment;

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to instrumentation before the superclass applies it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.HomeGroupHubFragment", container);


        // The superclass builds the root view first, and the child fragment is added only after
        // that root exists.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Every onCreateView run creates and adds a new child with no arguments, so backEnable is
        // not set for this child.
        groupFragment = HomeGroupFragment.newInstance();
        addFragmentWithAnimation(groupFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.HomeGroupHubFragment");
        return root;
    }

    @Override
    public void onTabSelected() {
        // isAdded keeps focus changes from reaching a child that is not attached yet or has been
        // removed; selecting the tab sends true and unselecting it sends false.
        if (groupFragment != null && groupFragment.isAdded()) {
            groupFragment.onFocusChanged(true);
        }
    }

    @Override
    public void onTabUnselected() {
        if (groupFragment != null && groupFragment.isAdded()) {
            groupFragment.onFocusChanged(false);
        }
    }

    @Override
    public void onStart() {
        // The session-start and start-end calls bracket super.onStart so that the measured span
        // covers it.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.HomeGroupHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.HomeGroupHubFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The resume begin and end calls bracket super.onResume in the same way as onStart.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.HomeGroupHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.HomeGroupHubFragment");
    }
}
