/*
 * Hosts the subject-editing screen: each time its view is created it builds a
 * SubjectEditSubFragment, hands it this fragment's own arguments and adds it with
 * addFragmentWithAnimation, so the child reads the same Bundle the host was given. Every lifecycle
 * override wraps its super call in NBS tracing calls, with a begin call before super and an end
 * call after it where both exist, and otherwise keeps the inherited behaviour.
 */
package com.elnoren.mobile.resource.subject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 功能简述:编辑专题fragment
 */
@NBSInstrumented
public class SubjectEditHubFragment extends com.elnoren.android.app.HubFragment {
    public NBSTraceUnit traceUnit;

    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the trace also covers the inherited creation
        // work.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName()); 

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment", container);

        // The inherited view is built first and is returned unchanged; the child fragment is added
        // on top of it.
        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
        SubjectEditSubFragment fragment = new SubjectEditSubFragment();
        // Passing the same arguments Bundle lets the child read whatever extras the caller gave to
        // the host.
        fragment.setArguments(getArguments());
        // This runs on every onCreateView, so a recreated view adds a fresh child fragment each
        // time.
        addFragmentWithAnimation(fragment, false, true);
        
        // The end marker has to run before the return, so both share one line.
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment");return onCreateView;
    }

    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment"); super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment");
    }

    
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this); 
        super.onPause();
    }

    
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment", this);
        super.onStart();

        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.subject.SubjectEditHubFragment");
    }

    
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName()); 
        super.setUserVisibleHint(isVisibleToUser);
    }
    
}
