/*
 * Hosts the home tab's HomeFragment inside a hub container and relays tab selection to it as focus
 * changes. onCreateView lets the hub base build its view, then creates a HomeFragment and adds it.
 * Until then the reference is null and the tab callbacks do nothing. The remaining overrides
 * surround the superclass lifecycle calls with fragment tracing hooks.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.android.app.HubFragment;
import com.gartetor.widget.FragmentTabHost;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class HomeHubFragment extends HubFragment implements FragmentTabHost.OnTabSelectListener {
    public HomeFragment homeFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Called by the tab host when this tab becomes current. The isAdded guard means a child
     * fragment that is not attached is never told about focus.
     */
    @Override
    public void onTabSelected() {
        Fragment fragment = this.homeFragment;
        if (fragment != null && fragment.isAdded()) {
            this.homeFragment.onFocusChanged(true);
        }
    }

    /**
     * Mirror of onTabSelected, reporting loss of focus under the same null and isAdded guard.
     */
    @Override
    public void onTabUnselected() {
        Fragment fragment = this.homeFragment;
        if (fragment != null && fragment.isAdded()) {
            this.homeFragment.onFocusChanged(false);
        }
    }

    /**
     * Returns null before onCreateView has run.
     */
    public HomeFragment getHomeFragment() {
        return this.homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.home.HomeHubFragment", container);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Each time the view is created, a new HomeFragment replaces the stored reference, so the
        // tab callbacks go to the most recently added instance.
        this.homeFragment = HomeFragment.newInstance();
        addFragmentWithAnimation(this.homeFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.home.HomeHubFragment");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onStart(){
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.resource.home.HomeHubFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.resource.home.HomeHubFragment");
    }
    @Override
    public void onResume(){
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.resource.home.HomeHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.resource.home.HomeHubFragment");
    }
    @Override
    public void onPause(){
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);

        super.onPause();
    }
}
