/*
 * Hosts a HisSubscripeFragment. Each time this fragment's view is created, it builds a new child
 * from this fragment's arguments and adds it through the base class, and getSubscripeFragment
 * exposes that child. The lifecycle overrides wrap the base calls in performance-tracing hooks
 * keyed by the class name. Where there are begin and end hooks, begin runs before super and end
 * runs after it.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.android.app.HubFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 承载 HisSubscripeFragment 的容器
 */
@NBSInstrumented
public class HisSubscripeDataFragment extends HubFragment {
	/**
	 * Null until the first onCreateView, and replaced with a fresh instance each time the view is
	 * recreated, so callers should not keep an older reference.
	 */
	public HisSubscripeFragment fragment;
	public NBSTraceUnit traceUnit;

	/**
	 * Returns null if called before the view has been created.
	 */
	public HisSubscripeFragment getSubscripeFragment() {
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate, so the base creation work falls inside the trace.
		NBSTraceEngine.startTracingInFragment(this.getClass().getName());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.mobile.resource.ui.HisSubscripeDataFragment",container);
		// The base class builds the view before the child is created and added, and this view is
		// returned unchanged.
		View ret = super.onCreateView(inflater, container, savedInstanceState);
		fragment = new HisSubscripeFragment();
		// Forwards this host's arguments as they are, including null when none were set.
		fragment.setArguments(getArguments());
		addFragmentWithAnimation(fragment, false, true);
		NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.mobile.resource.ui.HisSubscripeDataFragment");
		return ret;
	}
	
	@Override
	public void onPause() {
		// Here the pause hook runs before super, unlike resume and start, which also record an end
		// after super returns.
		NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.resource.ui.HisSubscripeDataFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.resource.ui.HisSubscripeDataFragment");
	}
	
	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.resource.ui.HisSubscripeDataFragment",this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.resource.ui.HisSubscripeDataFragment");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The visibility flag is reported to tracing before the base class handles it.
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
