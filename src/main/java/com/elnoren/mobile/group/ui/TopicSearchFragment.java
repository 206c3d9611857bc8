/*
 * A fragment that inflates fragment_topic_search and passes the root view to initView, which binds
 * nothing yet. The fragment is built through newInstance with an arguments bundle. It keeps the
 * attaching Activity in a field. Each lifecycle callback is bracketed by NBS instrumentation
 * calls, so the monitoring agent sees when onCreate, view creation, start, resume, pause and
 * visibility changes happen.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.core.DefaultFragment;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TopicSearchFragment extends DefaultFragment {

    /**
     * Assigned in onAttach(Activity), so it stays null until the fragment is attached.
     */
    public Activity activity;
    public NBSTraceUnit traceUnit;

    /**
     * The bundle becomes the fragment's arguments, so it survives recreation by the framework.
     */
    public static TopicSearchFragment newInstance(Bundle bundle) {
        TopicSearchFragment fragment = new TopicSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void initView(View rootView) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // super.onAttach runs first so the base class sees the attach before the field is set.
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the base class's creation work falls inside the
        // trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The begin and end calls bracket both inflation and initView, so the measured
        // view-creation time covers both.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicSearchFragment", container);
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_topic_search, container, false);
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicSearchFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        // The pause is reported to the session before the base class pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end markers wrap super.onResume, so the resume time includes the base
        // class's work.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.TopicSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicSearchFragment");
    }

    @Override
    public void onStart() {
        // Start is reported before super.onStart, and the end marker follows it.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.TopicSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.TopicSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes are forwarded to the agent before the base class records them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
