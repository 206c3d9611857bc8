/*
 * A hub fragment that hosts a ShareDynamicListFragmentNew, which it adds when its view is created.
 * It forwards tab selection and unselection to that child as focus changes. Its lifecycle
 * overrides wrap their super calls in tracing calls.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.android.app.HubFragment;
import com.gartetor.widget.FragmentTabHost;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoteParentFragment extends HubFragment implements FragmentTabHost.OnTabSelectListener {

    /**
     * Set in onCreateView; the tab callbacks use it only while the child is added.
     */
    public ShareDynamicListFragmentNew listFragment;
    public NBSTraceUnit _nbs_trace;


    @Override
    public void onTabSelected() {
        // Focus is forwarded only while the child is attached. A tab change before onCreateView,
        // or while the child is not added, is dropped.
        if(listFragment!=null && listFragment.isAdded()){
            listFragment.onFocusChanged(true);
        }
    }

    @Override
    public void onTabUnselected() {
        if(listFragment!=null && listFragment.isAdded()) {
            listFragment.onFocusChanged(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteParentFragment", container);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Each onCreateView call creates a new list fragment and replaces the reference in
        // listFragment before adding it, so the tab callbacks reach the most recent child.
        listFragment = new ShareDynamicListFragmentNew();
        addFragmentWithAnimation(listFragment, false, true);

        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteParentFragment");
        return view;
    }

    @Override
    public void onPause(){
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume(){
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.note.ui.NoteParentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.note.ui.NoteParentFragment");
    }

    @Override
    public void onStart(){
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.note.ui.NoteParentFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.note.ui.NoteParentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
