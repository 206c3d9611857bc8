/*
 * Shows a screen that inflates its own layout and then fills two containers in it with child
 * fragments: an image scroller and a category grid fed from the scan URL under the key
 * microVideoByScan. The child fragments are attached in onActivityCreated, which runs after
 * onCreateView has inflated the layout. Each lifecycle method also reports to the NBS
 * instrumentation, with begin and end calls placed around the super call.
 */
package com.elnoren.mobile.microvideo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TittleVideoHotFragment extends Fragment {
	
	public static Fragment newInstance() {
		return new TittleVideoHotFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The child manager nests the two fragments inside this one, so they follow its lifecycle
		// and their containers are found by id within its view.
		FragmentManager fm = getChildFragmentManager();
		
		ImageScrollFragment.attachInstance(fm, R.id.imageContainer);
		TittleVideoCategoryFragment.attachInstance(fm, R.id.gvContainer, ApiUrls2.MICRO_VIDEOS_SCAN_URL, "microVideoByScan");
	}
	public NBSTraceUnit _nbs_trace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate, so the trace covers the whole creation step.
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.microvideo.ui.TittleVideoHotFragment",container);
		// The inflate sits between the begin and end calls, so its time falls inside that measured
		// pair.
		View view=inflater.inflate(R.layout.fragment_tittlevideo_hot, container, false);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.microvideo.ui.TittleVideoHotFragment");
		return view;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),  this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.microvideo.ui.TittleVideoHotFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.microvideo.ui.TittleVideoHotFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.microvideo.ui.TittleVideoHotFragment",this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.microvideo.ui.TittleVideoHotFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
