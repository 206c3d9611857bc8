/*
 * Hosts the "mine" screen inside a tab: building its view creates a MineFragment2 and adds it
 * through the HubFragment helper, and selecting its tab tells that child it has gained focus. The
 * lifecycle overrides wrap the superclass calls in NBS tracing hooks, with each begin call before
 * super and each end call after it, so each traced span covers the superclass work.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.android.app.HubFragment;
import com.elnoren.study.mine.MineFragment2;
import com.gartetor.widget.FragmentTabHost;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 类描述：我的父fragment
 */
@NBSInstrumented
public class MineParentFragment extends HubFragment implements FragmentTabHost.OnTabSelectListener{
    /**
     * A new child screen is created on every onCreateView. The field is null until the first view
     * is built, which is why onTabSelected checks it.
     */
    public MineFragment2 mineFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.resource.MineParentFragment", container);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mineFragment = MineFragment2.newInstance();
        addFragmentWithAnimation(mineFragment,false,true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.resource.MineParentFragment");
        return rootView;
    }

    /**
     * Nothing happens when the tab loses focus; only selection is passed on to the child.
     */
    @Override
    public void onTabUnselected() {

    }

    @Override
    public void onTabSelected() {
        // The tab can be selected before the view exists or while the child is not attached, and
        // the isAdded check keeps onFocusChanged from reaching a child in either state.
        if(mineFragment!=null&&mineFragment.isAdded()){
            mineFragment.onFocusChanged(true);
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.resource.MineParentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.resource.MineParentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.MineParentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.MineParentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
